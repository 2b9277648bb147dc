/*
 * Holds an air conditioner's state for one subdevice: its power state, the current mode type in
 * curIndex and a list of KookongAcState.Mode entries. Every lookup scans mode_list by model type,
 * so the list must be set before any lookup runs.
 */
package com.pelvelin.http.bean;

import java.util.List;

public class AcStateBean {
    /**
     * getNextMode cycles through these five values and wraps from 4 back to 0.
     */
    public static class ModeType {
        public static final int MODE_REFRIGERATION = 0;//制冷
        public static final int MODE_HEATING = 1;//制热
        public static final int MODE_AUTO = 2;//自动
        public static final int MODE_AIR_SUPPLY = 3;//送风
        public static final int MODE_DEHUMIDIFICATION = 4;//除湿
    }

    private String subdevice_id;
    private int curPowerState;
    private int curIndex;
    private List<KookongAcState.Mode> mode_list;


    public void setSubdevice_id(String subdevice_id) {
        this.subdevice_id = subdevice_id;
    }

    public String getSubdevice_id() {
        return subdevice_id;
    }


    public int getCurPowerState() {
        return curPowerState;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurPowerState(int curPowerState) {
        this.curPowerState = curPowerState;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public void setMode_list(List<KookongAcState.Mode> mode_list) {
        this.mode_list = mode_list;
    }

    public List<KookongAcState.Mode> getMode_list() {
        return mode_list;
    }

    /**
     * curIndex is matched against each mode's model type rather than used as a list position, and
     * null comes back when no entry matches.
     */
    public KookongAcState.Mode getCurMode() {
        for (KookongAcState.Mode mode : mode_list) {
            if (mode.getModelType() == curIndex) {
                return mode;
            }
        }
        return null;
    }

    public KookongAcState.Mode getMode(int modeType) {
        for (KookongAcState.Mode mode : mode_list) {
            if (mode.getModelType() == modeType) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Adds one and wraps 4 to 0, then recurses past types the list lacks. With types 0, 1 and 3
     * present, getNextMode(1) finds no 2 and returns 3. The list needs at least one type from 0 to
     * 4.
     */
    public KookongAcState.Mode getNextMode(int modeType) {
        modeType++;
        if (modeType > 4) {
            modeType = 0;
        }
        KookongAcState.Mode mode = getMode(modeType);
        if (mode == null) {
            mode = getNextMode(modeType);
        }
        return mode;
    }

    /**
     * Gives M plus curIndex, then _T with the temperature and _S with the wind speed where the
     * current mode allows them, for example M0_T26_S1. A mode must match curIndex, because its
     * flags are read without a null check.
     */
    public String getKey() {
        KookongAcState.Mode curMode = getCurMode();
        StringBuilder builder = new StringBuilder();
        builder.append("M").append(curIndex);
        if (curMode.isTempCanControl()) {
            builder.append("_").append("T").append(getCurMode().getCurTmp());
        }
        if (curMode.isWindSpeedCanControl()) {
            builder.append("_").append("S").append(getCurMode().getCurWindSpeed());
        }
        return builder.toString();
    }

}
