// Stands in for the IR code database SDK's data type: one key to try during one-key matching.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RcTestRemoteKeyV3 implements Serializable {
    public int fid;
    /** The key's name, such as "power" or "power_on". */
    public String functionName;
    public String pulseData;
    /** The candidate remotes that send exactly this pulse for this key. */
    public List<Integer> rids = new ArrayList<>();
}
