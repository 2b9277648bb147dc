/*
 * Shows a smart-home screen with two collapsible sections, device scenes in a grid and automations
 * in a list, and runs a scene when it is tapped. fetchSmartData starts both fetches: scene results
 * come back through the SceneManager listener methods, with sceneListChanged posting to handler so
 * updateDeviceList redraws the grid, and automation results come back through autoHandlerListener
 * into updateAutomationList. Running a scene records one SceneExceInfo in mExceDeviceList, which
 * the grid adapter shares, then walks the scene's appliances one at a time on a background
 * executor. Each step calls exceSceneHandler again from a direct call, a failure handler or a
 * datapoint callback. The run state (mCurDeviceScene, applianceIterator, mCurrExcePostion,
 * isExceFailed, showTV) is read by that chain, and a non-empty mExceDeviceList blocks a second run
 * until updateExceFinished clears it. The isEditMode and isAdd flags set before leaving the screen
 * make onResume fetch both lists again.
 */
package com.pelvelin.smarthome.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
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
import com.pelvelin.jumppointsdk.AutomationInfosBean;
import com.pelvelin.jumppointsdk.JPAutomationManager;
import com.pelvelin.jumppointsdk.JPNetworkHandler;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.adapters.HHSceneListAdapter;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.pelvelin.smarthome.scenessdk.SceneManager;
import com.pelvelin.smarthome.smart.automation.HHEditAutomationFragment;
import com.pelvelin.smarthome.smart.batch.HHDeviceActionsFragment;
import com.pelvelin.smarthome.util.ListHeightUtils;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for scene-manager callbacks and handles clicks on the add button and on the two section
 * headers.
 */
public class HHScenesSmartFragment extends HHAppFragment implements SceneManager.SceneManagerListener, View.OnClickListener {
    public static final String LOG_TAG = "ScenesFragment";

    /**
     * Grid of scenes; it is hidden while a fetch runs and when the scene list is empty.
     */
    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected TextView _emptyView;
    protected TextView automations_empty;
    protected TextView ascene_excetv;
    protected RelativeLayout sc_feteching_rl;
    protected  RelativeLayout sm_scene_rl;
    private ListView _listViewAutomations;
    protected HHSceneListAdapter _adapter;

    private static final String OBJ_KEY = "automation_obj_list";
    private AutomationListAdapter _automationsAdapter;
    private List<AutomationInfosBean.DataBean> _automationsList;
    private HHScenesSmartTipsDialog mTipsDialog;
    /**
     * Set by the edit menu action and reset in onResume; while true, a tapped scene opens its
     * editor instead of running.
     */
    public boolean isEditMode = false;
    /**
     * Set before leaving for an add screen, so that onResume on return knows to fetch both lists
     * again.
     */
    public boolean isAdd = false;
    protected SwipeRefreshLayout phscene_layout_srl;

    /**
     * Shared with the grid adapter so each scene cell can show its run state. Entries are added
     * only when the list is empty, so it holds at most one entry, and it is cleared in
     * updateExceFinished.
     */
    private List<SceneExceInfo> mExceDeviceList;
    protected RelativeLayout sm_animation_rl;
    /**
     * Scene being run; the execution chain reads it on the executor thread for the whole run.
     */
    private DeviceScene mCurDeviceScene;
    protected RelativeLayout sm_animation_feteching_rl;

    ImageView content_arrowIv;
    RelativeLayout sc_title_rl;
    protected List<DeviceScene> scenes;
    ImageView sm_animation_arrowIv;
    RelativeLayout sm_animation_title_rl;
    ScrollView sm_scene_sv;


    private View mView;
    /**
     * Message code that handler maps to updateExceFinished, next to code 0 (fetch both lists) and
     * code 1 (redraw scenes).
     */
    private static final int S_UPDATEEXCEFINISHED = 3;

    /*执行场景用*/
    Iterator<DeviceSceneAppliances> applianceIterator;

