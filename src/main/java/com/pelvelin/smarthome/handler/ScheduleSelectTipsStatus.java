/*
 * Persists three independent booleans, under keys ONE, CYCLE and DELAY, in the SELECTCONTENT
 * preferences file. initScheduleSelectTipsStatus must run before any save or get, because all of
 * them use the preferences object it creates. Each save commits one key synchronously.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ScheduleSelectTipsStatus
{
    private static final String SCYCLE = "CYCLE";
    private static final String SONE = "ONE";
    private static final String SDELAY = "DELAY";
    private static final String SELECTCONTENT = "SELECTCONTENT";

    private static ScheduleSelectTipsStatus ourInstance = new ScheduleSelectTipsStatus();
    private static Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSelectSP;
    private Context mContent;

    /**
     * Returns the instance made at class load; the locked null check builds one only if the field
     * is null.
     */
    public static ScheduleSelectTipsStatus getInstance() {

        if(ourInstance == null)
        {
            try {
                reentantLock.lock();

                if(ourInstance == null)
                {
                    ourInstance = new ScheduleSelectTipsStatus();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private ScheduleSelectTipsStatus() {
    }

    public void initScheduleSelectTipsStatus(Context content) {
        mContent = content;
        // Mode 0 is MODE_PRIVATE.
        mSelectSP = mContent.getSharedPreferences(SELECTCONTENT, 0);
    }

    public void saveOneStatus(boolean status) {
        SharedPreferences.Editor sharedata = mSelectSP.edit();
        sharedata.putBoolean(SONE, status);
        // commit returns only after the write; its result is not used.
        sharedata.commit();
    }

    public void saveCycleStatus(boolean status) {
        SharedPreferences.Editor sharedata = mSelectSP.edit();
        sharedata.putBoolean(SCYCLE, status);
        sharedata.commit();
    }

    public void saveDelayStatus(boolean status) {
        SharedPreferences.Editor sharedata = mSelectSP.edit();
        sharedata.putBoolean(SDELAY, status);
        sharedata.commit();
    }

    public boolean getOneStatus() {
        // Each getter returns true until false has been saved for its key.
        return mSelectSP.getBoolean(SONE, true);
    }

    public boolean getCycleStatus() {
        return mSelectSP.getBoolean(SCYCLE, true);
    }

    public boolean getDelayStatus() {
        return mSelectSP.getBoolean(SDELAY, true);
    }

}
