/*
 * Shows the user's scenes in a grid with swipe refresh, an empty-state text and navigation to add
 * or edit a scene, and runs a scene when it is tapped. Scene lists come from the scene manager:
 * fetchDeviceScenes registers this fragment as its listener, and sceneListChanged posts to
 * handler, which refills the shared scenes list and switches between the list and the empty view.
 * Running a scene puts one status entry into mExceDeviceList, then walks the scene's appliances
 * one at a time, starting on a background thread and waiting for each device's datapoint to
 * complete before moving to the next. Offline, missing or blocked devices add failure text; at the
 * end the entry shows success or failure for one second and is then cleared, which allows the next
 * run.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.SceneExceInfo;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.adapters.HHSceneListAdapter;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.pelvelin.smarthome.scenessdk.SceneManager;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HHScenesFragment extends HHAppFragment implements SceneManager.SceneManagerListener,
        View.OnClickListener {

    public final static String LOG_TAG = "ScenesFragment";

    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected SwipeRefreshLayout phscene_layout_srl;
    /**
     * This list is shared by reference with the adapter, and updateDeviceList refills it in place
     * through the scene manager, so it must not be swapped for a new list.
     */
    private List<DeviceScene> scenes;
    // Adapter for the scene list
    protected HHSceneListAdapter _adapter;
    protected TextView _emptyView;
    /**
     * While true, tapping a scene opens the editor instead of running it; onResume switches it
     * off.
     */
    public boolean isEditMode = false;
    /**
     * Set when the add screen is pushed, so that onResume knows to refetch the scenes on return.
     */
    public boolean isAdd = false;

    protected TextView ascene_excetv;

    private View mView;

    /**
     * Has the same value as the case 3 branch of handler, which calls updateExceFinished.
     */
    private static final int S_UPDATEEXCEFINISHED = 3;

    /**
     * Holds at most one entry, because an entry is added only when the list is empty and the whole
     * list is cleared by updateExceFinished. The entry's status is 0 while the scene runs, 1 on
     * success and 2 on failure. The adapter reads it, and a non-empty list blocks new runs.
     */
    private List<SceneExceInfo> mExceDeviceList;

    public static HHScenesFragment newInstance() {
        return new HHScenesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(LOG_TAG, "onCreate");

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        mView = inflater.inflate(R.layout.hh_fragment_scenes, container, false);
        initView(mView);

        // Message 0 makes handler call fetchDeviceScenes for the first load; the answer comes back
        // through sceneListChanged or isNotExistScenes.
        handler.sendEmptyMessage(0);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v(LOG_TAG, "onResume");

        updateActionBarInfo(HHMainActivity.getInstance(), R.string.scenes_text_title);

        // Coming back from the edit or add screen may mean the stored scenes changed, so a refetch
        // is queued, and edit mode is left in the same step.
        boolean isNeedUpdate = (isEditMode || isAdd) ? true : false;
        if(isEditMode){
            setEditMode(false);
        }
        if(isAdd){
            isAdd = false;
        }

        if(isNeedUpdate) handler.sendEmptyMessage(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.v(LOG_TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.v(LOG_TAG, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v(LOG_TAG, "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_TAG, "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v(LOG_TAG, "onPause");
    }

    private void initView(View view){
        isEditMode = false;
        phscene_layout_srl = view.findViewById(R.id.phscene_layout_srl);
        _recyclerView = view.findViewById(R.id.recycler_view);
        ascene_excetv = view.findViewById(R.id.ascene_excetv);

        // Set the layout manager for the RecyclerView; we're using a GridLayout to display our
        // scenes
        int gridWidth = getResources().getInteger(R.integer.grid_width);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridWidth);
        // Every item takes one span, so each row holds grid_width scenes; with 3 columns, 7 scenes
        // fill rows of 3, 3 and 1.
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup(){
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
        });
        _layoutManager = layoutManager;
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);
        // The list starts hidden with the empty text showing until updateDeviceList finds at least
        // one scene.
        _recyclerView.setVisibility(View.GONE);

        _emptyView = view.findViewById(R.id.empty);
        _emptyView.setText(R.string.scenes_text_sceneEmpty);
        _emptyView.setVisibility(View.VISIBLE);

        mExceDeviceList = new ArrayList<SceneExceInfo>();

        // Create the adapter that displays the scene list
        scenes = new ArrayList<DeviceScene>();
        // The adapter gets the same scenes and run-status lists used here, so changes to them
        // appear after notifyDataSetChanged.
        _adapter = new HHSceneListAdapter(scenes, mExceDeviceList);
        _adapter.setItemOnClickListener(myItemOnClickListener);
        _adapter.setOnEditListener(onEditListener);
        _recyclerView.setAdapter(_adapter);

        ascene_excetv.setText("");

        ImageButton add_button = view.findViewById(R.id.add_button);
        add_button.setOnClickListener(this);

        phscene_layout_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDeviceScenes();
            }
        });

        phscene_layout_srl.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scenes, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_edit_scene){
            // The item's title holds the state: when it equals the App_BTN_Edit string, edit mode
            // is switched on and the title becomes the App_BTN_save string; any other title
            // switches back.
            if(item.getTitle().equals(getString(R.string.App_BTN_Edit))){
                item.setTitle(R.string.App_BTN_save);
                setEditMode(true);
            }else {
                item.setTitle(R.string.App_BTN_Edit);
                setEditMode(false);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs on the looper of the thread that created the fragment: what 0 fetches scenes, 1
     * refreshes the list and 3 clears the run status, after which the message goes to the default
     * dispatch as well.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 0:
                    fetchDeviceScenes();
                    break;
                case 1:
                    updateDeviceList();
                    break;
                case 3:
                    updateExceFinished();
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Used only to post plain or delayed runnables; the override just forwards to the default
     * dispatch.
     */
    Handler exceFinishHandle = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    @Override
    public void isNotExistScenes() {
        // When no scenes exist remotely only the refresh spinner is stopped, and the current list
        // stays as it is.
        phscene_layout_srl.setRefreshing(false);
    }

    @Override
    public void saveSceneSuccess() {

    }

    @Override
    public void sceneListChanged() {
        Log.v(LOG_TAG, "sceneListChanged");
        // The refresh is posted to handler instead of done here, so the view work runs on
        // handler's looper whatever thread this callback comes from.
        handler.sendEmptyMessage(1);
    }

    private void updateDeviceList() {
        // A posted refresh can arrive after the fragment is detached, when its views and resources
        // must not be touched.
        if(isAdded() == false) {
            return;
        }

        // updateScenes refills the shared scenes list in place; the adapter is notified only
        // afterwards so it reads the new contents.
        PelvelinApplicationHandler.getInstance().getSceneManager().updateScenes(scenes);

        _adapter.notifyDataSetChanged();

        if(scenes.size() == 0){
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setVisibility(View.VISIBLE);
        }else {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }

        phscene_layout_srl.setRefreshing(false);
    }

    protected void fetchDeviceScenes(){
        PelvelinApplicationHandler.getInstance().getSceneManager().fetchDeviceScenes(this);
    }

    @Override
    public void sceneMembersChanged(DeviceScene scene) {

    }

    @Override
    public void updateSceneSuccess(int dScene) {

    }

    @Override
    public void updateSceneFailed(int dScene) {
    }

    public void setEditMode(boolean edit) {
        isEditMode = edit;
        // The adapter keeps its own edit flag for drawing, so it has to be told and redrawn
        // whenever the mode changes.
        _adapter.setEditMode(edit);
        _adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_button) {
            isAdd = true;
            HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null, false));
        }
    }

    HHSceneListAdapter.OnEditListener onEditListener = new HHSceneListAdapter.OnEditListener() {
        @Override
        public void onItemClick(DeviceScene scene) {
            HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(scene, true));
        }
    };

    HHSceneListAdapter.MyItemOnClickListener myItemOnClickListener = new HHSceneListAdapter.MyItemOnClickListener() {
        @Override
        public void onItemOnClick(View v, int position) {
        // The adapter position indexes the shared scenes list directly.
        DeviceScene mCurDeviceScene = scenes.get(position);
        if(isEditMode){
            gotoEditUI(mCurDeviceScene);
        }else{
            // Taps are ignored while this scene is still being fetched or while any scene run is
            // in progress, that is, while mExceDeviceList is not empty.
            if(mCurDeviceScene.isFetching()){
                Log.v(LOG_TAG, "mCurDeviceScene.isFetching()" + mCurDeviceScene.isFetching());
                return;
            }

            if(mExceDeviceList.size() != 0){
                return;
            }

            if(mCurDeviceScene.get_sAppliances() == null || mCurDeviceScene.get_sAppliances().size() == 0){
                Toast.makeText(getContext(), R.string.scenes_text_sceneNoDevice, Toast.LENGTH_SHORT).show();
                return;
            }

            // Counts the appliances whose DSN matches no known device; if all of them are missing,
            // for example 2 of 2, nothing could run, so the user is told the scene has no device.
            int count = mCurDeviceScene.get_sAppliances().size();
            int invalidApp = 0;
            AMAPCore core = AMAPCore.sharedInstance();
            for (DeviceSceneAppliances app : mCurDeviceScene.get_sAppliances()){
                if(core.getDeviceManager().deviceWithDSN(app.getmDSDNS()) == null){
                    invalidApp ++;
                }
            }

            if(count == invalidApp){
                Toast.makeText(getContext(), R.string.scenes_text_sceneNoDevice, Toast.LENGTH_SHORT).show();
                return;
            }

            String sceneID = mCurDeviceScene.getSceneID();
            // Marks the run as started with status 0, so the adapter can show it and further taps
            // stay blocked until updateExceFinished clears the list.
            SceneExceInfo exceInfo = new SceneExceInfo();
            exceInfo.setmSModuleID(sceneID);
            exceInfo.setmExceStatus(0);
            mExceDeviceList.add(exceInfo);
            HHScenesFragment.this.mCurDeviceScene = mCurDeviceScene;
            _adapter.notifyDataSetChanged();
            ascene_excetv.setText("");

            // The run starts on a background executor and later steps continue from datapoint
            // callbacks, so view updates during a run go through runOnUiThread or
            // exceFinishHandle.
            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    startExceScene();
                }
            });
        }

        }
    };

    private void gotoEditUI(DeviceScene scene){
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(scene, true));
    }

    protected void onAddScene(){
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null, false));
    }

