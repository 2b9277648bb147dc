/*
 * Seeds the scene manager with four default scenes and renames a device inside saved scenes.
 * createDefaultScene requests a scene fetch, then rebuilds the shared sceneSet with localized
 * names and hands it to the manager. updateSceneDeviceName renames the matching appliance in each
 * scene and pushes every changed scene back. Both methods go through the scene manager held by
 * PelvelinApplicationHandler.
 */
package com.pelvelin.smarthome.handler;

import android.content.Context;

import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.pelvelin.smarthome.scenessdk.SceneManager;
import com.sunvalley.sunhome.R;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SceneDefaultHandler
{

    private static SceneDefaultHandler ourInstance = new SceneDefaultHandler();
    private static Lock reentantLock = new ReentrantLock();
    /**
     * Reused across calls and cleared before each rebuild, so default scenes do not pile up.
     */
    private Set<DeviceScene> sceneSet = new HashSet<>();

    public static SceneDefaultHandler getInstance() {
        if (ourInstance == null) {
            try {
                reentantLock.lock();

                if (ourInstance == null) {
                    ourInstance = new SceneDefaultHandler();
                }
            } finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private SceneDefaultHandler()
    {

    }

    public  void createDefaultScene(Context context){

        PelvelinApplicationHandler.getInstance().getSceneManager().fetchDeviceScenes(null);

        sceneSet.clear();

        // Each default scene gets a localized name, a fixed scene id and null as its third
        // argument.
        DeviceScene goHomeScene = new DeviceScene(context.getString(R.string.scenes_text_goHomeSence), "scene14", null);
        sceneSet.add(goHomeScene);
        DeviceScene sleepScene = new DeviceScene(context.getString(R.string.scenes_text_sleepSence), "scene7", null);
        sceneSet.add(sleepScene);
        DeviceScene getUpScene = new DeviceScene(context.getString(R.string.scenes_text_getupSence), "scene5", null);
        sceneSet.add(getUpScene);
        DeviceScene goOutScene = new DeviceScene(context.getString(R.string.scenes_text_goOutSence), "scene6", null);
        sceneSet.add(goOutScene);

        PelvelinApplicationHandler.getInstance().getSceneManager().createDefaultScene(sceneSet);
    }

    public void updateSceneDeviceName(String dsn, String newName){

        try {
            SceneManager sceneManager = PelvelinApplicationHandler.getInstance().getSceneManager();
            // There is nothing to rename when the manager has no scene list.
            if (sceneManager.getScenes() == null)
                return;

            for (DeviceScene deviceScene : sceneManager.getScenes()) {
                Set<DeviceSceneAppliances> set = deviceScene.get_sAppliances();
                if (isExistDevice(set, dsn, newName)) {

                    // Only scenes that contained the device are marked dirty and pushed, each with
                    // 0 as the second argument.
                    sceneManager.setDirty(true);
                    sceneManager.pushSceneList(deviceScene, 0);

                }
            }
        }catch (Exception e){
            // Any exception is printed and ends the loop, so scenes after the failing one are not
            // updated.
            e.printStackTrace();
        }
    }

    private boolean isExistDevice(Set<DeviceSceneAppliances> set, String dsn, String newName){

        for (DeviceSceneAppliances deviceSceneAppliances : set)
        {
            String tmpDSN = deviceSceneAppliances.getmDSDNS();

            // Only the first appliance with this DSN in a scene is renamed, and the appliance in
            // the set is changed in place.
            if(tmpDSN.equals(dsn))
            {
                deviceSceneAppliances.setmDSName(newName);
                return true;
            }
        }
        return false;
    }


}
