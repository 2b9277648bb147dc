// Stands in for the IR code database SDK's data type: the remote ids (code sets) of one brand.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemoteList implements Serializable {
    public List<Integer> rids = new ArrayList<>();
}
