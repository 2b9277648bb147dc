/*
 * Stores Wi-Fi passwords in a SharedPreferences file, keyed by network name, through one shared
 * instance. initWiFiPasswordSave must run before any save or read, because both use the
 * preferences object it sets. Without it they hit a null field.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WiFiPasswordSaveHandler {
    /**
     * Created when the class loads, so getInstance normally returns it without taking the lock.
     */
    private static WiFiPasswordSaveHandler ourInstance = new WiFiPasswordSaveHandler();
    private static Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSaveSP;
    private Context mContent;
    private static final String WIFIPASSWORDSAVE = "WIFIPASSWORDSAVE";
    private static final String SAVEPWD="SAVEPWD";

    public static WiFiPasswordSaveHandler getInstance() {
        if (ourInstance == null) {
            try{
                reentantLock.lock();
                if(ourInstance == null){
                    ourInstance = new WiFiPasswordSaveHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private WiFiPasswordSaveHandler() {
    }

    public void initWiFiPasswordSave(Context content){
        mContent = content;
        // Mode 0 is private mode. Calling this again with another context switches to the
        // preferences that context returns.
        mSaveSP = mContent.getSharedPreferences(WIFIPASSWORDSAVE,0);
    }

    public void saveWiFiPassword(String name,String password){
        SharedPreferences.Editor editor = mSaveSP.edit();
        editor.putString(name,password);
        // commit writes synchronously, and its success flag is ignored here.
        editor.commit();
    }

    public String getWiFiPassword(String name){
        // Gives an empty string when nothing was saved under that name.
        return mSaveSP.getString(name,"");
    }
}
