package com.pelvelin.http.bean;

import java.util.List;

/**
 * Body of a batch call: the items to create in one request. The server answers with the same
 * shape, holding the created items with their new ids.
 */
public class BatchBean<T> {
    private List<T> create;

    public List<T> getCreate() {
        return create;
    }

    public void setCreate(List<T> create) {
        this.create = create;
    }
}
