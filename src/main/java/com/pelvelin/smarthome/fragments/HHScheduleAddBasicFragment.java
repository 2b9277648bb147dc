/*
 * Lets the user add or edit a device schedule's on/off action and, for Lamp and FloorLamp devices,
 * a brightness action. onCreateView reads the edit flag, time zone, schedule and device DSN from
 * the arguments and resolves the device and its view model. initView wires the toggle, the
 * brightness seek bar and the add button, then loads the schedule's actions so the controls can be
 * set from them. saveScheduleToServer either rewrites the values of existing actions (edit) or
 * builds new actions and creates them one at a time through a chain of callbacks sharing an index
 * field. Either path ends in saveScheduleALL, which updates the schedule on the device and leaves
 * the screen on success.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * HHScheduleAddBasicFragment用于添加基本的的闹钟
 **/
public class HHScheduleAddBasicFragment extends HHScheduleAddTipsFragment {
    private final static String LOG_TAG = "ScheduleAddFragment";
    /**
     * Argument key for the boolean that selects edit mode; it defaults to false (add) when absent.
     */
    public final static String SEDIT = "SEDIT";
    /**
     * Argument key for the serialized UISchedule being edited or added to.
     */
    public final static String SSCHEDULE = "SSCHEDULE";

    protected boolean isEdit;
    protected UISchedule mScheduleInfo;

    /**
     * Desired state of the scheduled action: true writes "1" and enables the brightness action,
     * false writes "0" and disables it.
     */
    protected boolean isActionON=false;
    protected ImageView al_toprl_actioniv;
    protected RelativeLayout dcd_brightness_rl;
    protected SeekBar dcd_brightness_seekbar;
    protected TextView dcd_brightness_precenttv;
    protected Button al_addbtn;
    /**
     * Brightness percent sent with the brightness action; the seek bar keeps it at progress + 1,
     * so it starts at 1, and 50 is used until the user moves the bar or an edited schedule
     * supplies a value.
     */
    protected int mBrightnessValue=50;

    protected OEMInfo.HHDeviceType mDeviceType = OEMInfo.HHDeviceType.None;//设备类型


    protected String mSDID;
    protected TimeZone mTimeZone;

