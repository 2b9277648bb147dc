/*
 * Persists one saved login user name in the SAVECONTENT preferences file under key SUSER.
 * initLoginSaveUserHandler must run before saveLoginSaveUser or getLoginSaveUser, because both use
 * the preferences object it sets.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoginSaveUserHandler
{
    private static final String SAVECONTENT = "SAVECONTENT";
    private static final String SUSER = "SUSER";

    private static LoginSaveUserHandler ourInstance = new LoginSaveUserHandler();
    private static Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSaveSP;
    private Context mContent;

    public static LoginSaveUserHandler getInstance() {

        if (ourInstance == null) {
            try {
                reentantLock.lock();

                if (ourInstance == null) {
                    ourInstance = new LoginSaveUserHandler();
                }
            } finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private LoginSaveUserHandler() {

    }

    public void initLoginSaveUserHandler(Context content) {
        mContent = content;
        // Mode 0 is MODE_PRIVATE.
        mSaveSP = mContent.getSharedPreferences(SAVECONTENT, 0);
    }

    public void saveLoginSaveUser(String user) {
        SharedPreferences.Editor sharedata = mSaveSP.edit();
        sharedata.putString(SUSER, user);
        // commit writes synchronously; its boolean result is not used.
        sharedata.commit();
    }

    public String getLoginSaveUser() {
        // Returns an empty string when no user has been saved.
        return mSaveSP.getString(SUSER, "");
    }


}
