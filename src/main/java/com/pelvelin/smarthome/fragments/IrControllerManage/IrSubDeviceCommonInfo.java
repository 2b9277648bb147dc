/*
 * Turns an air-conditioner state string into display text and maps IR sub-device type IDs to
 * icons. acceptCurDeviceACInfo splits a string such as "M0_T26_S2" into mode, temperature and fan
 * values, and showIRACContent turns that triple into localized mode and fan labels around the
 * temperature. The marker constants M, _T and _S drive the split.
 */
package com.pelvelin.smarthome.fragments.IrControllerManage;

import android.content.Context;

import com.pelvelin.http.bean.IrDeviceBean;
import com.sunvalley.sunhome.R;

public class IrSubDeviceCommonInfo {
    /**
     * Example: "M0_T26_S2" parses to [0, 26, 2] and yields the cold label, " 26 ", then the medium
     * label. An unknown mode, missing temperature or missing fan gives an empty piece, but both
     * spaces stay.
     */
    public static String showIRACContent(String acs,Context context){
        int[] infos = acceptCurDeviceACInfo(acs);
        int modes = infos[0];
        int temps = infos[1];
        int fans = infos[2];
        return showMode(modes,context) + " "
                + showTemp(temps,null) + " "
                + showFan(fans,context);
    }

    /**
     * Mode codes 0 to 4 map to cold, warm, auto, fan and dry. Any other value returns an empty
     * string.
     */
    private static String showMode(int mode,Context context){
        String stringMode = "";
        //模式
        if (mode == 0) {
            //制冷
            stringMode = context.getString(R.string.ir_ac_mode_cold);
        } else if (mode == 1) {
            //制暖
            stringMode = context.getString(R.string.ir_ac_mode_warm);
        } else if (mode == 2) {
            //自动
            stringMode = context.getString(R.string.ir_ac_mode_auto);
        } else if (mode == 3) {
            //送风
            stringMode = context.getString(R.string.ir_ac_mode_fan);
        } else if (mode == 4) {
            //除湿
            stringMode = context.getString(R.string.ir_ac_mode_dry);
        }
        return stringMode;
    }

    private static String showTemp(int temp,Context context){
        String stringTemp = "";
        // -1 is the parser's marker for an absent temperature, so it shows as nothing rather than
        // "-1".
        if (temp != -1) {
            stringTemp = "" + temp;
        }
        return stringTemp;
    }
    private static String showFan(int fan,Context context){
        //风速
        String stringFan = "";
        // Fan codes 0 to 3 map to auto, low, medium and high. -1, which the parser uses for an
        // absent fan, and any other value give an empty string.
        if (fan == 0) {
            //自动
            stringFan = context.getString(R.string.ir_TEXT_fan_level_auto);
        } else if (fan == 1) {
            //低
            stringFan = context.getString(R.string.ir_TEXT_level_low);
        } else if (fan == 2) {
            //中
            stringFan = context.getString(R.string.ir_TEXT_level_medium);
        } else if (fan == 3) {
            //高
            stringFan = context.getString(R.string.ir_TEXT_level_high);
        }
        return stringFan;
    }

    /**
     * Returns {mode, temp, fan}, defaulting to {0, -1, -1}. The four branches cover each mix of
     * the _T and _S markers when M is present; without M the defaults come back. Example: "M4_S1"
     * takes the third branch and gives {4, -1, 1}.
     */
    public static int[] acceptCurDeviceACInfo(String ac) {
        int mode = 0;
        int temp = -1;
        int fan = -1;
        //以_T分割，取出模式，以_S分割，取出风速带温度
        if (ac.contains(M) && ac.contains(T) && ac.contains(S)) {
            //取出mode
            int indexM = ac.indexOf(M);
            int indexT = ac.indexOf(T);
            int indexS = ac.indexOf(S);
            // The markers must appear in the order M, _T, _S. Otherwise an end index falls before
            // its start and substring throws, and parseInt throws on any non-digit text between
            // them.
            String strMode = ac.substring(indexM + M.length(), indexT);
            String strTemp = ac.substring(indexT + T.length(), indexS);
            String strFan = ac.substring(indexS + S.length());
            mode = Integer.parseInt(strMode);
            temp = Integer.parseInt(strTemp);
            fan = Integer.parseInt(strFan);
        } else if (ac.contains(M) && ac.contains(T) && !ac.contains(S)) {
            //取出mode
            int indexM = ac.indexOf(M);
            int indexT = ac.indexOf(T);
            String strMode = ac.substring(indexM + M.length(), indexT);
            String strTemp = ac.substring(indexT + T.length());
            mode = Integer.parseInt(strMode);
            temp = Integer.parseInt(strTemp);
        } else if (ac.contains(M) && !ac.contains(T) && ac.contains(S)) {
            int indexM = ac.indexOf(M);
            int indexS = ac.indexOf(S);
            String strMode = ac.substring(indexM + M.length(), indexS);
            String strFan = ac.substring(indexS + S.length());
            mode = Integer.parseInt(strMode);
            fan = Integer.parseInt(strFan);
        } else if (ac.contains(M) && !ac.contains(T) && !ac.contains(S)) {
            int indexM = ac.indexOf(M);
            String strMode = ac.substring(indexM + M.length());
            mode = Integer.parseInt(strMode);
        }
        int[] acArray = new int[3];
        acArray[0] = mode;
        acArray[1] = temp;
        acArray[2] = fan;
        return acArray;
    }

    //温度
    static final private String T = "_T";
    //风量
    static final private String S = "_S";
    //模式
    static final private String M = "M";

    public static final String SCH_OFF = "01";
    public static final String SCH_ON = "00";
    public static final String separator = "@";
    /**
     * Types 5, 1, 2, 8 and 10 get the AC, set-top box, TV, fan and light icons. Any other type
     * falls back to the AC icon.
     */
    public static int imageByDeviceID(IrDeviceBean device) {
        int resid = R.mipmap.ic_ac;
        switch (device.getSubdevice_typeID()) {
            case 5:
                resid = R.mipmap.ic_ac;
                break;
            case 1:
                resid = R.mipmap.ic_stb;
                break;
            case 2:
                resid = R.mipmap.ic_tv;
                break;
            case 8:
                resid = R.mipmap.ic_fan;
                break;
            case 10:
                resid = R.mipmap.ic_light;
                break;
            default:
                break;
        }
        return resid;
    }
}
