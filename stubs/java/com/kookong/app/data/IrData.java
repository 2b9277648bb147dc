// Stands in for the IR code database SDK's data type: the IR code set of one remote.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IrData implements Serializable {
    public int rid;
    /** Device type code: 1 set-top box, 2 TV, 5 AC, 8 fan, 10 light. */
    public int type;
    /** Carrier frequency in Hz. */
    public int fre;
    /**
     * Air conditioners only: one entry per mode type (0 cold, 1 warm, 2 auto, 3 fan, 4 dry), whose
     * value is a JSON object such as {"temp":[16,30],"speeds":[0,1,2,3]}. Empty for other types.
     */
    public HashMap<Integer, String> exts = new HashMap<>();
    /** The modes of exts as one JSON array (null for other types). */
    public String extJSON;
    /**
     * Keys with their pulses. An AC has no state of its own here: every state is a key named
     * "M<mode>[_T<temp>][_S<speed>]", plus "power_off".
     */
    public List<IrKey> keys = new ArrayList<>();

    public static class IrKey implements Serializable {
        public int fid;
        public String fkey;
        /** 0: the pulse is "frequency,mark,space,mark,..." in microseconds. */
        public int format;
        public String fname;
        public String pulse;
    }
}
