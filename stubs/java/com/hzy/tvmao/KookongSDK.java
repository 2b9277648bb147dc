// Stands in for the IR code database SDK's request entry point. Requests are answered from the
// stand-in database (IrCodeStore, data file /ir.json); results come back on the main thread, as
// the screens that call these methods update their views in the callbacks.
package com.hzy.tvmao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.LogUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;

public class KookongSDK {
    /** errno of a failed request that has no special meaning (see the app's error handler). */
    static final int ERR_GENERAL = -1;

    private static volatile String sDeviceId;
    private static volatile boolean sDebug;
    private static Handler sMainHandler;

    /**
     * Opens the database for one device (the IR hub's id). False when the id is empty or the data
     * can't be read; every request fails until this has succeeded.
     */
    public static boolean init(Context context, String deviceId, boolean debug) {
        if (context == null || deviceId == null || deviceId.isEmpty() || IrCodeStore.get() == null) {
            return false;
        }
        sDeviceId = deviceId;
        sDebug = debug;
        return true;
    }

    public static void getBrandListFromNet(int type, String countryCode, IRequestResult<BrandList> result) {
        IrCodeStore store = open("brands " + type + "/" + countryCode, result);
        if (store != null) {
            success(result, String.valueOf(type), store.brandList(type, countryCode));
        }
    }

    public static void getAllRemoteIds(int type, int brandId, String countryCode, IRequestResult<RemoteList> result) {
        IrCodeStore store = open("remotes " + type + "/" + brandId + "/" + countryCode, result);
        if (store != null) {
            success(result, String.valueOf(brandId), store.remoteIds(type, brandId, countryCode));
        }
    }

    /** The code set used to try a remote on the real appliance. */
    public static void testIRDataById(String rid, int type, IRequestResult<IrDataList> result) {
        irData("test", rid, type, result);
    }

    public static void getIRDataById(String rid, int type, IRequestResult<IrDataList> result) {
        irData("irdata", rid, type, result);
    }

    /** The code set with every AC state as its own key (the form the app stores and sends from). */
    public static void getNoStateIRDataById(String rid, int type, IRequestResult<IrDataList> result) {
        irData("nostate", rid, type, result);
    }

    /** Set-top boxes: the id of an area given by its names; fails for an unknown area. */
    public static void getAreaId(String province, String city, String area, IRequestResult<Integer> result) {
        IrCodeStore store = open("area " + province + "/" + city + "/" + area, result);
        if (store == null) {
            return;
        }
        int id = store.areaId(province, city, area);
        if (id == 0) {
            fail(result, ERR_GENERAL, "unknown area");
        } else {
            success(result, area, id);
        }
    }

    /** Set-top boxes: the TV service operators of an area. */
    public static void getOperaters(int areaId, IRequestResult<SpList> result) {
        IrCodeStore store = open("operators " + areaId, result);
        if (store == null) {
            return;
        }
        SpList list = store.operators(areaId);
        if (list == null) {
            fail(result, ERR_GENERAL, "unknown area " + areaId);
        } else {
            success(result, String.valueOf(areaId), list);
        }
    }

    /** Set-top boxes: the boxes one operator hands out, each with its remote ids. */
    public static void getStbList(int spId, IRequestResult<StbList> result) {
        IrCodeStore store = open("stbs " + spId, result);
        if (store == null) {
            return;
        }
        StbList list = store.stbs(spId);
        if (list == null) {
            fail(result, ERR_GENERAL, "unknown operator " + spId);
        } else {
            success(result, String.valueOf(spId), list);
        }
    }

    private static void irData(String what, String rid, int type, IRequestResult<IrDataList> result) {
        IrCodeStore store = open(what + " " + rid + "/" + type, result);
        if (store == null) {
            return;
        }
        IrData data = null;
        try {
            data = store.irData(Integer.parseInt(rid.trim()), type);
        } catch (NumberFormatException | NullPointerException e) {
            // an id that isn't a number is unknown too
        }
        if (data == null) {
            fail(result, ERR_GENERAL, "no remote " + rid + " of type " + type);
            return;
        }
        IrDataList list = new IrDataList();
        list.getIrDataList().add(data);
        success(result, rid, list);
    }

    /** The database, or null after reporting the failure when the SDK was not initialised. */
    private static IrCodeStore open(String request, IRequestResult<?> result) {
        if (sDebug) {
            LogUtil.d("request " + request + " for " + sDeviceId);
        }
        if (sDeviceId == null) {
            fail(result, ERR_GENERAL, "not initialized");
            return null;
        }
        return IrCodeStore.get();
    }

    static synchronized void post(Runnable r) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(r);
    }

    private static <T> void success(final IRequestResult<T> result, final String msg, final T data) {
        post(new Runnable() {
            @Override
            public void run() {
                result.onSuccess(msg, data);
            }
        });
    }

    private static void fail(final IRequestResult<?> result, final int errno, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                result.onFail(errno, msg);
            }
        });
    }
}
