/*
 * Persists one boolean under key AUTOLOGIN in the REQUIRELOGIN preferences file.
 * initRequireLoginHandler must be called before saveRequireLogin or getRequireLogin, because both
 * use the preferences object it creates.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RequireLoginHandler
{

    private static final String REQUIRELOGINCONTENT = "REQUIRELOGIN";
    private static final String AUTOLOGIN = "AUTOLOGIN";


    private static RequireLoginHandler ourInstance = new RequireLoginHandler();
   static   private Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSaveSP;
    private Context mContent;

    /**
     * Returns the instance created at class load; the locked null check builds one only if the
     * field is null.
     */
    public static RequireLoginHandler getInstance() {

        if(ourInstance == null)
        {
            try {
                reentantLock.lock();

                if(ourInstance == null)
                {
                    ourInstance = new RequireLoginHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private RequireLoginHandler() {
    }


    public void initRequireLoginHandler(Context content) {
        mContent = content;
        mSaveSP = mContent.getSharedPreferences(REQUIRELOGINCONTENT, 0);
    }

    public void saveRequireLogin(boolean bol){
        SharedPreferences.Editor sharedata = mSaveSP.edit();
        sharedata.putBoolean(AUTOLOGIN, bol);
        // commit writes synchronously before returning; its result is not used.
        sharedata.commit();
    }

    public boolean getRequireLogin(){
        // Returns false until a value has been saved.
        return  mSaveSP.getBoolean(AUTOLOGIN, false);
    }

}
