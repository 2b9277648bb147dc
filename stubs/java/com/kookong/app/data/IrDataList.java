// Stands in for the IR code database SDK's data type: IR code sets returned by one request.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IrDataList implements Serializable {
    private final List<IrData> irDataList = new ArrayList<>();

    public List<IrData> getIrDataList() {
        return irDataList;
    }
}
