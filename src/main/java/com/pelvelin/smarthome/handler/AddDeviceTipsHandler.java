/*
 * Keeps one flag, stored under the key SHOW in a private SharedPreferences file, that records
 * whether the add-device tips should be shown. The single instance must get
 * initAddDeviceTipsHandler with a Context before saveShow or getShow is called, because both use
 * the preferences object that only that call sets.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AddDeviceTipsHandler {

    // if need to show add device tips，SharedPreferences put boolean value to SP's file named 'REQUIRESHOW'
    private static final String REQUIRESHOW = "REQUIRESHOW";
    private static final String SHOW = "SHOW";

    private Context mContent;
    private SharedPreferences mSaveSP;

    /**
     * Built when the class loads, so getInstance hands out this same object.
     */
    private static AddDeviceTipsHandler ourInstance = new AddDeviceTipsHandler();
    public static AddDeviceTipsHandler getInstance() {
        if (ourInstance == null) {
            try {
                reentantLock.lock();
                if (ourInstance == null) {
                    ourInstance = new AddDeviceTipsHandler();
                }
            }
            finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private AddDeviceTipsHandler() {
    }

    private static Lock reentantLock = new ReentrantLock();

    public void initAddDeviceTipsHandler(Context context) {
        this.mContent = context;
        mSaveSP = mContent.getSharedPreferences(REQUIRESHOW, Context.MODE_PRIVATE);
    }

    public void saveShow(boolean show) {
        SharedPreferences.Editor editor = mSaveSP.edit();
        editor.putBoolean(SHOW, show);
        // commit writes the change synchronously on the calling thread.
        editor.commit();
    }

    public boolean getShow() {
        // Returns false until saveShow has stored a value.
        return mSaveSP.getBoolean(SHOW,false);
    }
}
