/*
 * Checks whether a proposed name is already in use by trying three sources in order and stopping
 * at the first clash: the friendly names of registered devices, the names in the stored scene set,
 * then the server's name check for the current user's email when the vendor supports IR
 * controllers. The device check runs synchronously, while the scene and server checks are
 * asynchronous and the chain continues from their callbacks. Every outcome reaches the caller only
 * through the single listener slot, as existSameName with one of the EXIST_ codes, as
 * notExistName, or as networkError. A single shared instance holds that listener and the most
 * recently fetched scene set.
 */
package com.pelvelin.smarthome.fragments;

import android.util.Log;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDatum;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.NetworkError;
import com.mitenia.aylasdk.error.ServerError;
import com.pelvelin.OEMInfo;
import com.pelvelin.http.ApiException;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.SceneManager;

import io.reactivex.functions.Consumer;

import java.util.Set;

public class HHScenesAndDeviceNameHandler {

    /**
     * These three codes are passed as nameType to existSameName and tell which source already
     * holds the name: a device friendly name, a stored scene, or an IR controller name known to
     * the server.
     */
    public static final int EXIST_DEVICENAME = 100;
    public static final int EXIST_SCENENAME = 101;
    public static final int EXIST_IRDEVIENAME = 102;

    /**
     * One listener slot is shared by every check, and the latest addListener or startCheckName
     * call replaces it, so results from an earlier check still running go to whichever listener is
     * set when they arrive.
     */
    private INameHandlerListeners mINameHandlerListener;
    SceneManager sceneManager;
    /**
     * Holds the scene set parsed by the latest successful scene fetch; it is replaced on each
     * check and is null when parsing returned null.
     */
    public Set<DeviceScene> mDeviceScenes;

    private static HHScenesAndDeviceNameHandler __sharedInstance;

    private HHScenesAndDeviceNameHandler(){}

    /**
     * Creates the instance on first call and returns the same object afterwards, so every caller
     * shares its listener and scene state.
     */
    public static HHScenesAndDeviceNameHandler sharedInstance() {
        if (__sharedInstance == null) {
            __sharedInstance = new HHScenesAndDeviceNameHandler();
        }

        return __sharedInstance;
    }

    public void addListener(INameHandlerListeners listener){
        mINameHandlerListener = listener;
    }

    /**
     * Empties the listener slot, after which the notify methods drop any results that still
     * arrive.
     */
    public void removeListener(INameHandlerListeners listener){
        mINameHandlerListener = null;
    }

    /**
     * Compares the given MAC exactly, case included, against every device the device manager
     * currently lists; unlike the name check, no lowercasing is done.
     */
    public boolean isExistRegDevice(String mac){
        for (AylaDevice device: AMAPCore.sharedInstance().getDeviceManager().getDevices()){
            if (device.getMac().equals(mac)){
                return true;
            }
        }

        return false;
    }

    /**
     * The listener is stored first because every outcome of the chain, including ones from later
     * callbacks, is delivered through it; the chain then starts with the local device names.
     */
    public void startCheckName(String name, INameHandlerListeners listener){
        mINameHandlerListener = listener;

        isExistDeviceName(name);
    }

    private void isExistDeviceName(String name){
        boolean bNameExist = false;
        for (AylaDevice device : AMAPCore.sharedInstance().getDeviceManager().getDevices()){
            // The comparison ignores case, so a new name "Lamp" clashes with an existing "lamp";
            // the loop stops at the first match.
            if ((device.getFriendlyName().toLowerCase()).equals(name.toLowerCase())){
                bNameExist = true;

                break;
            }
        }

        if (bNameExist){
            existSameName(name, EXIST_DEVICENAME);
        }else{
            isExistSceneName(name);
        }
    }

