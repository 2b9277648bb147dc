package com.mitenia.agilelink;

import android.app.Application;
import android.content.Context;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.MiteNia;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.device.HHViewModelProvider;

/**
 * The application: starts the device cloud library and the app core once per process.
 */
public class AgileLinkApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();

        MiteNia.initialize(sAppContext);
        AMAPCore.SessionParameters sessionParameters = new AMAPCore.SessionParameters(sAppContext);
        // This app's device models and list cards
        sessionParameters.viewModelProvider = new HHViewModelProvider();
        AMAPCore.initialize(sessionParameters);
        PelvelinApplicationHandler.getInstance().init(sAppContext);
    }
}
