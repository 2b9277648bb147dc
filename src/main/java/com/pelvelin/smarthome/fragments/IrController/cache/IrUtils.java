/*
 * Resolves IR pulse strings for a device's function ids and converts library IrData into the app's
 * IrDataBean. User-defined custom buttons are preferred over the keys of the downloaded IR data.
 * Both lookups read what IrDeviceManager.sharedInstance() holds, custom buttons under the device's
 * subdevice_id and IR data under its irdata_id. Smaller helpers filter key lists by function id,
 * turn underscore names into spaced title text and map the digits 0 to 9 to function ids.
 */
package com.pelvelin.smarthome.fragments.IrController.cache;

import android.text.TextUtils;

import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.kookong.app.data.IrData;

import java.util.ArrayList;
import java.util.List;

public class IrUtils {

    /**
     * Id groups passed to getPulse(bean, int[]); within each pass the first id with a non-empty
     * pulse wins, so array order sets priority.
     */
    public static final int[] POWER_ON_FID_ARR = {288, 297, 5907};
    public static final int[] POWER_OFF_FID_ARR = {5912, 379};

    /**
     * Returns the pulse of the first key whose fid matches, or null when no IrDataBean is found
     * for the irdata_id or no key matches. getKeys() must not be null.
     */
    public static String getPulseIrData(IrDeviceBean bean, int fid) {
        String results = null;
        IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(bean.getIrdata_id());
        if (irDataBean != null) {
            IrDataBean.Key key = null;
            List<IrDataBean.Key> keys = irDataBean.getKeys();
            for (IrDataBean.Key _ik : keys) {
                if (_ik.getFid() == fid) {
                    key = _ik;
                    break;
                }
            }
            if (key != null) {
                results = key.getPulse();
            }
        }
        return results;
    }


    /**
     * Same search over the custom buttons stored under the device's subdevice_id; it returns null
     * when that list is null or no button has the fid.
     */
    public static String getPulseFromCustomButton(IrDeviceBean bean, int fid) {
        String results = null;
        List<CustomButtonBean> customButtonBeans = IrDeviceManager.sharedInstance().buttonsForIrDeviceId(bean.getSubdevice_id());
        if (customButtonBeans != null) {
            for (CustomButtonBean _cb : customButtonBeans) {
                if (_cb.getFid() == fid) {
                    results = _cb.getButton_pulse();
                    break;
                }
            }
        }
        return results;
    }

    /**
     * A custom button wins, and the IR data key is read only when the button pulse is null or
     * empty, so an empty button pulse falls through to the IR data.
     */
    public static String getPulse(IrDeviceBean bean, int fid) {
        String results = null;
        results = getPulseFromCustomButton(bean, fid);
        if (TextUtils.isEmpty(results)) {
            results = getPulseIrData(bean, fid);
        }

        return results;
    }

    /**
     * Runs two passes: every fid against custom buttons first, then every fid against IR data.
     * With fids {288, 297}, a custom button for 297 beats an IR data key for 288. An empty array
     * returns null.
     */
    public static String getPulse(IrDeviceBean bean, int[] fids) {
        String results = null;

        for (int fid : fids) {
            results = getPulseFromCustomButton(bean, fid);
            if (!TextUtils.isEmpty(results)) {
                break;
            }
        }

        if (TextUtils.isEmpty(results)) {
            for (int fid : fids) {
                results = getPulseIrData(bean, fid);
                if (!TextUtils.isEmpty(results)) {
                    break;
                }
            }
        }
        return results;
    }


    /**
     * Iterates the input while removing from a copy, so the caller's list is left unchanged and is
     * not modified while it is being iterated.
     */
    public static List<IrDataBean.Key> excludeFid(List<IrDataBean.Key> keys, int[] arr) {
        List<IrDataBean.Key> results = new ArrayList<>();
        results.addAll(keys);
        for (IrDataBean.Key key : keys) {
            for (int fid : arr) {
                if (key.getFid() == fid) {
                    results.remove(key);
                    break;
                }
            }
        }
        return results;
    }


    /**
     * Copies each IrKey field by field; null or empty keys give an empty list, not null. The fifth
     * constructor argument is always null and the last is always 0.
     */
    public static IrDataBean irDataToBean(IrData irData) {
        List<IrData.IrKey> keys = irData.keys;
        List<IrDataBean.Key> _keys = new ArrayList<>();
        if (keys != null && keys.size() > 0) {
            for (IrData.IrKey _key : keys) {
                IrDataBean.Key key = new IrDataBean.Key(_key.fid, _key.fkey, _key.format, _key.fname, _key.pulse);
                _keys.add(key);
            }
        }
        IrDataBean irDataBean = new IrDataBean(irData.rid, _keys, irData.fre, irData.type, null, irData.extJSON, 0);
        return irDataBean;
    }


    /**
     * Splits on underscores, upper-cases the first letter of each non-empty part and joins the
     * parts with single spaces: "power_on" gives "Power On", "__a" gives "A" and "" gives "".
     */
    public static String formatButtonText(String msg) {
        String[] sourceStrArry = msg.split("_");
        StringBuilder sb = new StringBuilder();
        if (sourceStrArry.length > 0) {
            for (String s : sourceStrArry) {
                if (s.length() > 0) {
                    String l = s.substring(0, 1);
                    sb.append(s.replaceFirst(l, l.toUpperCase()));
                    sb.append(" ");
                }
            }
            // drop the trailing space, if any word was appended
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Digits 0 to 9 map to 56 plus 5 per digit, so 3 gives 71; any other number returns 0.
     */
    public static int getFidByNumber(int num) {
        int fid=0;
        switch (num){
            case 0:
                fid = 56;
                break;
            case 1:
                fid = 61;
                break;
            case 2:
                fid = 66;
                break;
            case 3:
                fid = 71;
                break;
            case 4:
                fid = 76;
                break;
            case 5:
                fid = 81;
                break;
            case 6:
                fid = 86;
                break;
            case 7:
                fid = 91;
                break;
            case 8:
                fid = 96;
                break;
            case 9:
                fid = 101;
                break;
        }
        return fid;
    }

}
