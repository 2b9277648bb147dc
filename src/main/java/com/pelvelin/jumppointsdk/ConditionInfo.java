package com.pelvelin.jumppointsdk;

import java.util.List;

/**
 * Answer of GET types/{type}: {"data":[{"value":..}, ...]}. For "auto_condition" the values are the
 * condition types (AutoConditions.AutoCondType codes); for one type they are its choices.
 */
public class ConditionInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