    protected AylaDevice _device;
    protected ViewModel _deviceModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects a non-null arguments bundle; the same SSCHEDULE key is read in both edit and add
        // mode below.
        isEdit = getArguments().getBoolean(SEDIT, false);
        mTimeZone = (TimeZone) getArguments().getSerializable("deviceTZ");
        if(isEdit){
            this.mScheduleInfo = (UISchedule)getArguments().getSerializable(SSCHEDULE);
        } else {
            this.mScheduleInfo = (UISchedule)getArguments().getSerializable(SSCHEDULE);
        }
        //获取device信息，AylaDevice和_deviceModel
        String dsn = getArguments().getString("deviceDSN");
        _device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
        _deviceModel = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(_device);
        mDeviceType = OEMInfo.deviceTypeFromOEMMode(_device.getOemModel());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View v){
        super.initView(v);
        al_toprl_actioniv=v.findViewById(R.id.al_toprl_actioniv);
        al_toprl_actioniv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the action state, mirrors it in the icon's selected state and shows or
                // hides the brightness row to match.
                if (isActionON){
                    isActionON=false;
                } else {
                    isActionON=true;
                }
                al_toprl_actioniv.setSelected(isActionON);
                brightnessView();
            }
        });
        dcd_brightness_rl=v.findViewById(R.id.dcd_brightness_rl);
        dcd_brightness_seekbar=v.findViewById(R.id.dcd_brightness_seekbar);
        dcd_brightness_precenttv=v.findViewById(R.id.dcd_brightness_precenttv);
        dcd_brightness_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dcd_brightness_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is shifted by one so the lowest position means 1%, not 0%; for example
                // progress 49 shows and stores 50.
                dcd_brightness_precenttv.setText((i+1)+"%");
                mBrightnessValue=i+1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dcd_brightness_precenttv.setText((seekBar.getProgress()+1)+"%");
                mBrightnessValue=seekBar.getProgress()+1;
            }
        });
        al_addbtn=v.findViewById(R.id.al_addbtn);
        al_addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSchedule();
            }
        });
        // Runs last so the toggle, seek bar and label are already found when initActionStatus sets
        // them.
        obtainScheduleActions();
    }

    /**
     * Sets the controls from the loaded actions; needs mScheduleInfo to have its actions, which
     * obtainScheduleActions ensures before calling it.
     */
    protected void initActionStatus(){
        // Only the first schedulable property of the device decides the on/off state.
        if(mScheduleInfo.isActionOn(_deviceModel.getSchedulablePropertyNames()[0])){
            isActionON=true;
        }else {
            isActionON=false;
        }
        al_toprl_actioniv.setSelected(isActionON);
        if(isEdit)
            mBrightnessValue=mScheduleInfo.getBrightnessValue("brightness");
        // Inverse of the seek bar mapping: a brightness of 50 becomes progress 49.
        dcd_brightness_seekbar.setProgress(mBrightnessValue-1);
        dcd_brightness_precenttv.setText(mBrightnessValue+"%");
        brightnessView();
    }

    /**
     * The brightness row is visible only when the device is a FloorLamp or Lamp and the action is
     * on; every other case hides it.
     */
    protected void brightnessView(){
        if(OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel())== OEMInfo.HHDeviceType.FloorLamp|| OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel())== OEMInfo.HHDeviceType.Lamp) {
            if(isActionON){
                dcd_brightness_rl.setVisibility(View.VISIBLE);
            }else{
                dcd_brightness_rl.setVisibility(View.GONE);
            }
        }else {
            dcd_brightness_rl.setVisibility(View.GONE);
        }
    }

    protected void obtainScheduleActions() {
        // Actions are fetched only when the schedule has none loaded yet, and the controls are
        // initialised once they arrive. If the fetch fails, the dialog is dismissed, the error is
        // shown and initActionStatus does not run.
        if (mScheduleInfo.getScheduleActions() == null) {
            ErrorListener errorListener = new ErrorListener() {

                @Override
                public void onErrorResponse(AylaError errorType) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(errorType,getString(R.string.unknown_error)), Toast.LENGTH_LONG).show();
                }
            };

            // Both the success and error callbacks below dismiss this dialog.
            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle, R.string.schedule_MSG_updatingScheduleBody);

            mScheduleInfo.getSchedule().fetchActions(new Response.Listener<AylaScheduleAction[]>() {

                @Override
                public void onResponse(AylaScheduleAction[] response) {
                    HHMainActivity.getInstance().dismissWaitDialog();

                    mScheduleInfo.setScheduleActions(response);

                    initActionStatus();
                }

            }, errorListener);

        } else {
            initActionStatus();
        }

    }

    protected void saveSchedule() {
        // Only shows the wait dialog; the dialog is dismissed by the callbacks of the server calls
        // in this class.
        HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle, R.string.schedule_MSG_updatingScheduleBody);
    }

    /**
     * Returns true when the schedule can be saved; otherwise shows a toast and returns false.
     */
    protected boolean checkSchedule() {
        // Zero means no problem was found; any other value is a string resource id used as the
        // toast message.
        int reason = 0;

        if (mScheduleInfo.isActive() && mScheduleInfo.getActions().size() == 0) {
            reason = R.string.no_actions_set;
        }
        // Checked after the actions rule, so when both rules fail the message about schedule times
        // is the one shown.
        if ( mScheduleInfo.isTimer() == false && mScheduleInfo.getStartTimeEachDay() == null) {
            reason = R.string.configure_schedule_times;
        }

        if (reason != 0) {
            Toast.makeText(HHScheduleAddBasicFragment.this.getActivity(), reason, Toast.LENGTH_LONG).show();
        }

        return reason == 0;
    }

    /**
     * Reports whether any loaded action is named "brightness"; it expects the schedule's actions
     * to be non-null.
     */
    private boolean isExistBrightness(){
        boolean isExist=false;
        AylaScheduleAction[] scheduleActions=mScheduleInfo.getScheduleActions();
        for (AylaScheduleAction actions:scheduleActions){
            if(actions.getName().equals("brightness")){
              isExist=true;
              break;
            }
        }
        return isExist;
    }

    protected void saveScheduleToServer(){
        // Edit mode changes the values of the actions already on the schedule and sends them in
        // saveScheduleALL; add mode creates new actions on the server first.
        if(isEdit){
            if (mScheduleInfo.getScheduleActions() != null) {
                isExistBrightness();
                for (AylaScheduleAction actions:mScheduleInfo.getScheduleActions()){
                    // The action for the first schedulable property gets "1" or "0"; a
                    // "brightness" action gets the current percent and is enabled only while the
                    // main action is on, so turning the action off keeps the value but disables
                    // it.
                    if(actions.getName().equals(_deviceModel.getSchedulablePropertyNames()[0])){
                        if(isActionON){
                            actions.setValue("1");
                        }else{
                            actions.setValue("0");
                        }
                    }else if(actions.getName().equals("brightness")){
                        actions.setValue(mBrightnessValue+"");
                        if (isActionON) {
                                actions.setActive(true);
                        }else {
                            actions.setActive(false);
                        }
                    }
                }
            }
            saveScheduleALL();
        }else {
            // In add mode nothing is sent when the schedule has no actions loaded.
            if (mScheduleInfo.getScheduleActions() != null) {
                mScheduleInfo.setActive(true);
                // The queue is cleared so a second save does not create the actions again
                // alongside the new ones.
                actions.clear();
                AylaScheduleAction action = new AylaScheduleAction();
                action.setName(_deviceModel.getSchedulablePropertyNames()[0]);
                action.setActive(true);
                action.setType("SchedulePropertyAction");
                action.setBaseType("boolean");
                // AtEnd is the fire point used for both actions built here.
                action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                if (isActionON) {
                    action.setValue("1");
                } else {
                    action.setValue("0");
                }
                actions.add(action);
                // Only Lamp and FloorLamp devices get a second, integer-typed brightness action,
                // so the queue holds one or two actions.
                if(OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel())== OEMInfo.HHDeviceType.FloorLamp || OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel())== OEMInfo.HHDeviceType.Lamp){
                    AylaScheduleAction action1 = new AylaScheduleAction();
                    action1.setName("brightness");
                    if (isActionON) {
                        action1.setActive(true);
                    }else {
                        action1.setActive(false);
                    }
                    action1.setType("SchedulePropertyAction");
                    action1.setBaseType("integer");
                    action1.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                    action1.setValue(mBrightnessValue+"");
                    actions.add(action1);
                }
                // The queued actions are created on the server one after another, and
                // saveScheduleALL runs only after the last succeeds.
                startAddAction();
            }
        }
    }


    /**
     * Queue of actions to create in add mode, filled by saveScheduleToServer and walked by
     * obtainNextScheduleAction.
     */
    List<AylaScheduleAction> actions=new ArrayList<>();
    /**
     * Index into actions of the action being created; starts at -1 so the first increment gives 0.
     */
    private int currObtainIndex = -1;
    private AylaScheduleAction currObtainSchedule = null;
    /**
     * Collects the actions returned by the server at the same index as in the queue, then replaces
     * the schedule's actions when the queue is done.
     */
    AylaScheduleAction[] aylaScheduleActions;
    private void startAddAction(){
        currObtainIndex = -1;
        // Sized for the most actions saveScheduleToServer can queue (on/off plus brightness).
        aylaScheduleActions=new AylaScheduleAction[2];
        // Create the queued actions on the schedule one after another
        obtainNextScheduleActions();
    }
    private void obtainNextScheduleActions() {
        currObtainSchedule = obtainNextScheduleAction();
        if (currObtainSchedule == null) {
            // We are done!
            mScheduleInfo.setScheduleActions(aylaScheduleActions);
            saveScheduleALL();
        } else {
            obtainActionsInfo(currObtainSchedule);
        }
    }

    /**
     * Advances the shared index and returns the action there, or null once past the end; with two
     * queued actions the index goes 0, 1, then 2, which returns null.
     */
    private AylaScheduleAction obtainNextScheduleAction() {
        currObtainIndex++;
        if (currObtainIndex >= actions.size()) {
            return  null;
        } else {
            AylaScheduleAction action = actions.get(currObtainIndex);
            return action;
        }
    }

    /**
     * Creates one action on the schedule; on success the result is stored at the current index and
     * the next action is started, so the calls run strictly in order.
     */
    private void obtainActionsInfo(AylaScheduleAction action) {
        Response.Listener<AylaScheduleAction> listener = new Response.Listener<AylaScheduleAction>() {
            @Override
            public void onResponse(AylaScheduleAction response) {
                aylaScheduleActions[currObtainIndex]=response;
                obtainNextScheduleActions();
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError errorType) {
                // On failure the chain stops here: the dialog closes, the error is shown and the
                // schedule itself is not updated.
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(errorType,getString(R.string.unknown_error)), Toast.LENGTH_LONG).show();
            }
        };
        mScheduleInfo.getSchedule().createAction(action, listener, errorListener);

    }

    private void saveScheduleALL(){
        // Listeners for our calls
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError errorType) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(errorType,getString(R.string.unknown_error)), Toast.LENGTH_LONG).show();
            }
        };
        // The schedule is always sent as active, whether adding or editing.
        mScheduleInfo.setActive(true);
        _device.updateSchedule(mScheduleInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
            @Override
            public void onResponse(AylaSchedule response) {
                // In edit mode the changed action values are sent after the schedule update
                // succeeds, and the screen is left only after that second call succeeds.
                if(isEdit){
                    AylaScheduleAction[] actions = mScheduleInfo.getScheduleActions();
                    int count = actions.length;
                    response.updateActions(actions, new Response.Listener<AylaScheduleAction[]>() {

                        @Override
                        public void onResponse(AylaScheduleAction[] response) {
                            HHMainActivity.getInstance().dismissWaitDialog();
                            Toast.makeText(HHScheduleAddBasicFragment.this.getActivity(), R.string.schedule_MSG_updated, Toast.LENGTH_SHORT).show();
                            HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
                        }

                    }, errorListener);
                }else{
                    // In add mode the actions were already created one by one, so the screen is
                    // left as soon as the schedule update succeeds.
                    HHMainActivity.getInstance().dismissWaitDialog();
                    HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
                }

            }

        }, errorListener);

    }
}
