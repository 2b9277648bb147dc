/*
 * Shows three lists on one screen: device scenes in a grid, batch actions in an expandable list
 * with their device actions as children, and automations in a plain list. Tapping a scene runs it
 * by writing an on or off value to each of its devices in turn. A swipe, or message 0 on handler,
 * calls fetchSmartData, which starts the three fetches together. Each fetch finishes on its own in
 * its callbacks and switches only its own section's fetching overlay, empty text and list. A scene
 * run puts one SceneExceInfo into mExceDeviceList as a lock and status marker, then walks the
 * scene's appliances through the shared iterator and position counter, one appliance per
 * setDatapoint callback or failed check, until none remain. The automation fetch chains batch
 * actions, then geofences and beacons when some automation uses them, and fills the uuid sets that
 * AutomationListAdapter reads to decide its warning icons.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.SceneExceInfo;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.agilelink.framework.automation.Automation;
import com.mitenia.agilelink.framework.automation.AutomationManager;
import com.mitenia.agilelink.framework.batch.BatchAction;
import com.mitenia.agilelink.framework.batch.BatchManager;
import com.mitenia.agilelink.framework.beacon.AMAPBeacon;
import com.mitenia.agilelink.framework.beacon.AMAPBeaconManager;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.agilelink.framework.geofence.GeofenceLocation;
import com.mitenia.agilelink.framework.geofence.LocationManager;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.ServerError;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.adapters.HHSceneListAdapter;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.pelvelin.smarthome.scenessdk.SceneManager;
import com.pelvelin.smarthome.smart.action.HHEditActionsFragment;
import com.pelvelin.smarthome.smart.automation.HHEditAutomationFragment;
import com.pelvelin.smarthome.smart.batch.HHDeviceActionsFragment;
import com.sunvalley.sunhome.R;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BleNotAvailableException;

/**
 * Shows the device scenes, the batch actions and the automations, and runs a scene
 * when it is tapped.
 */

