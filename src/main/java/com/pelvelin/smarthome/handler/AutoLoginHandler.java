/*
 * Runs the scene setup done at login. It asks the scene manager to fetch the device scenes, then
 * hands it a set of four default scenes whose names come from string resources and whose IDs are
 * fixed strings. The set is a field that startLogin refills on each call, and the scene manager is
 * reached through the application handler's single instance.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;

import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.sunvalley.sunhome.R;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoLoginHandler {

    private static AutoLoginHandler ourInstance = new AutoLoginHandler();
    public static AutoLoginHandler getInstance() {
        if (ourInstance == null) {
            try {
                reentantLock.lock();
                if (ourInstance == null) {
                    ourInstance = new AutoLoginHandler();
                }
            }
            finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private static Lock reentantLock = new ReentrantLock();

    private Set<DeviceScene> sceneSet = new HashSet<>();

    private AutoLoginHandler() {
    }

    public void startLogin(Context mActivity) {
        PelvelinApplicationHandler.getInstance().getSceneManager().fetchDeviceScenes(null);
        // Cleared first so that scenes from an earlier call are not sent again with this call's
        // set.
        sceneSet.clear();
        // Names are read through the given Context, so they follow the app's current locale.
        DeviceScene scene1 = new DeviceScene(mActivity.getString(R.string.scenes_text_goHomeSence), "scene14", null);
        sceneSet.add(scene1);
        DeviceScene scene2 = new DeviceScene(mActivity.getString(R.string.scenes_text_sleepSence), "scene7", null);
        sceneSet.add(scene2);
        DeviceScene scene3 = new DeviceScene(mActivity.getString(R.string.scenes_text_getupSence), "scene5", null);
        sceneSet.add(scene3);
        DeviceScene scene4 = new DeviceScene(mActivity.getString(R.string.scenes_text_goOutSence), "scene6", null);
        sceneSet.add(scene4);
        PelvelinApplicationHandler.getInstance().getSceneManager().createDefaultScene(sceneSet);
    }
}
