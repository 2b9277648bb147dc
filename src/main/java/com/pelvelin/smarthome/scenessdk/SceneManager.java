package com.pelvelin.smarthome.scenessdk;

import android.util.Log;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDatum;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.ServerError;
import com.mitenia.aylasdk.util.EmptyListener;
import com.pelvelin.smarthome.logmanage.HHLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for creating and persisting device scenes.
 */
public class SceneManager {
    private final static String LOG_TAG = "SceneManager";
    /**
     * Decides whether pushSceneList updates or creates the index datum. Set true after a
     * successful fetch or push, and false only when a fetch gets HTTP 404.
     */
    private boolean _datumExistsOnServer;       // True if the AylaDatum exists on the server, false otherwise
    /*
     * The JSON key used to index the scenes in the Key/Value store.
     */
    private static final String SCENEINDEX = "sceneIndex";
    private Set<SceneManagerListener> _sceneManagerListeners = new HashSet<SceneManagerListener>();
    private Set<UpdateDevcieNameListener> _updateDevciListeners = new HashSet<UpdateDevcieNameListener>();
    protected Set<DeviceScene> _deviceScenes = new HashSet<DeviceScene>();
    /**
     * pushSceneList does nothing unless this is true. Scene creation, removal and
     * isCanUdateDeviceScene set it; nothing here clears it except setDirty.
     */
    private boolean _isDirty;
    /**
     * Listener for when something about the scene list changes - when the list of scenes changes,
     * or the devices in a scene changes.
     */
    public interface SceneManagerListener {
        public void sceneListChanged();
        public void sceneMembersChanged(DeviceScene ds);
        public void updateSceneSuccess(int requestType);
        public void updateSceneFailed(int requestType);
        public void saveSceneSuccess();
        public void isNotExistScenes();
    }

    /**
     * Interface definition for a callback to be invoked when scene info is
     * changed to be updated .
     */
    public interface UpdateDevcieNameListener {

        public void fetchSceneSuccess();
    }
    /**
     * Add a SceneManagerListener to be called when the scene list changes.
     * @param listener Listener that should be called
     */
    public void addListener(SceneManagerListener listener) {
        _sceneManagerListeners.add(listener);
    }

    /**
     * Remove a SceneManagerListener from receiving callbacks
     * @param listener Listener to be removed from the list of callbacks
     */
    public void removeListener(SceneManagerListener listener) {
        _sceneManagerListeners.remove(listener);
    }

    /**
     * Add a UpdateDevcieNameListener to be called when the scene list changes.
     * @param listener Listener that should be called
     */
    public void addUpdateDevcieNameListener(UpdateDevcieNameListener listener) {
        _updateDevciListeners.add(listener);
    }

    /**
     * Remove a UpdateDevcieNameListener from receiving callbacks
     * @param listener Listener to be removed from the list of callbacks
     */
    public void removeUpdateDevcieNameListener(UpdateDevcieNameListener listener) {
        _updateDevciListeners.remove(listener);
    }

    /**
     * 请求场景索引，结果交给调用者的回调
     */
    public void fetchDeviceScenesForUpdate(Response.Listener<AylaDatum> listener, ErrorListener errorListener){
        AMAPCore.sharedInstance().getSessionManager().fetchAylaDatum(getSceneIndexKey(), listener, errorListener);
    }

