/*
 * Base fragment for the app's screens: it records the last lifecycle callback it saw, styles and
 * titles the host activity's support action bar, closes the main activity's wait dialog, and asks
 * for the location permissions that device scanning needs. Subclasses call updateActionBarInfo,
 * usually from onResume, and read mLifeCycleType to learn how far the fragment has got. Shared
 * work goes through the HHMainActivity singleton, which may be null.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.mitenia.agilelink.framework.Logger;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.LifeCycle;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

public class HHAppFragment extends Fragment
{
    private static final String LOG_TAG = "HHAppFragment";

    /**
     * Holds the most recent callback among onCreate, onResume, onPause and onDetach; it starts as
     * None, and onDestroy does not change it.
     */
    protected LifeCycle.LifeCycleType mLifeCycleType = LifeCycle.LifeCycleType.None;

    private ActionBar mActionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLifeCycleType = LifeCycle.LifeCycleType.OnCreate;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mLifeCycleType = LifeCycle.LifeCycleType.OnResume;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mLifeCycleType = LifeCycle.LifeCycleType.OnPause;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mLifeCycleType = LifeCycle.LifeCycleType.OnDetach;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The title is a string resource id and is resolved with getString, so the fragment must be
     * attached when this is called.
     */
    public void updateActionBarInfo(AppCompatActivity activity, int title)
    {
        updateActionBarInfo(activity, this.getString(title));
    }

    /**
     * Any exception is caught and printed, and the title and colours are then left as they were;
     * for example, getContext() returns null on a detached fragment, and the exception that
     * follows ends up here.
     */
    protected void updateActionBarInfo(AppCompatActivity activity, String title)
    {
        try {
            if (activity != null) {
                mActionBar = activity.getSupportActionBar();
                if (mActionBar != null) {
                    StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);

                    // A colour resource is loaded as a drawable, which gives a solid colour fill
                    // that matches the status bar colour set above.
                    Drawable drawable = getContext().getResources().getDrawable(R.color.app_theme_primary);
                    mActionBar.setBackgroundDrawable(drawable);

                    mActionBar.setTitle(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissWaitDialog() {
        Thread currThread = Thread.currentThread();
        StackTraceElement[] elements = currThread.getStackTrace();
        // Reads one frame of the current thread's stack only so the debug log can name the calling
        // method; nothing else uses it.
        StackTraceElement element = elements[3];

        Logger.logDebug(LOG_TAG, "rn: dismissWaitDialog called from %s", element.getMethodName());

        // When no main activity instance exists, nothing is dismissed.
        HHMainActivity mainActivity = HHMainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.dismissWaitDialog();
        }
    }
    /**
     * Asks for both coarse and fine location with request code 2; the host activity receives the
     * result.
     */
    protected void requestScanPermissions() {
        // Location permissions are needed to scan for new devices
        ActivityCompat.requestPermissions( getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }
}
