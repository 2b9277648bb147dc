/*
 * Stores a chosen language id in the private language_choice preferences and applies it to the
 * context's resources. initMultiLanguageHandler must run first. saveLanguageID records the id and
 * setLanguage reads it back and updates the locale, so a saved choice takes effect only when
 * setLanguage is called.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MultiLanguageHandler
{

    /**
     * These ids are stored under key id; ML_DEFAULT is also what getLanguageID returns when
     * nothing is saved.
     */
    public static final int ML_DEFAULT = -1;
    public static final int ML_EN = 100;
    public static final int ML_JP =  101;

    private static MultiLanguageHandler ourInstance = new MultiLanguageHandler();
    private static Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSaveSP;

    private Context mContext;

    public static MultiLanguageHandler getInstance( )
    {
        if(ourInstance == null)
        {
            try {
                reentantLock.lock();

                if(ourInstance == null)
                {
                    ourInstance = new MultiLanguageHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private MultiLanguageHandler() {
    }

    public void initMultiLanguageHandler(Context context){
        mContext = context;
        mSaveSP  = mContext.getSharedPreferences("language_choice", mContext.MODE_PRIVATE);
    }

    public void setLanguage(){
        Resources resources = mContext.getResources();//获得res资源对象
        int targetID = getLanguageID();

        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();

        // ML_EN and ML_JP select English and Japanese; any other id, including ML_DEFAULT, uses
        // Locale.getDefault().
        switch (targetID){
            case  ML_EN:
                config.locale = Locale.ENGLISH;
                break;
            case  ML_JP:
                config.locale = Locale.JAPANESE;
                break;
            default:
                config.locale = Locale.getDefault();
                break;

        }

        // Updates the configuration of the stored context's resources; text already shown is not
        // reloaded by this call.
        mContext.getResources().updateConfiguration(config,dm);//语言更换生效的代码
    }

    public void saveLanguageID(int id){
        SharedPreferences.Editor sharedata = mSaveSP.edit();
        sharedata.putInt("id", id);
        sharedata.commit();
    }

    public int getLanguageID(){
        return  mSaveSP.getInt("id", ML_DEFAULT);
    }


}