public class HHScenesSmartOldFragment extends HHAppFragment
        implements SceneManager.SceneManagerListener, View.OnClickListener {
    public static final String LOG_TAG = "ScenesFragment";
    /**
     * Message code that makes handler call updateExceFinished. Codes 0 (fetch everything) and 1
     * (redraw the scene grid) are plain literals handled in the same switch.
     */
    private static final int S_UPDATEEXCEFINISHED = 3;

    /**
     * Shows the failure lines collected in showTV during a scene run. It is emptied when a run
     * starts and again when updateExceFinished ends it.
     */
    protected TextView ascene_excetv;

    /**
     * True while the grid is in edit mode, in which a tapped scene opens its edit screen instead
     * of running. onResume turns it off and refetches, so changes made in the edit screen show on
     * return.
     */
    public boolean isEditMode = false;

    /**
     * Backing list of _adapter, created once per view in initView and only changed in place
     * afterwards. updateDeviceList hands this same object to the scene manager, so assigning a new
     * list here would leave the adapter on the old one.
     */
    protected List<DeviceScene> scenes;
    protected HHSceneListAdapter _adapter;

    protected TextView _emptyView;

    protected SwipeRefreshLayout phscene_layout_srl;


    protected RecyclerView.LayoutManager _layoutManager;

    /**
     * Creates the fragment without arguments, so fetchAutomationsData takes the server-fetch
     * branch rather than reading a passed automation list.
     */
    public static HHScenesSmartOldFragment newInstance() {
        HHScenesSmartOldFragment fragment = new HHScenesSmartOldFragment();
        return fragment;
    }

    protected RecyclerView _recyclerView;

    protected RelativeLayout sm_scene_rl;

    /**
     * Fetching overlays for the scene and batch action sections. The scene one is hidden by
     * updateDeviceList or isNotExistScenes, the batch one by actionDismissWaitDialog.
     */
    protected RelativeLayout sc_feteching_rl;
    protected RelativeLayout sm_action_rl;
    protected RelativeLayout sm_action_feteching_rl;

    protected TextView automations_empty;

    protected TextView action_sc_emptyTv;
    protected RecyclerView action_sc_rv;

    /**
     * Automation section views. fetchAutomations shows its overlay, and
     * animationsDismissWaitDialog or the geofence error paths hide it again.
     */
    protected RelativeLayout sm_animation_rl;
    protected RelativeLayout sm_animation_feteching_rl;
    protected TextView animation_sc_emptyTv;
    protected RecyclerView animation_sc_rv;


    /**
     * Three-choice picker whose selection is handled by selectHandlerListener. It is created in
     * onCreateView for each new view.
     */
    private HHScenesSmartTipsDialog mTipsDialog;

    /**
     * Scene being run. It is set by a tap in normal mode and read from the executor thread and the
     * datapoint callbacks for the whole run.
     */
    private DeviceScene mCurDeviceScene;
    /**
     * Holds at most one SceneExceInfo, because a tap adds one only while the list is empty. While
     * non-empty it blocks new runs. Its first entry's status is 0 at start and becomes 2 if any
     * step failed or 1 otherwise.
     */
    private List<SceneExceInfo> mExceDeviceList;


    /**
     * Location-settings dialog, built once by getAlertDialog and then reused, so repeated checks
     * show the same dialog instead of stacking new ones.
     */
    private AlertDialog _alertDialog;
    private ListView _listViewAutomations;
    private ExpandableListView _expandableListView;

    /**
     * Automations last fetched or passed in the arguments. They fill the automation adapter, and
     * their trigger types decide whether geofences and beacons are fetched.
     */
    private ArrayList<Automation>_automationsList;
    private AutomationListAdapter _automationsAdapter;


    /**
     * Batch actions from the latest fetchBatchAction response. This list object is passed to the
     * BatchActionAdapter that doFillData builds.
     */
    private ArrayList<BatchAction> _batchActionList;
    private HHScenesSmartOldFragment.BatchActionAdapter mBatchActionAdapter;

    /**
     * The two sets below are cleared when fetchObjects starts a new fetch. The map from uuid to
     * Action is only added to and never cleared. It is filled by fetchBatchAction and
     * read by the batch action rows.
     */
    private final HashMap<String, Action> _deviceActionMap = new HashMap<>();
    private final HashSet<String> _triggerUUIDSet = new HashSet<>();
    private final HashSet<String> _batchUUIDSet = new HashSet<>();

    /**
     * Iterator over mCurDeviceScene's appliances. startExceScene creates it, and
     * fetchNextDeviceSceneAppliances advances it one appliance per step in step with
     * mCurrExcePostion.
     */
    Iterator<DeviceSceneAppliances> it;

    private View mView;

    /**
     * Set before an add screen is pushed, so that the next onResume refetches and the new item
     * appears.
     */
    public boolean isAdd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "onCreate");
        // Without this flag onCreateOptionsMenu would not be called and the edit/save item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        mView = inflater.inflate(R.layout.hh_fragment_smartscenes, container, false);
        initView(mView);
        // First load of all three sections. On the first onResume neither isEditMode nor isAdd is
        // set, so this message is the only fetch for a newly created view.
        handler.sendEmptyMessage(0);

        mTipsDialog = HHScenesSmartTipsDialog.newInstance();
        mTipsDialog.setSelectHandlerListener(selectHandlerListener);

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.scenes_text_title);

        // A plain resume keeps the current lists. A refetch happens only when returning from edit
        // mode or from an add screen.
        boolean isNeedRefresh = true;
        if (isEditMode == true || isAdd == true) {
            isNeedRefresh = true;
        } else {
            isNeedRefresh = false;
        }

        if (isEditMode == true) {
            setEditMode(false);
        }
        if (isAdd == true) {
            isAdd = false;
        }
        if (isNeedRefresh == true) {
            handler.sendEmptyMessage(0);
        }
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

    private void initView(View view) {

        // A new view always starts outside edit mode, matching the new adapter built below.
        isEditMode = false;

        phscene_layout_srl = (SwipeRefreshLayout) view.findViewById(R.id.phscene_layout_srl);
        sm_scene_rl = (RelativeLayout) view.findViewById(R.id.sm_scene_rl);

        _recyclerView = (RecyclerView) sm_scene_rl.findViewById(R.id.sc_rv);
        ascene_excetv = (TextView) view.findViewById(R.id.ascene_excetv);

        // RecyclerView settings
        int gridWidth = getResources().getInteger(R.integer.grid_width);

        // Every item spans one column, so a row holds grid_width scenes. With a width of 3, for
        // example, scenes 0 to 2 fill the first row and scene 3 starts the second.
        _layoutManager = new GridLayoutManager(getActivity(), gridWidth);
        ((GridLayoutManager)_layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });

        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);
        // The grid starts hidden with the empty text showing until updateDeviceList decides from
        // the scene count.
        _recyclerView.setVisibility(View.GONE);

        _emptyView = (TextView) view.findViewById(R.id.sc_emptyTv);
        _emptyView.setText(R.string.scenes_text_sceneEmpty);

        _emptyView.setVisibility(View.VISIBLE);

        mExceDeviceList = new ArrayList<>();

        scenes = new ArrayList<>();
        // Both lists are handed to the adapter once here. Afterwards they are only changed in
        // place, never reassigned, and the changes show after notifyDataSetChanged.
        _adapter = new HHSceneListAdapter(scenes, mExceDeviceList);
        _adapter.setItemOnClickListener(myItemOnClickListener);
        _adapter.setOnEditListener(onEditListener);
        _recyclerView.setAdapter(_adapter);
        ascene_excetv.setText("");

        ((ImageButton) view.findViewById(R.id.add_button)).setOnClickListener(this);

        // Pulling down reloads all three sections, not only the scenes, but only the scene result
        // stops the spinner.
        phscene_layout_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                fetchSmartData();
            }
        });
        phscene_layout_srl.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        //设备场景系统
        sc_feteching_rl = (RelativeLayout) view.findViewById(R.id.sm_feteching_rl);

        //批量操作系统 start
        sm_action_rl = (RelativeLayout) view.findViewById(R.id.sm_action_rl);
        sm_action_feteching_rl = (RelativeLayout) view.findViewById(R.id.sm_action_feteching_rl);

        action_sc_emptyTv = (TextView) sm_action_rl.findViewById(R.id.sc_emptyTv);
        //批量操作系统 end
        _expandableListView = (ExpandableListView) sm_action_rl.findViewById(R.id.listViewBatches);
        // As the empty view of the expandable list, this text is switched by the list whenever an
        // adapter is set.
        _expandableListView.setEmptyView(action_sc_emptyTv);

        sm_animation_rl = (RelativeLayout) view.findViewById(R.id.sm_animation_rl);
        sm_animation_feteching_rl = (RelativeLayout) view.findViewById(R.id.sm_animation_feteching_rl);

        _listViewAutomations = (ListView) view.findViewById(R.id.listViewAutomations);
        automations_empty = (TextView) view.findViewById(R.id.automations_empty);

        View emAutoView = view.findViewById(R.id.automations_empty);
        _listViewAutomations.setEmptyView(emAutoView);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scenes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit_scene:
                // The item's current title holds the toggle state. The Edit title means edit mode
                // is off, so tapping switches the title to Save and turns edit mode on, and the
                // reverse.
                if (item.getTitle().equals(getString(R.string.App_BTN_Edit))) {
                    item.setTitle(R.string.App_BTN_save);
                    setEditMode(true);
                } else {
                    item.setTitle(R.string.App_BTN_Edit);
                    setEditMode(false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Built with the looper of the thread that constructed the fragment. onCreateView, onResume
     * and sceneListChanged post codes here, so fetches and grid updates run on that thread
     * whatever thread the request comes from. Codes other than 0, 1 and 3 are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int what = msg.what;
            switch (what) {

                case S_UPDATEEXCEFINISHED:
                    updateExceFinished();
                    break;
                case 1:
                    updateDeviceList();
                    break;
                case 0:
                    fetchSmartData();
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Used to post updateExceFinished, after a delay or right away, from the scene run. This moves
     * the clearing onto this handler's looper instead of the executor thread.
     */
    Handler exceFinishHandle = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    private void updateDeviceList() {
        // A scene callback can arrive after the fragment has left its activity. The view work
        // below is skipped in that case.
        if (isAdded() == false) {
            return;
        }
        sc_feteching_rl.setVisibility(View.GONE);

        // Passes the adapter's own list, so whatever the manager writes into it shows after the
        // notify below.
        PelvelinApplicationHandler.getInstance().getSceneManager().updateScenes(scenes);

        _adapter.notifyDataSetChanged();

        // With no scenes the grid is hidden and the empty text shown; otherwise the reverse.
        if (scenes.size() == 0) {
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }

        // Of the three fetches started by a swipe, only the scene fetch stops the swipe indicator,
        // here or in isNotExistScenes.
        phscene_layout_srl.setRefreshing(false);
    }


    /**
     * The three fetches run in parallel and may finish in any order. Each one touches only its own
     * section's views and fields, so their order does not matter.
     */
    protected void fetchSmartData() {
        fetchDeviceScenes();
        fetchBatchAction();
        fetchAutomationsData();
    }

    ////////////////////////////////////////////////////KEY SCENES/////////////////////////////////

    // Refresh the list of key scenes
    protected void fetchDeviceScenes() {
        // INVISIBLE keeps the grid's space on screen while the overlay shows.
        _emptyView.setVisibility(View.INVISIBLE);
        sc_feteching_rl.setVisibility(View.VISIBLE);
        _recyclerView.setVisibility(View.INVISIBLE);

        // This fragment is the listener, so results arrive through sceneListChanged or
        // isNotExistScenes.
        PelvelinApplicationHandler.getInstance().getSceneManager().fetchDeviceScenes(this);
    }

    ////////////////////////////////////////////////////KEY ACTION/////////////////////////////////

    protected void fetchBatchAction() {
        // The list and its empty text are both hidden while fetching, so neither shows stale state
        // before the result arrives.
        sm_action_feteching_rl.setVisibility(View.VISIBLE);
        _expandableListView.setVisibility(View.INVISIBLE);
        action_sc_emptyTv.setVisibility(View.INVISIBLE);
        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                // Device actions are fetched only after the batch actions arrive. Every child row
                // resolves its uuid through _deviceActionMap, so the adapter is built only after
                // the device action fetch has finished.
                _batchActionList = new ArrayList<>(Arrays.asList(batchActions));
                AylaDeviceActions.fetchActions(new Response.Listener<Action[]>() {
                    @Override
                    public void onResponse(Action[] deviceActions) {
                        ArrayList<Action> deviceActionList = new ArrayList<>(Arrays.asList(deviceActions));
                        // Construct a map from uuid to device action
                        for (Action action : deviceActionList) {
                            // A later action with the same id replaces the earlier one in the map.
                            _deviceActionMap.put(action.getId(), action);
                        }

                        actionDismissWaitDialog();
                        // We have the batch actions and device actions; now we can fill the contents.
                        doFillData(_batchActionList);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        actionDismissWaitDialog();
                        Log.d(LOG_TAG, error.getMessage());
                        // The groups still show. Child rows whose uuid has no entry in the map get
                        // no name or state text set.
                        doFillData(_batchActionList);
                    }
                });

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                actionDismissWaitDialog();

                // Not-found means no batch actions exist. The section is left as it was, with no
                // adapter change and no toast.
                if (error instanceof ServerError) {
                    if (((ServerError) error).getServerResponseCode() == NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                        Log.d(LOG_TAG, "No Existing Batch Actions");
                        return;
                    }
                }

                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called before doFillData on every success path, and alone on errors, to end the fetching
     * state of the batch section.
     */
    private void actionDismissWaitDialog() {
        sm_action_feteching_rl.setVisibility(View.GONE);
        _expandableListView.setVisibility(View.VISIBLE);
        action_sc_emptyTv.setVisibility(View.VISIBLE);
    }

    //////////////////////////////Animation/////////////////////////////
    private static final String OBJ_KEY = "automation_obj_list";
    /**
     * When the fragment has arguments, they hold a ready automation list under OBJ_KEY and the
     * server fetch is skipped. The trigger and batch lookups in fetchObjects still run in both
     * branches.
     */
    protected void fetchAutomationsData() {
        if (getArguments() != null) {
            _automationsList = (ArrayList<Automation>) getArguments().getSerializable(OBJ_KEY);
            fetchObjects();
        } else {
            fetchAutomations();
        }
    }

    /**
     * Stays at -1 until the first appliance is taken. Each fetchNextDeviceSceneAppliances call
     * moves it forward by one, in step with the iterator.
     */
    private int mCurrExcePostion = -1;
    /**
     * Returns the next appliance, or null once all have been used. With 3 appliances, the first
     * three calls move the position to 0, 1 and 2 and return those appliances. The fourth call
     * makes it 3, which is not below 3, so null ends the run.
     */
    private DeviceSceneAppliances fetchNextDeviceSceneAppliances() {
        mCurrExcePostion++;
        if (mCurrExcePostion >= mCurDeviceScene.get_sAppliances().size()) {
            return null;
        } else {
            if (mCurDeviceScene.get_sAppliances().size() == 0) {
                return null;
            }
            return it.next();
        }
    }

    /**
     * Run state shared by exceSceneHandler, exceFailedHandler and the setDatapoint callback.
     * startExceScene resets it at the start of each run.
     */
    String showTV = "";
    boolean isExceFailed = false;
    String failure = "";

    /**
     * Runs on the executor thread started by the tap handler. It resets the run state, reads the
     * failure suffix once, and creates the iterator before the first step.
     */
    private void startExceScene() {
        isExceFailed = false;
        mCurrExcePostion = -1;
        showTV = "";
        failure = getContext().getString(R.string.scenes_MSG_executeFailure);
        it = mCurDeviceScene.get_sAppliances().iterator();
        //初始化完成
        exceSceneHandler();
    }

    /**
     * Handles one appliance per call. When none remain it sets the final status and ends the run.
     * Otherwise it fails an unknown, offline or empty-water device and moves on, or writes the
     * value and leaves the next step to the write's callback. Failed steps call this method
     * directly, so a run of failing devices nests one call per device.
     */
    private void exceSceneHandler() {
        try {
            Log.v(LOG_TAG, "exce fetchNextDeviceSceneAppliances");
            DeviceSceneAppliances appliances = fetchNextDeviceSceneAppliances();
            if (appliances == null) {
                Log.v(LOG_TAG, "exce end");
                // Only the first status entry is marked; the list holds the single entry added by
                // the tap.
                if (isExceFailed == true && mExceDeviceList.size() > 0)
                {
                    Log.v(LOG_TAG, "exce end SEXCEFAILED");
                    mExceDeviceList.get(0).setmExceStatus(2);//场景执行失败

                }
                else if (mExceDeviceList.size() > 0) {
                    Log.v(LOG_TAG, "exce end SEXCESUCESS");
                    mExceDeviceList.get(0).setmExceStatus(1);//场景执行成功
                }

                // The adapter is notified on the UI thread because this method may be running on
                // the executor thread or inside a datapoint callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(LOG_TAG, "_adapter update1");
                        _adapter.notifyDataSetChanged();
                    }
                });

                // The final status stays on screen for one second. Then updateExceFinished clears
                // it and lets a new tap start a run.
                exceFinishHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateExceFinished();

                    }
                },1000);

                return;
            } else {
                Log.v(LOG_TAG, "exce start");
            }
            AMAPCore amapCore = AMAPCore.sharedInstance();
            String deviceDSN;
            AylaDevice aylaDevice;
            ViewModel viewModel;
            Iterator<String> actionIterator;
            String action;
            String observableProperty;

            if (amapCore == null || amapCore.getDeviceManager() == null) {
                return;
            }
            deviceDSN = appliances.getmDSDNS();
            // A DSN that the device manager does not know counts as a failure. The run moves on to
            // the next appliance without adding a text line.
            aylaDevice = amapCore.getDeviceManager().deviceWithDSN(deviceDSN);
            if (aylaDevice == null) {
                //动作失败
                isExceFailed = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                exceSceneHandler();
                return;
            }
            viewModel = amapCore
                    .getSessionParameters().viewModelProvider
                    .viewModelForDevice(aylaDevice);

            // The view model names the single property that the 0 or 1 value is written to.
            observableProperty = viewModel.getObservablePropertyName();

            actionIterator = appliances.getmDSAcitons().iterator();

            // Only the first action string is used. "turnOff" gives 0 and any other string gives
            // 1, so "turnOn" writes 1. With no actions, next() throws and the catch ends the run.
            action = actionIterator.next();
            int actionValue = 0;
            if (action.equals("turnOff")) {
                actionValue = 0;
            } else {
                actionValue = 1;
            }

            // An offline device is not written to. Its failure line is added and the run continues
            // with the next appliance.
            if (aylaDevice.getConnectionStatus() == AylaDevice.ConnectionStatus.Offline) {
                // device offline, the action fails
                exceFailedHandler(actionValue, aylaDevice);
                return;
            }

            // Both humidifier models are checked for water before any write.
            if (OEMInfo.deviceTypeFromOEMMode(aylaDevice.getOemModel()) == OEMInfo.HHDeviceType.Humidifier
                    || OEMInfo.deviceTypeFromOEMMode(aylaDevice.getOemModel()) == OEMInfo.HHDeviceType.Humidifier023) {
                List<AylaProperty> propertyList = aylaDevice.getProperties();
                int Water = 0;
                // The loop stops at the first property named water. A null value leaves Water at
                // 0, so the write goes ahead.
                for (AylaProperty aylaProperty : propertyList) {
                    if (aylaProperty.getName().equals("water")) {
                        if (aylaProperty.getValue() != null)
                            Water = (int) aylaProperty.getValue();
                        break;
                    }
                }

                if (Water == 1) { //water empty
                    exceFailedHandler(actionValue, aylaDevice);
                    return;
                }
            }
            // The next step starts from this write's callback, not from here.
            actionClicked(viewModel, observableProperty, actionValue);

        } catch (Exception e) {
            // Any exception ends the whole run. updateExceFinished is posted so the status marker
            // is cleared and taps can start a new run.
            e.printStackTrace();
            exceFinishHandle.post(new Runnable() {
                @Override
                public void run() {
                    updateExceFinished();
                }
            });
        }
    }

    /**
     * Adds one line per failed device to showTV and shows all the text collected so far, then
     * continues with the next appliance.
     */
    private void exceFailedHandler(int actionValue, AylaDevice aylaDevice) {
        String actionStr = null;
        if (actionValue == 0) {
            actionStr = getString(R.string.schedule_text_actionOFF);
        } else {
            actionStr = getString(R.string.schedule_text_actionON);
        }
        // Each line is a newline, the device name, the ON or OFF text with two spaces around it,
        // then "--" and the failure suffix.
        showTV += "\n" + aylaDevice.getFriendlyName() + "  " + actionStr + "  ";
        showTV += "--" + failure;
        isExceFailed = true;
        // Copies are taken before posting because showTV keeps growing while the UI runnable waits
        // to run.
        final boolean isExceFialedForUITips = isExceFailed;
        final String showUITips = showTV;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isExceFialedForUITips == true) {
                    ascene_excetv.setText(showUITips);
                }
            }
        });

        //start next
        exceSceneHandler();
    }

    private void actionClicked(ViewModel viewModel, String observableProperty, int actionValue) {
        Log.v(LOG_TAG, "Ready exce action");

        // The next appliance starts from this callback whether or not the write succeeded. An
        // error is logged and sets isExceFailed.
        viewModel.setDatapoint(observableProperty, actionValue,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError error) {
                        Log.v(LOG_TAG, "exce complete");
                        if (error != null) {
                            isExceFailed = true;
                            Log.v(LOG_TAG, error.getMessage() + " ");
                        }
                        exceSceneHandler();
                    }
                });
    }

    /**
     * Runs on a main-thread handler, either after the one-second delay or after an exception.
     * Clearing mExceDeviceList removes the status marker from the grid and lets the next tap start
     * a run.
     */
    private void updateExceFinished() {
        ascene_excetv.setText("");
        mExceDeviceList.clear();
        Log.v(LOG_TAG, "_adapter update2");
        _adapter.notifyDataSetChanged();
    }

    /**
     * SceneManagerListener interface
     */
    @Override
    public void sceneListChanged() {
        Log.v(LOG_TAG, "sceneListChanged");
        // Posts code 1 so that updateDeviceList runs on handler's looper, whatever thread reports
        // the change.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void sceneMembersChanged(DeviceScene deviceScene) {

    }

    @Override
    public void isNotExistScenes() {
        // No scenes exist: the overlay is hidden, the empty text shown and the swipe spinner
        // stopped. The grid stays INVISIBLE, as fetchDeviceScenes left it.
        sc_feteching_rl.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        phscene_layout_srl.setRefreshing(false);
    }

    @Override
    public void saveSceneSuccess() {

    }

    @Override
    public void updateSceneSuccess(int status) {

    }

    @Override
    public void updateSceneFailed(int status) {
    }
    /**
     * Clicking on a scene will either edit it or execute it.
     */
    HHSceneListAdapter.MyItemOnClickListener myItemOnClickListener = new HHSceneListAdapter.MyItemOnClickListener() {
        @Override
        public void onItemOnClick(View view, int position) {
            // Kept in a field once no run is active, because the worker thread reads the scene's
            // appliances through mCurDeviceScene during the run.
            DeviceScene tappedScene = scenes.get(position);
            // In edit mode a tap only opens the edit screen and never starts a run.
            if (isEditMode) {
                gotoEditUI(tappedScene);
            } else {
                //只允许一个场景执行
                if (mExceDeviceList.size() != 0) {
                    // The list empties only in updateExceFinished, so taps are ignored from a
                    // run's start until one second after its end.
                    return;
                }
                mCurDeviceScene = tappedScene;
                // A scene that is still loading its members is not run.
                if (mCurDeviceScene.isFetching()) {
                    Log.v(LOG_TAG, "mCurDeviceScene.isFetching()" + mCurDeviceScene.isFetching());
                    return;
                }

                //判断当前场景下是否有设备可以执行
                if (mCurDeviceScene.get_sAppliances() != null
                        && mCurDeviceScene.get_sAppliances().size() != 0) {

                    // Counts appliances whose DSN the device manager does not know. With 3
                    // appliances and 3 unknown, the toast shows and nothing runs. With 2 unknown,
                    // the run starts and the unknown ones count as failures.
                    int disCoont = 0;
                    AMAPCore amapCore = AMAPCore.sharedInstance();

                    for (DeviceSceneAppliances appliances : mCurDeviceScene.get_sAppliances()) {
                        if (amapCore.getDeviceManager().deviceWithDSN(appliances.getmDSDNS()) == null) {
                            disCoont++;
                        }
                    }
                    int total = mCurDeviceScene.get_sAppliances().size();

                    if (total == disCoont) {
                        Toast.makeText(getContext(), R.string.scenes_text_sceneNoDevice, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //处理场景执行
                    String sceneID = mCurDeviceScene.getSceneID();
                    // The status starts at 0 and becomes 1 or 2 when the run reaches its end.
                    SceneExceInfo info = new SceneExceInfo();
                    info.setmSModuleID(sceneID);
                    info.setmExceStatus(0);
                    mExceDeviceList.add(info);
                    _adapter.notifyDataSetChanged();
                    ascene_excetv.setText("");

                    // The run starts off the UI thread. Later steps continue inside the
                    // setDatapoint callbacks.
                    PelvelinApplicationHandler.FULL_TASK_EXECUTOR
                            .execute(new Runnable() {
                                @Override
                                public void run() {
                                    startExceScene();
                                }
                            });
                } else {
                    Toast.makeText(getContext(), R.string.scenes_text_sceneNoDevice, Toast.LENGTH_SHORT).show();
                }
            }
        }


    };

    ////////////////////////////////////////////////////External interactive messaging/////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                // Makes the next onResume refetch, so the new scene appears on return.
                isAdd = true;

                HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null, false));
                break;

        }
    }


    /**
     * Keeps the fragment flag and the adapter's mode in step, then redraws the grid.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        _adapter.setEditMode(isEditMode);
        _adapter.notifyDataSetChanged();
    }

    private void gotoEditUI(DeviceScene deviceScene) {
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(deviceScene, true));
    }

    /**
     * Opens the same screen as the add button but without setting isAdd, so returning from it does
     * not trigger a refetch.
     */
    protected void onAddScene() {
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null, false));
    }

    /**
     * A scene cell's edit control opens the same edit screen as a tap in edit mode.
     */
    HHSceneListAdapter.OnEditListener onEditListener = new HHSceneListAdapter.OnEditListener() {
        @Override
        public void onItemClick(DeviceScene deviceScene) {
            gotoEditUI(deviceScene);
        }
    };


    //----------------------Automations&Actions
    private void fetchAutomations() {
        sm_animation_feteching_rl.setVisibility(View.VISIBLE);
        automations_empty.setVisibility(View.INVISIBLE);
        _listViewAutomations.setVisibility(View.INVISIBLE);

        // On success the list is replaced, and fetchObjects loads the trigger and batch uuids
        // before the adapter is filled. The overlay stays up until that chain ends.
        AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
            @Override
            public void onResponse(Automation[] automations) {
                _automationsList = new ArrayList<>(Arrays.asList(automations));

                fetchObjects();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Not-found means no automations exist. The overlay is hidden without a toast, and
                // the adapter keeps whatever rows it already had.
                animationsDismissWaitDialog();
                if (error instanceof ServerError) {
                    if (((ServerError) error).getServerResponseCode() ==
                            NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                        Log.d(LOG_TAG, "No Existing Automations");

                        return;
                    }
                }

                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchObjects() {
        // With nothing to check, no lookups are made and the adapter is filled right away.
        if(_automationsList == null || _automationsList.isEmpty()) {
            animationsDismissWaitDialog();
            initializeAndSetAdapter();
            return;
        }

        // The sets are emptied before being refilled, so uuids from an earlier fetch cannot hide a
        // trigger or batch that has since gone.
        _batchUUIDSet.clear();
        _triggerUUIDSet.clear();

        // Check to see what types of triggers we have, and we'll fetch only those types
        boolean bFetchGeofences = false;
        boolean bFetchBeacons = false;
        for (Automation automation : _automationsList) {
            // Scanning stops once both trigger types are known to be needed. With a geofence
            // trigger at index 0 and a beacon trigger at index 1, the loop breaks at the start of
            // index 2.
            if (bFetchGeofences && bFetchBeacons) {
                break;
            }
            Automation.ALAutomationTriggerType type = automation.getAutomationTriggerType();
            if (type.equals(Automation.ALAutomationTriggerType.TriggerTypeGeofenceEnter) ||
                    type.equals(Automation.ALAutomationTriggerType.TriggerTypeGeofenceExit)) {
                bFetchGeofences = true;
            } else if (type.equals(Automation.ALAutomationTriggerType.TriggerTypeBeaconEnter) ||
                    type.equals(Automation.ALAutomationTriggerType.TriggerTypeBeaconExit)) {
                bFetchBeacons = true;
            }
        }

        final boolean fBFetchGeofences = bFetchGeofences;
        final boolean fBFetchBeacons = bFetchBeacons;

        // Chain order: batch actions, then geofences if needed, then beacons if needed, then the
        // adapter. Each step calls the next one from its success callback.
        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                for (BatchAction b : batchActions) {
                    _batchUUIDSet.add(b.getUuid());
                }

                if (fBFetchGeofences) {
                    fetchGeofences(fBFetchBeacons);
                } else {
                    if (fBFetchBeacons) {
                        fetchBeacons();
                    } else {
                        animationsDismissWaitDialog();
                        initializeAndSetAdapter();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // When the batch lookup is not-found, the geofence step is skipped even if it is
                // needed, and the chain goes to beacons or straight to the adapter.
                if (error instanceof ServerError) {
                    if (((ServerError) error).getServerResponseCode() ==
                            NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                        Log.d(LOG_TAG, "No Existing batch");

// Note: If we can't get the batches, we are going to show all the automations on this list
// and just not show the warning icon...
                        if (fBFetchBeacons) {
                            fetchBeacons();
                        } else {
                            animationsDismissWaitDialog();
                            initializeAndSetAdapter();
                        }

                        return;
                    }
                }

                // Other errors stop the chain. The overlay is hidden but the adapter is not
                // filled.
                animationsDismissWaitDialog();
                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) +
                        error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The flag says whether beacons still need fetching after the geofences arrive.
     */
    private void fetchGeofences(final boolean bFetchBeacons) {
        LocationManager.fetchGeofenceLocations(new Response.Listener<GeofenceLocation[]>() {
            @Override
            public void onResponse(GeofenceLocation[] geofenceLocations) {
                for (GeofenceLocation g : geofenceLocations) {
                    _triggerUUIDSet.add(g.getId());
                }

                if (bFetchBeacons) {
                    fetchBeacons();
                } else {
                    animationsDismissWaitDialog();
                    initializeAndSetAdapter();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                if (error instanceof ServerError) {
                    if (((ServerError) error).getServerResponseCode() ==
                            NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                        Log.d(LOG_TAG, "No Existing Geofences");
// Note: If we can't get the geofences, we are going to show all the automations on this list
// and just not show the warning icon...
                        if (bFetchBeacons) {
                            fetchBeacons();
                        } else {
                            sm_animation_feteching_rl.setVisibility(View.GONE);
                            _listViewAutomations.setVisibility(View.VISIBLE);
                            initializeAndSetAdapter();
                        }

                        return;
                    }
                }

                // Other errors end the chain without filling the adapter.
                sm_animation_feteching_rl.setVisibility(View.GONE);
                _listViewAutomations.setVisibility(View.VISIBLE);
                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchBeacons() {
        AMAPBeaconManager.fetchBeacons(new Response.Listener<AMAPBeacon[]>() {
            @Override
            public void onResponse(AMAPBeacon[] ambeacons) {
                for (AMAPBeacon b : ambeacons) {
                    _triggerUUIDSet.add(b.getId());
                }

                animationsDismissWaitDialog();
                initializeAndSetAdapter();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // The overlay is hidden before the error is checked. Not-found still fills the
                // adapter, using the uuids gathered so far.
                animationsDismissWaitDialog();

                if (error instanceof ServerError) {
                    if (((ServerError) error).getServerResponseCode() ==
                            NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                        Log.d(LOG_TAG, "No Existing Beacons");

                        initializeAndSetAdapter();

                        return;
                    }
                }

                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses between the list and the empty text based on the adapter as it is now. On the
     * success paths this runs before initializeAndSetAdapter refills it.
     */
    private void animationsDismissWaitDialog() {
        sm_animation_feteching_rl.setVisibility(View.GONE);
        boolean isEmpty = _automationsAdapter == null || _automationsAdapter.isEmpty();
        automations_empty.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        _listViewAutomations.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The location and Bluetooth checks run before the isAdded guard, so they still run when a
     * callback arrives after the fragment is detached.
     */
    private void initializeAndSetAdapter() {
        checkPermissions();
        if (isAdded() == false) {
            return;
        }
        // The first fill builds the adapter over _automationsList. Later fills reuse the adapter
        // and copy the current list into it.
        if (_automationsAdapter == null) {
            _automationsAdapter = new AutomationListAdapter(getContext(),
                    _automationsList);
            _listViewAutomations.setAdapter(_automationsAdapter);
        } else {
            _automationsAdapter.clear();
            _automationsAdapter.addAll(_automationsList);
            _listViewAutomations.setAdapter(_automationsAdapter);
            _automationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Array adapter for the list view of automations.  Shows a warning icon when the trigger
     * or the batch actions of an automation are missing, sets the enabled switch based on
     * whether the automation is enabled, and a long click offers to remove the automation.
     */
    public class AutomationListAdapter extends ArrayAdapter<Automation> {

        // Constructor
        public AutomationListAdapter(Context context, ArrayList<Automation> data) {
            super(context, R.layout.automation_list, data);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Rows are recycled, so every text, visibility and listener below is set again for the
            // item now shown.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.automation_list, parent, false);
            }

            final Automation automation = getItem(position);

            final TextView nameTextView = (TextView) convertView.findViewById(R.id.listItemAutomation);
            final ImageView warningImageView = (ImageView) convertView.findViewById(
                    R.id.automation_image_warn);
            // Initially hide it until we determine whether we need to show it below...
            warningImageView.setVisibility(View.GONE);
            final Switch enabledToggle = (Switch) convertView.findViewById(R.id.autocond_arrows);

            if (automation == null) {
                return convertView;
            }

            String[] batchUUIDArray = automation.getActions();
            // Sunrise and sunset triggers are not looked up in the sets, so they never show the
            // warning.
            if ((automation.getAutomationTriggerType() != Automation.ALAutomationTriggerType.TriggerTypeSunrise)
                    && (automation.getAutomationTriggerType() != Automation.ALAutomationTriggerType.TriggerTypeSunset)) {
                // The warning shows when the trigger uuid is not among the fetched geofences and
                // beacons, when the automation has no actions, or when any action uuid is not a
                // fetched batch. For example, actions [a, b] with batches {a} show it.
                if (!_triggerUUIDSet.contains(automation.getTriggerUUID()) ||
                        batchUUIDArray == null || batchUUIDArray.length == 0 ||
                        !_batchUUIDSet.containsAll(Arrays.asList(batchUUIDArray))) {
                    warningImageView.setVisibility(View.VISIBLE);
                }
            }

            nameTextView.setText(automation.getName());

            // The listener is replaced before the setChecked call below, so a recycled row's old
            // listener cannot fire for this automation. The equality guard then stops that
            // setChecked from sending an update.
            enabledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (automation.isEnabled(HHMainActivity.getInstance()) == isChecked) {
                        return;
                    }

                    automation.setEnabled(isChecked, HHMainActivity.getInstance());
                    AutomationManager.updateAutomation(automation,
                            new Response.Listener<Automation[]>() {
                                @Override
                                public void onResponse(Automation[] response) {
                                    String result = HHMainActivity.getInstance().getString(R.string.updated_success);
                                    Toast.makeText(HHMainActivity.getInstance(), result,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    // The model is reverted first, so the setChecked call below
                                    // hits the guard and the revert does not send another update.
                                    automation.setEnabled(!isChecked, HHMainActivity.getInstance());
                                    enabledToggle.setChecked(!isChecked);
                                    String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error)
                                            + error.toString();
                                    Toast.makeText(HHMainActivity.getInstance(),
                                            errorString, Toast.LENGTH_LONG).show();
                                    HHMainActivity.getInstance().popBackstackToRoot();
                                }
                            });
                }
            });

            enabledToggle.setChecked(automation.isEnabled(HHMainActivity.getInstance()));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Every row opens the same edit screen with argument 0; the tapped automation
                    // is not passed to it.
                    HHEditAutomationFragment ruleFragment = HHEditAutomationFragment.newInstance(0);
                    HHMainActivity.getInstance().pushFragment(ruleFragment);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmRemoveAutomation(automation);
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Yes deletes the automation; No only closes the dialog.
         */
        private void confirmRemoveAutomation(final Automation automation) {
            new AlertDialog.Builder(HHScenesSmartOldFragment.this.getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(HHMainActivity.getInstance().getString(R.string.confirm_remove_automation))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteAutomation(automation);
                        }

                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }

        /**
         * Shows the wait dialog, deletes the automation, then refetches the whole list to refill
         * the adapter. Each result path ends by dismissing the wait dialog.
         */
        private void deleteAutomation(final Automation automation) {
            HHMainActivity.getInstance().showWaitDialog(null, null);

            AutomationManager.deleteAutomation(automation,
                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            String result = HHMainActivity.getInstance().getString(R.string.deleted_success);
                            Toast.makeText(HHMainActivity.getInstance(), result, Toast.LENGTH_SHORT).show();

                            AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
                                @Override
                                public void onResponse(Automation[] automations) {
                                    _automationsList = new ArrayList<>(
                                            Arrays.asList(automations));
                                    _automationsAdapter.clear();
                                    _automationsAdapter.addAll(_automationsList);
                                    _listViewAutomations.setAdapter(_automationsAdapter);
                                    _automationsAdapter.notifyDataSetChanged();
                                    HHMainActivity.getInstance().dismissWaitDialog();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    if (error instanceof ServerError) {
                                        if (((ServerError) error).getServerResponseCode() ==
                                                NanoHTTPD.Response.Status.NOT_FOUND.getRequestStatus()) {
                                            Log.d(LOG_TAG, "No Existing Automations");
                                            // Not-found after a delete means no automations
                                            // remain, so all rows are cleared.
                                            _automationsList = new ArrayList<>();
                                            _automationsAdapter.clear();
                                            _automationsAdapter.notifyDataSetChanged();
                                            HHMainActivity.getInstance().dismissWaitDialog();

                                            return;
                                        }
                                    }

                                    String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                                    Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
                                    HHMainActivity.getInstance().dismissWaitDialog();
                                }
                            });
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError error) {
                            String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                            Toast.makeText(HHMainActivity.getInstance(), errorString, Toast.LENGTH_LONG).show();
                            HHMainActivity.getInstance().dismissWaitDialog();
                            HHMainActivity.getInstance().popBackstackToRoot();
                        }
                    });
        }
    }

    /**
     * A new adapter is built on every fill. The inflater comes from the main activity, not from
     * this fragment's context.
     */
    private void doFillData(ArrayList<BatchAction> batchActionList) {
        mBatchActionAdapter = new BatchActionAdapter(batchActionList);
        mBatchActionAdapter.setInflater(
                (LayoutInflater) HHMainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        _expandableListView.setAdapter(mBatchActionAdapter);

    }

    /**
     * BatchAction
     * Array adapter for the expandable list view of batch actions and device actions.  Will show
     * the list of device actions.  When a device action is tapped, its edit screen shows.
     */

    public class BatchActionAdapter extends BaseExpandableListAdapter {
        /**
         * At build time this is the same object as the fragment's _batchActionList.
         * updateBatchAction changes it in place.
         */
        private final ArrayList<BatchAction> _batchActionList;
        private LayoutInflater _inflater;

        public BatchActionAdapter(ArrayList<BatchAction> batchActionList) {
            this._batchActionList = batchActionList;
        }

        public void setInflater(LayoutInflater inflater) {
            _inflater = inflater;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final BatchAction batchAction = _batchActionList.get(groupPosition);
            // The child index maps straight into the batch's uuid array, whose length
            // getChildrenCount reports. Child 1 of a group with [x, y] is y.
            final String deviceActionUUID = batchAction.getActionUuids()[childPosition];

            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.hh_item_device_action ,
                        parent, false);
            }

            TextView textActionName = (TextView) convertView.findViewById(R.id.textView1);
            TextView textActionActive = (TextView) convertView.findViewById(R.id.actionname_tv);
            // The uuid can be missing from the map, for example when the device action fetch
            // failed. Then no text is set on this row.
            Action action = _deviceActionMap.get(deviceActionUUID);

            if (action != null) {
                textActionName.setText(action.getName());

                // Values are compared as text. "1" shows the on label, "0" the off label, and any
                // other value sets no label.
                if (action.getValue().toString().equals("1")) {
                    textActionActive.setText(R.string.smart_text_triggerOn);
                } else if (action.getValue().toString().equals("0")) {
                    textActionActive.setText(R.string.smart_text_triggerOff);
                }
            }

            final BatchActionAdapter actionAdapter = this;
            final int finalGroupPosition = groupPosition;
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmRemoveAction(batchAction, deviceActionUUID, actionAdapter, finalGroupPosition);
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up again at click time, so an action added to the map after binding
                    // is still found. Nothing happens if it is still missing.
                    Action clickedAction = _deviceActionMap.get(deviceActionUUID);
                    if (clickedAction == null) {
                        return;
                    }
                    HHEditActionsFragment editActionsFragment = HHEditActionsFragment.newInstance(clickedAction.getDSN(), clickedAction);
                    HHMainActivity.getInstance().pushFragment(editActionsFragment);
                }
            });

            return convertView;
        }

        private void confirmRemoveAction(final BatchAction batchAction,
                                         final String deviceActionUUID,
                                         final BatchActionAdapter actionAdapter,
                                         final int finalGroupPosition) {
            new AlertDialog.Builder(HHScenesSmartOldFragment.this.getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(HHMainActivity.getInstance().getString(R.string.confirm_remove_action))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ArrayList<String> deviceActionUUIDList =
                                    new ArrayList<>(Arrays.asList(
                                            batchAction.getActionUuids()));

                            // ArrayList.remove(Object) drops only the first matching uuid. The
                            // batch action is changed in place before the server call, so the
                            // adapter holds the new uuid list until a failed update reloads it.
                            if (deviceActionUUIDList.contains(deviceActionUUID)) {
                                deviceActionUUIDList.remove(deviceActionUUID);
                                String[] deviceActionArray =
                                        deviceActionUUIDList.toArray(
                                                new String[deviceActionUUIDList.size()]);
                                batchAction.setActionUuids(deviceActionArray);
                                updateBatchAction(batchAction, actionAdapter, finalGroupPosition);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }

        /**
         * On success the group slot is set to the edited object and the list redrawn. On failure
         * the batch actions are fetched again and the app returns to its root screen.
         */
        private void updateBatchAction(final BatchAction batchAction,
                                       final BatchActionAdapter actionAdapter,
                                       final int finalGroupPosition) {
            BatchManager.updateBatchAction(batchAction,
                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            String result = HHMainActivity.getInstance().getString(
                                    R.string.deleted_success);
                            Toast.makeText(HHMainActivity.getInstance(),
                                    result, Toast.LENGTH_SHORT).show();

                            _batchActionList.set(finalGroupPosition, batchAction);
                            actionAdapter.notifyDataSetChanged();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError error) {
                            String errorString = HHMainActivity.getInstance().getString(
                                    R.string.Toast_Error) + error.toString();
                            Toast.makeText(HHMainActivity.getInstance(),
                                    errorString, Toast.LENGTH_LONG).show();
                            fetchBatchAction();
                            HHMainActivity.getInstance().popBackstackToRoot();
                        }
                    });
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group size is the current uuid array length, so a removal shrinks the group once
            // the list is redrawn.
            return _batchActionList.get(groupPosition).getActionUuids().length;

        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return _batchActionList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        //Group showing the batch action name and the expand/collapse icons.
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.batch_action_group, parent, false);
            }

            ImageView expandIcon = (ImageView) convertView.findViewById(R.id.icon_expand);
            ImageView collapseIcon = (ImageView) convertView.findViewById(R.id.icon_collapse);
            if (isExpanded) {
                expandIcon.setVisibility(View.GONE);
                collapseIcon.setVisibility(View.VISIBLE);
            } else {
                expandIcon.setVisibility(View.VISIBLE);
                collapseIcon.setVisibility(View.GONE);
            }

            // A batch with no device actions shows neither the expand nor the collapse icon.
            if (getChildrenCount(groupPosition) == 0) {
                expandIcon.setVisibility(View.GONE);
                collapseIcon.setVisibility(View.GONE);
            }

            TextView title = (TextView) convertView.findViewById(R.id.device_name_title);
            final BatchAction name = _batchActionList.get(groupPosition);
            title.setText(name.getName());

            // Opens the device action picker for this batch, so another action can be added to it.
            ImageView addActionImage = (ImageView) convertView.findViewById(R.id.btn_add_action);
            addActionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HHDeviceActionsFragment deviceActionsFragment =
                            HHDeviceActionsFragment.newInstance(name);
                    HHMainActivity.getInstance().pushFragment(deviceActionsFragment);
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // All ids are 0, so they cannot be stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child taps are handled by the rows' own click listeners, not by list selection.
            return false;
        }
    }

///////////////////////////////////////////////////////AUTOMATION/////////////////////////////////////////

    private void checkPermissions() {
        // Check if the Location permission is already available.
        Activity activity = HHMainActivity.getInstance();
        // The Bluetooth check needs location services to be on and fine location to be granted
        // first. It runs once if any automation uses a beacon trigger.
        if (checkLocationServices(activity) && _automationsList != null && !_automationsList.isEmpty()) {
            Automation.ALAutomationTriggerType beaconEnter =
                    Automation.ALAutomationTriggerType.TriggerTypeBeaconEnter;
            Automation.ALAutomationTriggerType beaconExit =
                    Automation.ALAutomationTriggerType.TriggerTypeBeaconExit;

            for(Automation automation : _automationsList) {
                Automation.ALAutomationTriggerType triggerType = automation.getAutomationTriggerType();
                if(beaconEnter.equals(triggerType) || beaconExit.equals(triggerType)) {
                    checkBluetoothEnabled();
                    break;
                }
            }
        }
    }

    /**
     * Check if bluetooth is enabled on the device.  If it is, then nothing will happen.
     * But if it is not enabled, a notification alert will come up notifying the user.
     * If bluetooth is not available, then the same alert will come up but with a
     * different title and choice of words.
     */
    private void checkBluetoothEnabled() {
        final Activity activity = HHMainActivity.getInstance();
        try {
            // AltBeacon's checkAvailability returns true when Bluetooth is on. It throws
            // BleNotAvailableException when the device lacks Bluetooth LE.
            BeaconManager beaconManager = BeaconManager.getInstanceForApplication(HHMainActivity.getInstance());
            if (beaconManager.checkAvailability()) return;

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.bluetooth_title));
            builder.setMessage(activity.getString(R.string.bluetooth_dialog_summary));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing either Bluetooth dialog returns the app to its root screen.
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            builder.show();
        } catch (BleNotAvailableException e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HHMainActivity.getInstance());
            builder.setTitle(activity.getString(R.string.bluetooth_not_available_title));
            builder.setMessage(activity.getString(R.string.bluetooth_not_available_summary));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            builder.show();
        }

    }

    /**
     * Returns true only when GPS or network location is on and fine location is granted. With no
     * provider on, it shows the settings dialog. Without the grant, it requests permission with
     * request code 4 and returns to the root screen after 30 ms.
     */
    private boolean checkLocationServices(Context context) {
        // Check if location services are enabled, if not a dialog box pops up stating Location
        // Services are necessary.
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        gps_enabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled && !network_enabled) {
            if (_alertDialog == null) {
                _alertDialog = getAlertDialog(context);
            }
            // The reused dialog is shown again only when it is not already on screen.
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            //Check the permission of the user
            int permission = ActivityCompat.checkSelfPermission(HHMainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        HHMainActivity.getInstance(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        4
                );
                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        HHMainActivity.getInstance().popBackstackToRoot();
                    }
                };
                new Handler().postDelayed(runner, 30);
            } else {
                return true;
            }
        }

        return false;
    }

    private AlertDialog getAlertDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
        builder.setPositiveButton(context.getResources().getString(R.string.open_location_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings. Nothing here waits for the result;
                        // the next check reads the provider state again.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        builder.setNegativeButton(context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, context.getString(R.string.location_permission_required_toast),
                                Toast.LENGTH_SHORT).show();
                    }
                });
        return builder.create();
    }

    /**
     * isAdd is set first, so returning from any of the three editors refetches. Position 0 adds a
     * scene, 1 a device action and 2 an automation. Any other position only closes the dialog.
     */
    HHScenesSmartTipsDialog.SelectHandlerListener selectHandlerListener = new HHScenesSmartTipsDialog.SelectHandlerListener() {
        @Override
        public void select(int position) {
            mTipsDialog.dismiss();
            isAdd = true;
            if (position == 0)//Key Scenes
            {
                HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null, false));
            } else if (position == 1)//Key Action
            {
               HHDeviceActionsFragment deviceActionsFragment = HHDeviceActionsFragment.newInstance();
               HHMainActivity.getInstance().pushFragment(deviceActionsFragment);
            } else if (position == 2) {//Key Animation
                HHEditAutomationFragment ruleFragment = HHEditAutomationFragment.newInstance(0);
                HHMainActivity.getInstance().pushFragment(ruleFragment);
            }
        }
    };


}