    public static HHScenesSmartFragment newInstance() {
        HHScenesSmartFragment f = new HHScenesSmartFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "onCreate");
        // Without this, onCreateOptionsMenu is not called and the edit action never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, and the work for each code runs there. Handling happens before
     * super.dispatchMessage, which then only reaches the default handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新activity的UI
                    fetchSmartData();
                    break;
                case 1:
                    updateDeviceList();
                    break;
                case S_UPDATEEXCEFINISHED:
                    updateExceFinished();
                    break;
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
    /**
     * Used only for post and postDelayed from the execution chain, so that updateExceFinished runs
     * on this handler's looper rather than on the executor thread.
     */
    Handler exceFinishHandle = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        mView = i.inflate(R.layout.hh_fragment_smartscenes, c, false);

        // initView must come first because fetchSmartData touches the views it looks up. The
        // message queues the fetch until after onCreateView returns.
        initView(mView);

        handler.sendEmptyMessage(0);

        // The tips dialog lets the user choose what to add; its choice comes back through
        // selectHandlerListener.
        mTipsDialog = HHScenesSmartTipsDialog.newInstance();
        mTipsDialog.setSelectHandlerListener(selectHandlerListener);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");

        // update actionBar info
        updateActionBarInfo(HHMainActivity.getInstance(),R.string.smart_text_smart);

        // Refetch the data after editing or adding
        boolean isUpDateData = isEditMode || isAdd;
        // The refetch decision is captured in isUpDateData before the flags are reset; resetting
        // them first would skip the refetch. setEditMode also returns the grid adapter to normal
        // mode.
        if (isEditMode) {
            setEditMode(false);
        }

        if (isAdd) {
            isAdd = false;
        }