//###############################Scene execute################################################
    private DeviceScene mCurDeviceScene;
    /**
     * Iterates over the running scene's appliances; it is created in startExceScene and advanced
     * only by fetchNextDeviceSceneAppliances.
     */
    Iterator<DeviceSceneAppliances> applianceIterator;
    /**
     * Advances the position counter together with the iterator; for a scene with 2 appliances,
     * successive calls return the first, then the second, then null, which ends the run.
     */
    private DeviceSceneAppliances fetchNextDeviceSceneAppliances() {

        if(++mCurrExcePostion >= mCurDeviceScene.get_sAppliances().size()){
            return null;
        }

        if(mCurDeviceScene.get_sAppliances().size() == 0){
            return null;
        }

        return applianceIterator.next();
    }

    /**
     * Collects one failure line per failed appliance during a run, for display in ascene_excetv.
     */
    String showTV = "";
    boolean isExceFailed = false;

    /**
     * Index of the appliance being run; -1 means none has been fetched yet.
     */
    private int mCurrExcePostion = -1;
    /**
     * Resets all per-run state before the first step; exceSceneHandler depends on the fresh
     * iterator and on the position starting at -1.
     */
    private void startExceScene(){
        isExceFailed = false;
        mCurrExcePostion = -1;
        showTV = "";
        failure = getContext().getString(R.string.scenes_MSG_executeFailure);
        applianceIterator = mCurDeviceScene.get_sAppliances().iterator();
        exceSceneHandler();
    }

    /**
     * The failure suffix is loaded from resources here, at run start, while a context is
     * available.
     */
    String failure = "";
    /**
     * The device handled by the latest step, read by the datapoint callback to name the device in
     * a failure line.
     */
    private AylaDevice mCurExceDevice;
    /**
     * Handles one appliance per call and moves to the next by calling itself, either directly for
     * missing or failed devices or from actionClicked's completion callback after a datapoint is
     * sent.
     */
    private void exceSceneHandler(){
        try {
            DeviceSceneAppliances sAppliances = null;

            Log.v(LOG_TAG, "exce fetchNextDeviceSceneAppliances");
            sAppliances = fetchNextDeviceSceneAppliances();
            if (sAppliances == null) {
                Log.v(LOG_TAG, "exce end");
                // The list has ended: the status entry becomes 2 if any appliance failed and 1
                // otherwise, and the adapter is redrawn on the UI thread so the result shows.
                boolean bFailed = isExceFailed;

                if(mExceDeviceList.size() >0){
                    if(bFailed) {
                        Log.v(LOG_TAG, "exce end SEXCEFAILED");
                        mExceDeviceList.get(0).setmExceStatus(2);
                    }else {
                        Log.v(LOG_TAG, "exce end SEXCESUCESS");
                        mExceDeviceList.get(0).setmExceStatus(1);
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(LOG_TAG, "_adapter update1");
                        _adapter.notifyDataSetChanged();
                    }
                });

                // After 1000 ms updateExceFinished clears the status and the text, which lets a
                // new run start.
                exceFinishHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateExceFinished();
                    }
                },1000);

            } else {
                Log.v(LOG_TAG, "exce start");
                AMAPCore core = AMAPCore.sharedInstance();
                if(core !=null && core.getDeviceManager() != null){
                    String DSN = sAppliances.getmDSDNS();
                    AylaDevice device = core.getDeviceManager().deviceWithDSN(DSN);
                    mCurExceDevice = device;
                    // A DSN with no matching device marks the run as failed but adds no text line,
                    // and the run moves straight on.
                    if(device == null){
                        isExceFailed = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        exceSceneHandler();
                    }else {
                        ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);
                        String  aKey = viewModel.getObservablePropertyName();

                        // Only the appliance's first action is used: "turnOff" sends 0 and any
                        // other action sends 1 to the view model's observable property.
                        String actionTitle = sAppliances.getmDSAcitons().iterator().next();
                        int value = actionTitle.equals("turnOff") ? 0 : 1;
                        // An offline device is sent nothing and is recorded as a failure.
                        if(device.getConnectionStatus() == AylaDevice.ConnectionStatus.Offline){
                            exceFailedHandler(value, device);
                        }else {

                            // For the two humidifier types, a "water" property value of 1 makes
                            // the appliance count as failed without sending the action; a missing
                            // property or a null value leaves the value at 0, and the action is
                            // sent.
                            if(OEMInfo.deviceTypeFromOEMMode(device.getOemModel()) == OEMInfo.HHDeviceType.Humidifier
                                    || OEMInfo.deviceTypeFromOEMMode(device.getOemModel()) == OEMInfo.HHDeviceType.Humidifier023){
                                List<AylaProperty> properties = device.getProperties();
                                int watterValue = 0;
                                for (AylaProperty temProperty: properties){
                                    if(temProperty.getName().equals("water")){
                                        if(temProperty.getValue() != null)
                                            watterValue = (Integer)temProperty.getValue();
                                        break;
                                    }
                                }
                                if(watterValue == 1){
                                    exceFailedHandler(value, device);
                                }else
                                    actionClicked(viewModel, aKey, value);
                            }else
                                actionClicked(viewModel, aKey, value);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception ends the run early; updateExceFinished is posted so the status entry
            // is cleared and new runs are not blocked.
            e.printStackTrace();
            exceFinishHandle.post(new Runnable() {
                @Override
                public void run() {
                    updateExceFinished();
                }
            });
        }

    }

    private void exceFailedHandler(int value, AylaDevice device){
        // Adds a line such as a newline, the device's friendly name, the off or on text and then
        // "--" with the failure text; these lines build up over the whole run.
        String action = value == 0 ? getString(R.string.schedule_text_actionOFF) : getString(R.string.schedule_text_actionON);
        showTV  += "\n" + device.getFriendlyName() + "  " + action + "  ";
        showTV  += "--"+ failure;
        isExceFailed = true;
        // Copies of the shared fields are captured so the UI runnable shows the text as it stood
        // at this failure.
        final boolean isExceFialedForUITips = isExceFailed;
        final  String showUITips = showTV;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isExceFialedForUITips)
                    ascene_excetv.setText(showUITips);
            }
        });
        exceSceneHandler();
    }

    private void actionClicked(final ViewModel viewModel, String propertyName, final int propertyValue) {
        Log.v(LOG_TAG, "Ready exce action");
        // The next appliance starts only after this datapoint completes, so actions go out one at
        // a time in list order. An error here is logged and recorded as a failure.
        viewModel.setDatapoint(propertyName, propertyValue,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                        Log.v(LOG_TAG, "exce complete");
                        if(error != null){
                            Log.v(LOG_TAG, error.getMessage() + " ");
                            // mCurExceDevice still refers to the device whose datapoint just
                            // completed, because the next step starts only from this callback.
                            exceFailedHandler(propertyValue, mCurExceDevice);
                        }else {
                            exceSceneHandler();
                        }
                    }
                });
    }

    /**
     * Clears the run text and the status entry, which enables taps again; it touches views, so the
     * calls in this file reach it through a Handler.
     */
    private void updateExceFinished(){
        ascene_excetv.setText("");
        mExceDeviceList.clear();
        Log.v(LOG_TAG, "_adapter update2");
        _adapter.notifyDataSetChanged();
    }
}
