// Stands in for the IR code database SDK's data type: the set-top boxes one operator hands out.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StbList implements Serializable {
    public List<Stb> stbList = new ArrayList<>();

    public static class Stb implements Serializable {
        /** Brand name of the box. */
        public String bname;
        public List<Remote> remotes = new ArrayList<>();
    }

    public static class Remote implements Serializable {
        public int rid;
    }
}