    /**
     * 创建默认场景
     * @param ds
     */
    public void createDefaultScene(Set<DeviceScene> ds){

        AMAPCore.sharedInstance().getSessionManager().fetchAylaDatum(getSceneIndexKey(),
                new Response.Listener<AylaDatum>() {
                    // A fetch that succeeds leaves the server untouched, so existing scenes are
                    // never overwritten by the defaults.
                    @Override
                    public void onResponse(AylaDatum response) {
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(LOG_TAG, "Failed to fetch scenegroup indexes: " + error);
                        if (error instanceof ServerError) {
                            // No scenes exist on the server yet - create the default ones
                            int errorCode = ((ServerError) error).getServerResponseCode();
                            // Only a 404, meaning no index datum exists yet, seeds the defaults.
                            // Other server errors and non-server errors do nothing.
                            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                // Always creates the datum, which is only correct because the
                                // fetch just reported it missing.
                                pushDefaultSceneToServer(ds);
                            }
                        }
                    }
                });

    }

    /**
     * 请求更新设备名称走这里
     */
    public void fetchDeviceScenesForUpdateDeviceName(final UpdateDevcieNameListener listener){
        // The listener stays registered after this call. Because listeners are kept in a set,
        // repeated calls with the same listener notify it once.
        addUpdateDevcieNameListener(listener);
        AMAPCore.sharedInstance().getSessionManager().fetchAylaDatum(getSceneIndexKey(),
                new Response.Listener<AylaDatum>() {
                    @Override
                    public void onResponse(AylaDatum response) {
                        // Save the fact that the datum exists on the server
                        _datumExistsOnServer = true;
                        String value = response.getValue();
                        // Replaces the whole local set. Malformed JSON yields an empty set, not
                        // the previous one.
                        _deviceScenes = deviceSceneSetFromJsonString(value);
                        Log.e(LOG_TAG, "notifyFetchSceneSuccess");
                        notifyFetchSceneSuccess();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(LOG_TAG, "Failed to fetch scenegroup indexes: " + error);
                        if (error instanceof ServerError) {
                            ((ServerError) error).getServerResponseCode();
                        }
                    }
                });
    }

    /**
     * Retrieve the collection of device scenes from the Ayla Service. The existing set of
     * local scenes is replaced, and the SceneManagerListener will be notified
     * after the list of scenes has been received.
     * The SceneManagerListener is also notified if no scenes exist or a non-server error occurs.
     */
    public void fetchDeviceScenes(SceneManagerListener listener){
        // A null listener is skipped so the notify loops never call through null.
        if (listener != null){
            addListener(listener);
        }
        AMAPCore.sharedInstance().getSessionManager().fetchAylaDatum(getSceneIndexKey(),
                new Response.Listener<AylaDatum>() {
                    @Override
                    public void onResponse(AylaDatum response) {
                        // Save the fact that the datum exists on the server
                        _datumExistsOnServer = true;
                        String value = response.getValue();
                        _deviceScenes = deviceSceneSetFromJsonString(value);
                        Log.e(LOG_TAG, "notifySceneListChanged");
                        notifySceneListChanged();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e(LOG_TAG, "Failed to fetch scenegroup indexes: " + error);
                        if (error instanceof ServerError) {
                            // No scenes have been created yet
                            int errorCode = ((ServerError) error).getServerResponseCode();
                            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                // Marks the datum as missing so the next pushSceneList creates it
                                // instead of updating.
                                _datumExistsOnServer = false;
                                notifyIsNotExistScenes();
                            }
                        } else {
                            // Some other error occurred - report it
                            notifyIsNotExistScenes();
                        }
                    }
                });
    }

    public void updateScenes(List<DeviceScene> scenes){
        // The caller's list is cleared and refilled. On the null guard it is left as it was.
        if (_deviceScenes == null){
            return;
        }
        scenes.clear();
        for (DeviceScene ds : _deviceScenes){
            scenes.add(ds);
        }
        // The order is case-insensitive by name, so "alpha" sorts before "Beta". The duplicate
        // check in isExsitScene is case-sensitive, so "Home" and "home" can both exist.
        Collections.sort(scenes, new Comparator<DeviceScene>() {
            @Override
            public int compare(DeviceScene ds1, DeviceScene ds2) {
                return ds1.getSceneName().compareToIgnoreCase(ds2.getSceneName());
            }
        });
    }
    public List<DeviceScene> getScenes() {
        // Returns a sorted copy, so callers cannot change the managed set through it.
        List<DeviceScene> scenes = new ArrayList<DeviceScene>(_deviceScenes);
        Collections.sort(scenes, new Comparator<DeviceScene>() {
            @Override
            public int compare(DeviceScene ds1, DeviceScene ds2) {
                return ds1.getSceneName().compareToIgnoreCase(ds2.getSceneName());
            }
        });
        return scenes;
    }

    /**
     * Adds the given DeviceScene
     * @return the scene added, or null if a scene with the same name
     * already exists
     */
    public DeviceScene createScene(DeviceScene aDeviceScene) {
        // Duplicate detection is by exact name only. A different scene with the same name is
        // rejected and the set is unchanged.
        if (isExsitScene(aDeviceScene.getSceneName(), _deviceScenes)){
            Log.e(LOG_TAG, "Scene already exists");
            return null;
        }
        _deviceScenes.add(aDeviceScene);
        _isDirty = true;
        return aDeviceScene;
    }

    /**
     * Creates a new DeviceScene with the given name
     * @param name The name of the scene to be created
     * @return The newly created DeviceScene, or null if a scene with this
     * name already exists
     */
    public DeviceScene createScene(String name, String iconPath, List<AylaDevice> list) {

        // The scene and its devices are built before the duplicate check. On a name clash that
        // object is dropped and null is returned.
        DeviceScene sc = new DeviceScene(name, iconPath, DeviceScene.createSceneID());
        if (list != null){
            for (AylaDevice d : list){
                sc.addDevice(d);
            }
        }
        if (isExsitScene(sc.getSceneName(), _deviceScenes)){
            Log.e(LOG_TAG, "Scene already exists");
            return null;
        }
        _deviceScenes.add(sc);
        _isDirty = true;
        return sc;
    }

    /**
     * 判断传过来的名字有重名吗
     * @param name
     * @param ds
     * @return
     */
    public boolean isExsitScene(String name, Set<DeviceScene> ds){
        boolean isExist = false;
        for (DeviceScene deviceScene : ds){
            if (deviceScene.getSceneName().equals(name)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 判断传过来的名字，scene是否同一个任务
     * @param scene
     * @param ds
     * @return
     */
    public boolean isCanUdateDeviceScene(DeviceScene scene, Set<DeviceScene> ds){
        boolean isExistName = false;
        DeviceScene ds1 = null;
        for (DeviceScene deviceScene : ds){
            // Only the first scene with a matching name is considered.
            if (deviceScene.getSceneName().equals(scene.getSceneName())){
                isExistName = true;
                ds1 = deviceScene;
                break;
            }
        }
        HHLog.writeMsg(SceneManager.class, 4, "SceneManager isExist " + isExistName);

        // True when no scene uses the name, or when the scene using it has the same ID (a scene
        // keeping its own name). False when another scene owns the name.
        boolean canAdd = true;
        if (isExistName){
            if (scene.getSceneID().equals(ds1.getSceneID())){
                canAdd = true;
                HHLog.writeMsg(SceneManager.class, 4, "scene.getSceneID() " + scene.getSceneID());
                HHLog.writeMsg(SceneManager.class, 4, "ds.getSceneID() " + ds1.getSceneID());
                HHLog.writeMsg(SceneManager.class, 4, "scene.getSceneID().equals(ds.getSceneID() " + canAdd);
            }else {
                canAdd = false;
            }
        }
        // Marks the list dirty even when the answer is false.
        _isDirty = true;
        return canAdd;
    }

    /**
     * Remove a scene
     */
    public void removeScene(DeviceScene aDeviceScene) {

        // Members are cleared before the scene leaves the set. Removal from the set depends on
        // DeviceScene equality.
        aDeviceScene.removeAll();
        _deviceScenes.remove(aDeviceScene);
        _isDirty = true;
    }

    /**
     * Remove a device from all device scenes
     * @param aDevice Device to remove from all groups
     */
    public void removeDeviceFromAllGroups(AylaDevice aDevice) {
        for (DeviceScene ds : _deviceScenes) {
            // Only scenes that actually contained the device are pushed and reported.
            if (ds.removeDevice(aDevice)) {
                ds.pushToServer();
                notifyGroupMembersChanged(ds);
            }
        }
    }

    /**
     * Save all changes, including the given scene and
     * the index of all scenes.
     */
    public void pushSceneList(DeviceScene ds, final int updateType){
        if (_isDirty) {
            // The scene itself is pushed before the index, whether or not the index push later
            // succeeds.
            ds.pushToServer();
            Map<String, String> map = new HashMap<String, String>();
            JSONArray array = new JSONArray();
            // The index holds only name, scenekey and iconPath per scene. Members are stored by
            // each scene's own pushToServer.
            for (DeviceScene d : _deviceScenes) {
                JSONObject object = new JSONObject();
                try {
                    object.put("name", d.getSceneName());
                    object.put("scenekey", d.getSceneID());
                    object.put("iconPath", d.getSceneIcon());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a put failed, the partial object is still added to the index.
                array.put(object);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(SCENEINDEX, array);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Nothing is sent if the wrapper object cannot be built.
                return;
            }
            // Now convert this to a JSON string
            String key = getSceneIndexKey();
            String value = jsonObject.toString();
            Log.d(LOG_TAG, "pushToServer: " + key + ":" + value);

            Response.Listener<AylaDatum> datumListener = new Response.Listener<AylaDatum>() {
                @Override
                public void onResponse(AylaDatum response) {
                    // The datum was pushed to the server - mark it as existing so we don't try to
                    // create a 2nd datum during future updates.
                    _datumExistsOnServer = true;
                    notifyUpdateSceneSuccess(updateType);

                }
            };

            ErrorListener errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    Log.e(LOG_TAG, "Failed to save the scene index: " + error);
                    notifyUpdateSceneFailed(updateType);
                }
            };

            // Creating when the datum already exists, or updating when it does not, would fail on
            // the server. The flag tracks the server state seen last.
            if (_datumExistsOnServer) {
                AMAPCore.sharedInstance().getSessionManager().updateDatum(key, value, datumListener, errorListener);
            } else {
                AMAPCore.sharedInstance().getSessionManager().createDatum(key, value, datumListener, errorListener);
            }
        }

    }

    private void pushDefaultSceneToServer(Set<DeviceScene> scenes) {
        Map<String, String> map = new HashMap<String, String>();
        JSONArray array = new JSONArray();
        for (DeviceScene d : scenes) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", d.getSceneName());
                object.put("scenekey", d.getSceneID());
                object.put("iconPath", d.getSceneIcon());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SCENEINDEX, array);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // Now convert this to a JSON string
        String key = getSceneIndexKey();
        String value = jsonObject.toString();
        Log.d(LOG_TAG, "pushToServer: " + key + ":" + value);

        Response.Listener<AylaDatum> datumListener = new Response.Listener<AylaDatum>() {
            @Override
            public void onResponse(AylaDatum response) {
            }
        };

        ErrorListener errorListener = new EmptyListener<AylaError>();
        // Only reached from the 404 path of createDefaultScene, so create rather than update is
        // used.
        AMAPCore.sharedInstance().getSessionManager().createDatum(key, value, datumListener, errorListener);

    }
    /**
     * Helper method to get the key that is used to index the scenes into the
     * Ayla datapoint key/value store
     */
    protected String getSceneIndexKey() {
        // One index per app, e.g. appId "myapp" gives the key "myapp-Scenes".
        return AMAPCore.sharedInstance().getSessionParameters().appId + "-Scenes";
    }

    /**
     * Helper method to convert the JSON scene index into a set of
     * DeviceScenes.
     */
    public Set<DeviceScene> deviceSceneSetFromJsonString(String json) {
        Log.e(LOG_TAG, "deviceSceneSetFromJsonString");
        Set<DeviceScene> groupsSet = new HashSet<DeviceScene>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // Expects {"sceneIndex":[{"name":...,"scenekey":...,"iconPath":...}, ...]}. A missing
            // key in any entry throws and empties the whole result.
            JSONArray jsonArray = jsonObject.getJSONArray(SCENEINDEX);
            for (int i=0; i<jsonArray.length(); i++){
                Log.e(LOG_TAG, "jsonArray");
                JSONObject object = (JSONObject) jsonArray.get(i);
                String name = object.getString("name");
                String scenekey = object.getString("scenekey");
                String iconPath = object.getString("iconPath");
                DeviceScene ds = new DeviceScene(name, iconPath, scenekey);
                // Members are fetched only for entries the set accepts, so an entry equal to an
                // earlier one is not fetched twice. No callback is given for the fetch.
                if (groupsSet.add(ds)) {
                    ds.fetchSceneMembers(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // In the error case, completely blow away the set
            groupsSet.clear();
        }

        return groupsSet;
    }

    protected void notifyFetchSceneSuccess(){
        // Callbacks run in set order, which is unspecified. A listener that adds or removes
        // listeners during the callback would break this iteration with
        // ConcurrentModificationException.
        for (UpdateDevcieNameListener dl : _updateDevciListeners){
            dl.fetchSceneSuccess();
        }
    }

    protected void notifySceneListChanged() {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.sceneListChanged();
        }
    }

    protected void notifyGroupMembersChanged(DeviceScene updateScene) {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.sceneMembersChanged(updateScene);
        }
    }

    protected void notifySaveSceneSuccess() {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.saveSceneSuccess();
        }
    }

    protected void notifyIsNotExistScenes() {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.isNotExistScenes();
        }
    }

    protected void notifyUpdateSceneSuccess(int updateType) {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.updateSceneSuccess(updateType);
        }
    }

    protected void notifyUpdateSceneFailed(int updateType) {
        for (SceneManagerListener dl : _sceneManagerListeners) {
            dl.updateSceneFailed(updateType);
        }
    }

    public void setDirty(boolean dirty) {
        this._isDirty = dirty;
    }
}
