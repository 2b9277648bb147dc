/*
 * Models an air conditioner's remote state: the power state, the current mode type in curIndex, a
 * list of Mode entries and an up-down wind direction with its type. Each Mode keeps its own
 * temperature, wind speed, temperature bounds and flags for whether temperature and wind speed can
 * be adjusted. Changing curIndex therefore selects a different Mode with its own separate
 * settings. getCurMode, getMode and getNextMode all scan modelList by model type, and getKey turns
 * the current mode into a short string.
 */
package com.pelvelin.http.bean;

import java.util.List;

public class KookongAcState {
    public static class ModeType {
        public static final int MODE_REFRIGERATION = 0;//制冷
        public static final int MODE_HEATING = 1;//制热
        public static final int MODE_AUTO = 2;//自动
        public static final int MODE_AIR_SUPPLY = 3;//送风
        public static final int MODE_DEHUMIDIFICATION = 4;//除湿
    }


    private int curPowerState;

    /**
     * Holds a mode type such as the ModeType values. It is matched against Mode.modelType rather
     * than used as a position in modelList.
     */
    private int curIndex;
    private List<Mode> modelList;
    private int curUDDirect;//上下风向
    private String curUDDirectType;//上下风向类型
    private String subdevice_id;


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

    public void setModelList(List<Mode> modelList) {
        this.modelList = modelList;
    }

    public List<Mode> getModelList() {
        return modelList;
    }

    /**
     * Returns the first entry whose modelType equals curIndex, or null when none does. modelList
     * must already be set, because the loop reads it directly.
     */
    public Mode getCurMode() {
        for (Mode mode : modelList) {
            if (mode.modelType == curIndex) {
                return mode;
            }
        }
        return null;
    }

    public Mode getMode(int modeType) {
        for (Mode mode : modelList) {
            if (mode.modelType == modeType) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Adds one and wraps 4 back to 0, then recurses while the list lacks that type. With types 0,
     * 2 and 4 present, getNextMode(4) wraps to 0 and returns it, and getNextMode(0) skips the
     * missing 1 and returns 2. At least one type from 0 to 4 must be in the list.
     */
    public Mode getNextMode(int modeType) {
        modeType++;
        if (modeType > 4) {
            modeType = 0;
        }
        Mode mode = getMode(modeType);
        if (mode == null) {
            mode = getNextMode(modeType);
        }
        return mode;
    }

    /**
     * Starts with M and curIndex, then appends _T with the temperature and _S with the wind speed
     * only when the current mode allows each. Mode 0 at 26 with speed 1 and both flags set gives
     * M0_T26_S1, and a mode with neither flag gives just M0. A mode matching curIndex must exist,
     * because its flags are read without a null check.
     */
    public String getKey() {
        Mode curMode = getCurMode();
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

    /**
     * Settings for one mode. The enclosing state reaches each entry by matching modelType.
     */
    public static class Mode {
        private int curTmp;//当前温度
        private int curWindSpeed;//当前风速
        private int[] windSpeedList;//风速列
        private boolean tempCanControl;//是否可以调温
        private boolean windSpeedCanControl;//是否可以调风速
        /**
         * Temperature bounds for this mode. setCurTmp does not compare its value against them.
         */
        private int highTmp;
        private int lowTmp;
        private int modelType;
        public int getCurTmp() {
            return curTmp;
        }

        public void setCurTmp(int curTmp) {
            this.curTmp = curTmp;
        }

        public int getCurWindSpeed() {
            return curWindSpeed;
        }

        public void setCurWindSpeed(int curWindSpeed) {
            this.curWindSpeed = curWindSpeed;
        }

        public int getHighTmp() {
            return highTmp;
        }

        public void setHighTmp(int highTmp) {
            this.highTmp = highTmp;
        }

        public int getLowTmp() {
            return lowTmp;
        }

        public void setLowTmp(int lowTmp) {
            this.lowTmp = lowTmp;
        }

        public int getModelType() {
            return modelType;
        }

        public void setModelType(int modelType) {
            this.modelType = modelType;
        }

        public boolean isTempCanControl() {
            return tempCanControl;
        }

        public void setTempCanControl(boolean tempCanControl) {
            this.tempCanControl = tempCanControl;
        }

        public boolean isWindSpeedCanControl() {
            return windSpeedCanControl;
        }

        public void setWindSpeedCanControl(boolean windSpeedCanControl) {
            this.windSpeedCanControl = windSpeedCanControl;
        }

        public int[] getWindSpeedList() {
            return windSpeedList;
        }

        public void setWindSpeedList(int[] windSpeedList) {
            this.windSpeedList = windSpeedList;
        }
    }
}
