package com.pelvelin.smarthome;

import android.content.Context;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.handler.AddDeviceTipsHandler;
import com.pelvelin.smarthome.handler.LoginSaveUserHandler;
import com.pelvelin.smarthome.handler.MultiLanguageHandler;
import com.pelvelin.smarthome.handler.RequireLoginHandler;
import com.pelvelin.smarthome.handler.ScheduleSelectTipsStatus;
import com.pelvelin.smarthome.handler.WiFiPasswordSaveHandler;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.logmanage.HHLogManager;
import com.pelvelin.smarthome.scenessdk.SceneManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide parts of this app: the background executor, the local settings handlers and the scene
 * manager of the signed-in account.
 */
public class PelvelinApplicationHandler {

    /** Runs background work of the screens. */
    public static final ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private static final PelvelinApplicationHandler ourInstance = new PelvelinApplicationHandler();

    private SceneManager mSceneManager;

    public static PelvelinApplicationHandler getInstance() {
        return ourInstance;
    }

    private PelvelinApplicationHandler() {
    }

    /** Opens the local settings stores and applies the chosen language; once, at app start. */
    public void init(Context context) {
        RequireLoginHandler.getInstance().initRequireLoginHandler(context);
        LoginSaveUserHandler.getInstance().initLoginSaveUserHandler(context);
        MultiLanguageHandler.getInstance().initMultiLanguageHandler(context);
        MultiLanguageHandler.getInstance().setLanguage();
        WiFiPasswordSaveHandler.getInstance().initWiFiPasswordSave(context);
        AddDeviceTipsHandler.getInstance().initAddDeviceTipsHandler(context);
        ScheduleSelectTipsStatus.getInstance().initScheduleSelectTipsStatus(context);
        HHLogManager.initLogInfo(HHLog.isDebug, OEMInfo.getLogPath());
    }

    /** The scene manager of the signed-in account. */
    public synchronized SceneManager getSceneManager() {
        if (mSceneManager == null) {
            mSceneManager = new SceneManager();
        }
        return mSceneManager;
    }

    /** Forgets the signed-out account's scenes and cached IR sub-devices. */
    public synchronized void onSignOut() {
        mSceneManager = null;
        IrDeviceManager.sharedInstance().clearAllCache();
    }
}