    /**
     * Fetches the stored scenes asynchronously; the result is acted on only inside the two
     * listeners below, which either report a scene clash, move on to the IR controller check or
     * report an error.
     */
    private boolean isExistSceneName(final String name){

        sceneManager = PelvelinApplicationHandler.getInstance().getSceneManager();
        Response.Listener <AylaDatum> sucessLisetener = new Response.Listener<AylaDatum>() {
            @Override
            public void onResponse(AylaDatum aylaDatum) {
                boolean bnameExist = false;
                String value = aylaDatum.getValue();

                mDeviceScenes = sceneManager.deviceSceneSetFromJsonString(value);
                // A null or empty scene set cannot contain the name, so the chain goes straight on
                // to the IR controller check.
                if(mDeviceScenes == null){
                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "deviceScenes is null ");
                    isExistIRControllerName(name);
                    return ;
                } else {
                    int count = mDeviceScenes.size();
                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "deviceScenes size "+count);
                    if(mDeviceScenes.size() == 0){
                        isExistIRControllerName(name);
                        return;
                    }else {
                        int count1 = mDeviceScenes.size();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "again deviceScenes size "+count1);
                        bnameExist = sceneManager.isExsitScene(name, mDeviceScenes);
                    }
                }

                // Only a matching scene stops the chain here; otherwise the name still has to pass
                // the IR controller check.
                if(bnameExist == true){
                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "sceneManager.isExsitScene(name, deviceScenes) "+bnameExist);
                    existSameName(name, EXIST_SCENENAME);
                }else {
                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "start add Scene");
                    isExistIRControllerName(name);
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                if(aylaError instanceof ServerError){
                    ServerError error = (ServerError) aylaError;
                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.INFO, "ServerError "+error.getServerResponseCode());
                    // A 404 is treated like having no scenes and the chain continues. Other server
                    // codes are reported as a network error.
                    if(error.getServerResponseCode() == 404){
                        isExistIRControllerName(name);
                    }else{
                        notifyNetworkError(aylaError.getMessage());
                    }
                }else {
                    // Any error that is not a ServerError, such as a NetworkError, ends the chain
                    // with its message passed to networkError.
                    String msg = aylaError.getMessage();
                    notifyNetworkError(msg);
                }
            }
        };

        sceneManager.fetchDeviceScenesForUpdate(sucessLisetener, errorListener);
        return false;
    }

    private void isExistIRControllerName(final String name){
        // When the vendor does not support IR controllers the server is not asked, and the name is
        // reported free at once.
        if(OEMInfo.vendorSupportDeviceType(OEMInfo.HHDeviceType.IrController)) {
            HHApiClient.getInstance().checkName(AMAPCore.sharedInstance().getCurrentUser().getEmail(),
                    name)
                    .subscribe(new Consumer<HttpResultBase>() {
                        @Override
                        public void accept(HttpResultBase httpResultBase) throws Exception {
                            // A successful checkName response is the last test in the chain, so
                            // the name counts as free everywhere.
                            notifyNotExistName(name);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ApiException apiException = (ApiException)throwable;
                            throwable.printStackTrace();
                            // Error code 601 from the server is taken to mean the IR controller
                            // name is taken; any other failure is reported through networkError
                            // with the throwable's message.
                            if(apiException.getErrorCode() == 601){
                                existSameName(name, EXIST_IRDEVIENAME);
                            }else{
                                String msg = throwable.getMessage();
                                notifyNetworkError(msg);
                            }
                        }
                    });
        }else{
            notifyNotExistName(name);
        }
    }

    /**
     * If no listener is set when the chain reaches these notify methods, the result is dropped.
     */
    protected void notifyNotExistName(String name) {
        // The field is read once into a local so that the null check and the call use the same
        // reference.
        INameHandlerListeners listener = mINameHandlerListener;
        if (listener != null) {
            listener.notExistName(name);
        }
    }

    protected void existSameName(String name, int nameType) {
        INameHandlerListeners listener = mINameHandlerListener;
        if (listener != null) {
            listener.existSameName(name, nameType);
        }
    }

    protected void notifyNetworkError(String errorMsg) {
        INameHandlerListeners listener = mINameHandlerListener;
        if (listener != null) {
            listener.networkError(errorMsg);
        }
    }

    /**
     * Each path through the chain ends in one of these three calls, and the call is made only if a
     * listener is set at that moment.
     */
    public interface INameHandlerListeners{
        void notExistName(String name);
        void existSameName(String name, int existType);
        void networkError(String reason);
    }
}
