// Stands in for the IR code database SDK's data type: the TV service operators of one area.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpList implements Serializable {
    public List<Sp> spList = new ArrayList<>();

    public static class Sp implements Serializable {
        public int spId;
        public String spName;
    }
}