        if (isUpDateData) {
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

    private void initView(View mView) {
        // A new view always starts out of edit mode, matching the fresh adapter created below.
        isEditMode = false;
        sm_scene_sv = (ScrollView) mView.findViewById(R.id.sm_scene_sv);
        phscene_layout_srl = (SwipeRefreshLayout) mView.findViewById(R.id.phscene_layout_srl);
        sm_scene_rl = (RelativeLayout) mView.findViewById(R.id.sm_scene_rl);
        content_arrowIv = (ImageView) sm_scene_rl.findViewById(R.id.content_arrowIv);
        sc_title_rl = (RelativeLayout)sm_scene_rl.findViewById(R.id.sc_title_rl);
        sc_title_rl.setOnClickListener(this);

        _recyclerView = (RecyclerView) sm_scene_rl.findViewById(R.id.sc_rv);
        ascene_excetv = (TextView) mView.findViewById(R.id.ascene_excetv);

        // The column count comes from a resource. Every position spans one column, so with a
        // grid_width of 3 each row holds three scenes.
        int gridColumnWidth = getResources().getInteger(R.integer.grid_width);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), gridColumnWidth);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        _layoutManager = glm;
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);
        // The grid starts hidden and the empty text visible until the first scene result arrives.
        _recyclerView.setVisibility(View.GONE);

        // Get references to the "empty view"
        _emptyView = (TextView) mView.findViewById(R.id.sc_emptyTv);
        _emptyView.setText(R.string.scenes_text_sceneEmpty);
        _emptyView.setVisibility(View.VISIBLE);

        mExceDeviceList = new ArrayList<>();

        // Both lists are handed to the adapter, and later code fills and clears these same
        // instances rather than replacing them, so the adapter keeps seeing the current contents.
        scenes = new ArrayList<DeviceScene>();
        _adapter = new HHSceneListAdapter(scenes,mExceDeviceList);
        _adapter.setItemOnClickListener(myItemOnClickListener);
        _adapter.setOnEditListener(onEditListener);
        _recyclerView.setAdapter(_adapter);

        ascene_excetv.setText("");

        ImageButton addSceneButton = (ImageButton) mView.findViewById(R.id.add_button);
        addSceneButton.setOnClickListener(this);

        /**
         * Set the colors of the progress circle, otherwise it defaults to a standard blue for all 4 colors
         */
        phscene_layout_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches scenes and automations again; updateDeviceList and
                // isNotExistScenes stop the spinner.
                HHScenesSmartFragment.this.fetchSmartData();
            }
        });
        phscene_layout_srl.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Progress views shown during a scene fetch and an automation fetch; each is hidden again
        // when its result arrives.
        sc_feteching_rl = (RelativeLayout) mView.findViewById(R.id.sm_feteching_rl);
        sm_animation_rl = (RelativeLayout)mView.findViewById(R.id.sm_animation_rl);
        sm_animation_feteching_rl = (RelativeLayout)mView.findViewById(R.id.sm_animation_feteching_rl);
        _listViewAutomations = (ListView) mView.findViewById(R.id.listViewAutomations);
        automations_empty =(TextView)mView.findViewById(R.id.automations_empty);
        // The ListView shows automations_empty on its own when its adapter has no rows; the update
        // methods also set both visibilities directly.
        _listViewAutomations.setEmptyView(mView.findViewById(R.id.automations_empty));
        sm_animation_arrowIv = (ImageView)mView.findViewById(R.id.sm_animation_arrowIv);
        sm_animation_title_rl = (RelativeLayout) mView.findViewById(R.id.sm_animation_title_rl);
        sm_animation_title_rl.setOnClickListener(this);
        // Builds the automation adapter over an empty list, so the section shows its empty text
        // until the first fetch succeeds.
        updateAutomationList();
    }


    /**
     * Add the items to the Action Bar
     * @param menu Menu to add items
     * @param inflater MenuInflater that has inflated our menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scenes, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the options menu selections
        switch (item.getItemId()) {
            // The item's title doubles as the toggle state. If it reads the Edit string, it
            // becomes Save and edit mode turns on; otherwise it goes back to Edit and edit mode
            // turns off.
            case R.id.action_edit_scene:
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
     * Respond to updated Scene list
     */

    private void updateDeviceList() {
        // The message can arrive after the fragment has left its activity, when the views and
        // resources should not be touched.
        if(!isAdded()){
            return;
        }
        sc_feteching_rl.setVisibility(View.GONE);
        // The shared list is passed to the scene manager before the adapter is notified and its
        // size decides between the grid and the empty text.
        PelvelinApplicationHandler.getInstance().getSceneManager().updateScenes(scenes);
        _adapter.notifyDataSetChanged();

        if (scenes.size() == 0) {
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setVisibility(View.VISIBLE);
        }else {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }

        phscene_layout_srl.setRefreshing(false);

        // Returns the scroll view to the top after the scene list has been redrawn.
        sm_scene_sv.scrollTo(0,0);


    }

    private void updateAutomationList() {
        // Copies the current _automationsList into the automation adapter before its size picks
        // which view to show.
        initializeAndSetAdapter();
        _adapter.notifyDataSetChanged();

        if (_automationsList.size() == 0) {
            automations_empty.setVisibility(View.VISIBLE);
            _listViewAutomations.setVisibility(View.INVISIBLE);
        } else {
            automations_empty.setVisibility(View.INVISIBLE);
            _listViewAutomations.setVisibility(View.VISIBLE);
            // Runs only when there are rows, after the list has been made visible.
            ListHeightUtils.setListViewHeightBasedOnChildren(_listViewAutomations);
        }
    }

    /**
     * Fetch the list of Device Scenes and the list of Automations. The scene list arrives
     * through the sceneListChanged() callback.
     */
    protected void fetchSmartData() {
        fetchDeviceScenes();
        fetchAutomations();
    }

    protected void fetchDeviceScenes() {
        // Resets the section to its expanded arrow and shows only the progress view. The result
        // comes back through sceneListChanged or isNotExistScenes on this listener.
        content_arrowIv.setImageResource(R.mipmap.btn_down);
        _emptyView.setVisibility(View.INVISIBLE);
        sc_feteching_rl.setVisibility(View.VISIBLE);
        _recyclerView.setVisibility(View.GONE);
        SceneManager sceneManager = PelvelinApplicationHandler.getInstance().getSceneManager();
        sceneManager.fetchDeviceScenes(this);
    }

    private void fetchAutomations() {
        // Same pattern as the scene fetch, for the automation section; the result arrives through
        // autoHandlerListener.
        sm_animation_arrowIv.setImageResource(R.mipmap.btn_down);
        automations_empty.setVisibility(View.INVISIBLE);
        sm_animation_feteching_rl.setVisibility(View.VISIBLE);
        _listViewAutomations.setVisibility(View.GONE);
        JPNetworkHandler.getInstance().getJPAutomationManager().fetchAutomation(autoHandlerListener);

    }

    JPAutomationManager.AutoHandlerListener autoHandlerListener = new JPAutomationManager.AutoHandlerListener() {
        @Override
        public void fetchAutoInfosSuccess() {
            animationsDismissWaitDialog();
            // Replaces the field with the manager's fetched list; updateAutomationList then copies
            // it into the adapter.
            _automationsList = JPNetworkHandler.getInstance().getJPAutomationManager().getmAutomationInfoBean().getData();
            updateAutomationList();
        }

        @Override
        public void fetchAutoInfosFailed() {
            animationsDismissWaitDialog();
            // On failure the section keeps whatever list it showed before, and the user sees a
            // short message.
            Toast.makeText(HHMainActivity.getInstance(),R.string.smart_text_fetchAutoFailed,Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Shows either the empty text or the list, by the current list size. On success,
     * updateAutomationList then picks again for the new list.
     */
    private void animationsDismissWaitDialog(){

        sm_animation_feteching_rl.setVisibility(View.GONE);
        boolean isEmpty = _automationsList.size() == 0;
        automations_empty.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        _listViewAutomations.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }
    /**
     * Initialize the Automations ListView and associated adapter/list
     */
    private void initializeAndSetAdapter() {
        // Guards against building the adapter when the fragment is no longer in an activity and
        // has no context for it.
        if (!isAdded()) {
            return;
        }

        if (_automationsAdapter == null) {
            // On the first call a new empty list becomes both the field and the adapter's backing
            // list, so any list held earlier is dropped.
            this._automationsList = new ArrayList<AutomationInfosBean.DataBean>();
            _automationsAdapter = new AutomationListAdapter(getContext(), this._automationsList);
            _listViewAutomations.setAdapter(_automationsAdapter);
        } else {
            // Later calls clear the adapter's own backing list and add the current field's items
            // into it, so the adapter keeps one backing list while the field may point to the
            // manager's list.
            _automationsAdapter.clear();
            _automationsAdapter.addAll(this._automationsList);
            _listViewAutomations.setAdapter(_automationsAdapter);
            _automationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each automation to a row with its name and an enable switch, and opens the automation
     * editor when the row is tapped.
     */
    public class AutomationListAdapter extends ArrayAdapter<AutomationInfosBean.DataBean> {

        public AutomationListAdapter(Context context, List<AutomationInfosBean.DataBean> automationsList) {
            super(context, R.layout.hh_item_automation_list, automationsList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            // Inflates a new row only when there is no recycled view to reuse.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.hh_item_automation_list, parent, false);
            }

            final AutomationInfosBean.DataBean automation = this.getItem(position);

            TextView automationNameTextView = (TextView) rowView.findViewById(R.id.listItemAutomation);
            final Switch enableSwitch = (Switch) rowView.findViewById(R.id.autocond_arrows);

            // Without an item the row is returned before any text or listener is set.
            if (automation == null) {
                return rowView;
            }

            automationNameTextView.setText(automation.getName());
            // The listener is set before setChecked below, so a recycled switch reports to this
            // row's automation. The setChecked call then sees matching values and returns without
            // sending a request.
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked programatically creates an "onCheckChanged" event; ignore it if it does not change
                    if (automation.isEnabled() == isChecked) {
                        return;
                    }
                    automation.setEnabled(isChecked);
                    // The local flag is changed before the request is sent. The failure path shows
                    // the returned message and restores the flag and the switch.
                    JPNetworkHandler.getInstance().getJPAutomationManager().updateAutomationStatus(automation.getId(), automation.getStatus(), new JPAutomationManager.AutoRequestListener() {
                        @Override
                        public void autoRequestSuccess() {
                            Log.v("ScenesFragment", "autoRequestSuccess");
                        }
                        @Override
                        public void autoRequestFailed(String errorInfo) {
                            // The flag is restored before the switch, so the change event from
                            // setChecked finds matching values and sends no second request.
                            automation.setEnabled(!isChecked);
                            enableSwitch.setChecked(!isChecked);
                            Toast.makeText(getContext(),errorInfo,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            enableSwitch.setChecked(automation.isEnabled());
            // A row tap opens the editor for this automation's id.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HHEditAutomationFragment fragment = HHEditAutomationFragment.newInstance(automation.getId());
                    HHMainActivity.getInstance().pushFragment(fragment, "HHEditAutomationFragment");
                }
            });


            return rowView;
        }

        private void confirmRemoveAutomation(final AutomationInfosBean.DataBean automation) {
            // The Yes button passes the automation to deleteAutomation, and No just closes the
            // dialog.
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(HHMainActivity.getInstance().getString(R.string.smart_MSG_confirmRemoveAutomation))
                    .setPositiveButton(R.string.App_BTN_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteAutomation(automation);
                                }
                            })
                    .setNegativeButton(R.string.App_BTN_no, null)
                    .show();
        }

        private void deleteAutomation(AutomationInfosBean.DataBean automation) {
        }

    }

    //add scene or automation button
    HHScenesSmartTipsDialog.SelectHandlerListener selectHandlerListener = new HHScenesSmartTipsDialog.SelectHandlerListener() {
        // Choice 0 opens a new scene editor, 1 opens device actions, and 2 opens a new automation
        // editor with id 0. Any choice sets isAdd so the lists are fetched again on return.
        @Override
        public void select(int index) {
            mTipsDialog.dismiss();
            isAdd = true;
            if(index == 0){
                HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null,false));
            }else if(index == 1){

                HHDeviceActionsFragment fragment = HHDeviceActionsFragment.newInstance();
                HHMainActivity.getInstance().pushFragment(fragment);
            }else if(index == 2){
                HHEditAutomationFragment fragment = HHEditAutomationFragment.newInstance(0);
                HHMainActivity.getInstance().pushFragment(fragment, "HHEditAutomationFragment");

            }
        }
    };

    /**
     * The edit button on a scene cell opens the scene editor with that scene in edit mode.
     */
    HHSceneListAdapter.OnEditListener onEditListener = new HHSceneListAdapter.OnEditListener() {
        @Override
        public void onItemClick(DeviceScene deviceScene) {
            HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(deviceScene, true));
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the tapped automation by position and opens its editor, like a row tap in
            // the adapter.
            AutomationInfosBean.DataBean automation = (AutomationInfosBean.DataBean) parent.getItemAtPosition(position);
            HHEditAutomationFragment fragment = HHEditAutomationFragment.newInstance(automation.getId());
            HHMainActivity.getInstance().pushFragment(fragment, "HHEditAutomationFragment");
        }
    };


    /**
     * Keeps the fragment flag and the grid adapter in step, then redraws the cells for the new
     * mode.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        _adapter.setEditMode(isEditMode);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_button) {
            // isAdd is set as soon as the dialog opens, before any choice is made.
            isAdd = true;
            mTipsDialog.show(getFragmentManager(), "HHScenesSmartTipsDialog");

        }else if(v.getId() == R.id.sc_title_rl){
            // Each header toggles its section: a collapsed section gets the right arrow and an
            // expanded one the down arrow.
            if(_recyclerView.getVisibility() == View.VISIBLE){
                _recyclerView.setVisibility(View.GONE);
                content_arrowIv.setImageResource(R.mipmap.btn_right);
            }else {
                _recyclerView.setVisibility(View.VISIBLE);
                content_arrowIv.setImageResource(R.mipmap.btn_down);
            }
        }else if(v.getId() == R.id.sm_animation_title_rl){
            if(_listViewAutomations.getVisibility() == View.VISIBLE){
                _listViewAutomations.setVisibility(View.GONE);
                sm_animation_arrowIv.setImageResource(R.mipmap.btn_right);
            }else {
                _listViewAutomations.setVisibility(View.VISIBLE);
                sm_animation_arrowIv.setImageResource(R.mipmap.btn_down);
            }
        }
    }

    HHSceneListAdapter.MyItemOnClickListener myItemOnClickListener = new HHSceneListAdapter.MyItemOnClickListener() {
        @Override
        public void onItemOnClick(View view, int postion) {
            // Remembered in a field once no run is active, because the execution thread reads
            // mCurDeviceScene for the whole run.
            DeviceScene tappedScene = scenes.get(postion);
            if(isEditMode) {
                gotoEditUI(tappedScene);
            }else {
                // A run is still active while mExceDeviceList holds its entry, so further taps are
                // ignored until updateExceFinished clears it.
                if(mExceDeviceList.size() != 0){
                    return;
                }
                mCurDeviceScene = tappedScene;
                if(mCurDeviceScene.isFetching()){
                    Log.v(LOG_TAG,"mCurDeviceScene.isFetching()" + mCurDeviceScene.isFetching());
                    return;
                }
                // The scene must have at least one appliance whose DSN the device manager knows.
                // With 3 appliances and 3 unknown DSNs the user gets a toast. With 2 of 3 unknown
                // the run starts, and the unknown ones are marked failed in the chain.
                if(mCurDeviceScene.get_sAppliances() != null && mCurDeviceScene.get_sAppliances().size() != 0){

                    int deviceCount = mCurDeviceScene.get_sAppliances().size();
                    int invaliddeviceCount = 0;
                    AMAPCore mAmpCore = AMAPCore.sharedInstance();
                    for( DeviceSceneAppliances appliances : mCurDeviceScene.get_sAppliances()){
                        AylaDevice device = mAmpCore.getDeviceManager().deviceWithDSN(appliances.getmDSDNS()) ;
                        if(device == null){
                            invaliddeviceCount++;
                        }
                    }
                    if(deviceCount == invaliddeviceCount){
                        Toast.makeText(getContext(),R.string.scenes_text_sceneNoDevice,Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else {
                    Toast.makeText(getContext(),R.string.scenes_text_sceneNoDevice,Toast.LENGTH_SHORT).show();
                    return;
                }

                String sceneID = mCurDeviceScene.getSceneID();

                // Status 0 marks the run as started; the end of the chain sets 1 for success or 2
                // for failure on this same entry.
                SceneExceInfo info = new SceneExceInfo();
                info.setmSModuleID(sceneID) ;
                // 0: execution started
                info.setmExceStatus(0);
                mExceDeviceList.add(info);
                _adapter.notifyDataSetChanged();
                ascene_excetv.setText("");

                // The chain runs off the UI thread; after this point each step is started by the
                // previous one's completion.
                PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        startExceScene();
                    }
                });

            }

        }
    };
    private void gotoEditUI(DeviceScene deviceScene) {
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(deviceScene,true));
    }

    protected void onAddScene() {
        HHMainActivity.getInstance().pushFragment(HHScenesAddFragment.newInstance(null,false));
    }

    /* Below is for the Scene Execution ***/
    private  DeviceSceneAppliances fetchNextDeviceSceneAppliances() {

        // The position starts at -1, so the first call makes it 0. For a scene with 2 appliances,
        // calls one and two return iterator items at 0 and 1, and the third call reaches 2 and
        // returns null, which ends the run.
        mCurrExcePostion ++;
        if (mCurrExcePostion >= mCurDeviceScene.get_sAppliances().size()) {
            return null;
        } else {
            if(mCurDeviceScene.get_sAppliances().size() == 0){
                return null;
            }else {
                return applianceIterator.next();
            }
        }
    }

    /**
     * Per-run state shared by the chain: the failure flag, the position counter, the accumulated
     * failure text, and the failure suffix read from resources.
     */
    boolean isExceFailed = false;
    private int mCurrExcePostion = -1;
    String showTV = "";
    String failure = "";
    /**
     * Resets the run state and creates a new iterator; it must run before the first
     * exceSceneHandler call, which reads all of them.
     */
    private void startExceScene() {
        isExceFailed =false;
        mCurrExcePostion = -1;
        showTV = "";
        failure = getContext().getString(R.string.scenes_MSG_executeFailure);
        applianceIterator = mCurDeviceScene.get_sAppliances().iterator();
        exceSceneHandler();
    }

    /**
     * Handles one appliance per call and is re-entered from a direct call, from exceFailedHandler
     * or from the datapoint callback, so appliances run one at a time and in order.
     */
    private void exceSceneHandler() {
        try {
            Log.v(LOG_TAG, "exce fetchNextDeviceSceneAppliances");
            DeviceSceneAppliances mDeviceSceneAppliances = fetchNextDeviceSceneAppliances();
            if (mDeviceSceneAppliances == null) {
                Log.v(LOG_TAG, "exce end");
                boolean isExceFialedForUITips = isExceFailed;
                // The only entry is the current run's, so get(0) receives its final status: 2 if
                // any appliance failed, otherwise 1.
                if (mExceDeviceList.size() > 0) {
                    if (isExceFailed) {
                        Log.v(LOG_TAG, "exce end SEXCEFAILED");
                        mExceDeviceList.get(0).setmExceStatus(2);
                    } else {
                        Log.v(LOG_TAG, "exce end SEXCESUCESS");
                        mExceDeviceList.get(0).setmExceStatus(1);
                    }
                }

                // Adapter changes must be drawn on the UI thread, so the redraw is posted there
                // from the executor or callback thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(LOG_TAG, "_adapter update1");
                        _adapter.notifyDataSetChanged();
                    }
                });

                // The one-second delay keeps the final status visible before updateExceFinished
                // clears it and allows a new run.
                exceFinishHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateExceFinished();
                    }
                }, 1000);
            }
            else {
                Log.v(LOG_TAG, "exce start");
            /*执行加载了exceSceneHandler的场景*/
                AMAPCore mAmpCore = AMAPCore.sharedInstance();
                if(mAmpCore == null){
                    return;
                }
                if(mAmpCore.getDeviceManager() == null){
                    return;
                }

                final String deviceSDSN = mDeviceSceneAppliances.getmDSDNS();
                AylaDevice device = mAmpCore.getDeviceManager().deviceWithDSN(deviceSDSN);
                // An unknown device counts as a failure but adds no text, and the chain moves on
                // to the next appliance.
                if(device == null){
                    isExceFailed =true;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    exceSceneHandler();
                    return;
                }
                // The view model names the property that an on or off action writes for this
                // device.
                ViewModel mViewModel =mAmpCore.getSessionParameters().viewModelProvider.viewModelForDevice(device);
                String actionView = mViewModel.getObservablePropertyName();

                // Only the first action is used. "turnOff" maps to 0 and any other value to 1, so
                // "turnOn" gives "1" and then 1.
                String actionValue = mDeviceSceneAppliances.getmDSAcitons().iterator().next();
                actionValue = actionValue.equals("turnOff") ? "0" : "1";

                int actionValue1 = actionValue.equals("0") ? 0 : 1;

                // Offline devices are recorded as failures with a line of text instead of being
                // sent a datapoint.
                if(device.getConnectionStatus() == AylaDevice.ConnectionStatus.Offline){
                    exceFailedHandler(actionValue1, device);
                    return;
                }

                if(OEMInfo.deviceTypeFromOEMMode(device.getOemModel()) == OEMInfo.HHDeviceType.Humidifier
                        || OEMInfo.deviceTypeFromOEMMode(device.getOemModel()) == OEMInfo.HHDeviceType.Humidifier023){
                    List<AylaProperty> propertyList = device.getProperties();
                    int water = 0;
                    // Reads the "water" property of the humidifier; if the property is missing or
                    // null, water stays 0 and the action runs.
                    for(AylaProperty item:propertyList){
                        if(item.getName().equals("water")){
                            if(item.getValue() != null) {
                                water = (Integer) (item.getValue());
                            }
                            break;
                        }
                    }

                    // A humidifier reporting water == 1 cannot run the action
                    if(water == 1){
                        exceFailedHandler(actionValue1, device);
                    }else {
                        actionClicked(mViewModel, actionView, actionValue1);
                    }


                }else {
                    actionClicked(mViewModel, actionView, actionValue1);

                }
            }
        } catch (Exception e) {
            // Any exception ends the chain here; updateExceFinished still clears the run.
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
     * Adds one line per failed appliance. For a device named Lamp with value 1, this adds a new
     * line, then Lamp, the ON text and "--" followed by the failure text.
     */
    private void exceFailedHandler(int actionValue1, AylaDevice device) {
        String showStatus = actionValue1 == 0 ? getString(R.string.schedule_text_actionOFF) : getString(R.string.schedule_text_actionON);
        showTV += "\n" + device.getFriendlyName() + "  " + showStatus + "  ";
        showTV += "--" + failure;

        isExceFailed = true;

        // Snapshots are taken here because showTV and isExceFailed keep changing on the chain's
        // thread while the UI runnable waits.
        final boolean isExceFialedForUITips = isExceFailed;
        final String showUITips = showTV;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isExceFialedForUITips){
                    return;
                }
                ascene_excetv.setText(showUITips);
            }
        });
        // After recording the failure, the chain goes on to the next appliance.
        exceSceneHandler();
    }

    private void actionClicked(ViewModel mViewModel, String attribute, int value) {
        Log.v(LOG_TAG, "Ready exce action");
        // The next appliance starts only from this completion callback, so each datapoint write
        // finishes before the next begins.
        mViewModel.setDatapoint(attribute, value, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                Log.v(LOG_TAG, "exce complete");
                // A datapoint error is logged and sets isExceFailed before the next appliance
                // starts.
                if (error != null) {
                    Log.v(LOG_TAG, error.getMessage() + " ");
                    isExceFailed = true;
                }
                exceSceneHandler();
            }
        });
    }

    /**
     * Clears the failure text and the run entry; this unblocks scene taps and redraws the cells
     * without a run state.
     */
    private void updateExceFinished() {
        ascene_excetv.setText("");
        mExceDeviceList.clear();
        Log.v(LOG_TAG, "_adapter update2");
        _adapter.notifyDataSetChanged();
    }

    /** SceneManager.SceneManagerListener Interface **/

    @Override
    public void sceneListChanged() {
        // Posts code 1 so updateDeviceList runs on handler's looper instead of on the thread that
        // delivered the callback.
        Log.v(LOG_TAG, "sceneListChanged");
        handler.sendEmptyMessage(1);
    }

    @Override
    public void sceneMembersChanged(DeviceScene scene) {

    }

    @Override
    public void saveSceneSuccess() {

    }

    @Override
    public void isNotExistScenes() {
        // No scenes exist: hides the progress view, shows the empty text and stops the refresh
        // spinner without calling updateDeviceList.
        sc_feteching_rl.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        phscene_layout_srl.setRefreshing(false);
    }

    @Override
    public void updateSceneSuccess(int sceneFetchingCount) {
    }

    @Override
    public void updateSceneFailed(int requestType) {
    }
}
