/*
 * Shows one device's schedules in a list and lets the user add, edit, switch on or off, or delete
 * them. When the view is created, it looks up the device from the DSN argument, fetches the
 * device's time zone (UTC when none is set), then its schedules, then each schedule's actions one
 * request at a time. Schedules that have actions, an end date and an end time become typed list
 * entries sorted by type. The rest go into a spare pool, whose first entry is handed to the add
 * screens as the schedule to fill in. Adding is capped at five schedules in total and five of each
 * type.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.Schedule;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.adapters.HHScheduleAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class HHScheduleListoldFragment extends HHAppFragment {
    /**
     * Inflated view, cached across onCreateView calls so the views, lists and adapter are set up
     * only once per fragment instance.
     */
    View root;
    public static final String ARG_DEVICE_TZ = "deviceTZ";
    public static final String SCH_DEF_NAME = "sch";
    public static final String ARG_DEVICE_DSN = "deviceDSN";

    /**
     * Entries shown by the adapter; the adapter is built on this same list object, so it is
     * refilled in place and never replaced. The add caps also count this list.
     */
    private List<UISchedule> _scheduleHandlers;
    /**
     * Valid schedules collected during one fetch pass; copied into the shown list only when the
     * pass ends.
     */
    private List<UISchedule> _scheduleQueryList;
    private AylaSchedule[] _schedules;
    /**
     * Spare schedules: no actions, an empty end date or end time, or an action fetch that failed.
     * They are not shown, but an add reuses the first one.
     */
    private List<UISchedule> _schedulesNotAdd;
    private ViewModel _deviceModel;
    private AylaDevice _device;
    /**
     * Device time zone, set from the time-zone response. It is needed to build each UISchedule and
     * is passed on to the add and edit screens.
     */
    private TimeZone _tz;
    private HHScheduleAdapter mScheduleAdapter;

    private RelativeLayout dcs_nocontentrl;
    private ListView dcs_showlv;

    /**
     * UISchedule being built for the current action fetch. One shared field is enough because only
     * one action fetch is outstanding at a time.
     */
    private UISchedule schedule;
    /**
     * Reset copy of the schedule being deleted. It is kept in a field so the nested callbacks can
     * reach it.
     */
    Schedule deleteScheduleInfo = null;

    /**
     * Only the DSN goes into the arguments; the device and its view model are resolved again in
     * onCreateView.
     */
    public static HHScheduleListoldFragment newInstance(ViewModel deviceModel) {
        HHScheduleListoldFragment frag = new HHScheduleListoldFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * An add needs a spare schedule to fill in, so with an empty spare pool the tap is consumed
     * and nothing happens. The total cap is checked before the per-type cap. For example, with 3
     * one-time and 2 cycle entries shown, the total is 5 and even a delay timer is refused.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (_schedulesNotAdd.size() == 0) {
            return true;
        }
        UISchedule tmpSche = _schedulesNotAdd.get(0);
        if(isAddQuantityCeiling(5)){
            Toast.makeText(getContext(),R.string.schedule_text_overNumb,Toast.LENGTH_SHORT).show();
            return true;
        }
        // Type numbers match scheduleType: 1 one-time, 2 cycle, 0 delay.
        switch (item.getItemId()) {
            case R.id.action_add_oneTimer:
                if(isAddQuantityCeiling(1,5)){
                    Toast.makeText(getContext(),R.string.schedule_text_overNumb,Toast.LENGTH_SHORT).show();
                    break;
                }
                HHScheduleAddOneFragment scn_add_oneFragment = HHScheduleAddOneFragment.newInstance(_deviceModel, tmpSche, false,_tz);
                HHMainActivity.getInstance().pushFragment(scn_add_oneFragment);
                break;
            case R.id.action_add_cycleTimer:
                if(isAddQuantityCeiling(2,5)){
                    Toast.makeText(getContext(),R.string.schedule_text_overNumb,Toast.LENGTH_SHORT).show();
                    break;
                }
                HHScheduleAddCycleFragment scn_add_cycleFragment = HHScheduleAddCycleFragment.newInstance(_deviceModel, tmpSche, false, _tz);
                HHMainActivity.getInstance().pushFragment(scn_add_cycleFragment);
                break;
            case R.id.action_add_delayTimer:
                if(isAddQuantityCeiling(0,5)){
                    Toast.makeText(getContext(),R.string.schedule_text_overNumb,Toast.LENGTH_SHORT).show();
                    break;
                }
                HHScheduleAddDelayFragment scn_add_delayFragment = HHScheduleAddDelayFragment.newInstance(_deviceModel, tmpSche, false, _tz);
                HHMainActivity.getInstance().pushFragment(scn_add_delayFragment);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the add menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.deviceDetail_text_schedule);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.hh_fragment_schedule_list, container, false);
            initView(root);

            String deviceDsn = getArguments().getString(ARG_DEVICE_DSN);

            // The device must already be known to the device manager; every later request goes
            // through _device.
            _device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(deviceDsn);
            _deviceModel = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(_device);

            // Dismissed by onDeviceUpdated once the fetch pass ends, or by an error listener.
            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle, R.string.schedule_MSG_updatingScheduleBody);
        }

        // Local listener that shadows the errorListener field, so the schedule fetch below shows
        // HHErrorUtils' user message instead of the raw error text.
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)), Toast.LENGTH_LONG).show();
            }
        };

        // The time zone is fetched first because the schedules are only requested inside its
        // success callback, and each UISchedule needs _tz.
        _device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone response) {
                if (response.tzId != null) {
                    _tz = TimeZone.getTimeZone(response.tzId);
                } else {
                    _tz = TimeZone.getTimeZone("UTC");
                }
                _device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        // An empty or null result skips the action pass and clears both lists, so
                        // the empty-state view is shown.
                        _schedules = response;
                        if (_schedules != null && _schedules.length > 0) {
                            startObtainActions();
                        } else {
                            _scheduleQueryList.clear();
                            _schedulesNotAdd.clear();
                            onDeviceUpdated();
                        }
                    }
                }, errorListener);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)), Toast.LENGTH_LONG).show();
            }
        });
        return root;
    }

    /**
     * The lists are created here, before any callback can use them. The adapter keeps a reference
     * to _scheduleHandlers, so clear/addAll followed by notifyDataSetChanged refreshes the list.
     */
    private void initView(View rootView) {
        dcs_nocontentrl = (RelativeLayout) rootView.findViewById(R.id.dcs_nocontentrl);
        dcs_showlv = (ListView) rootView.findViewById(R.id.dcs_showlv);
        _schedulesNotAdd = new ArrayList<>();
        _scheduleHandlers = new ArrayList<>();
        _scheduleQueryList = new ArrayList<>();
        mScheduleAdapter = new HHScheduleAdapter(getActivity(), _scheduleHandlers);
        dcs_showlv.setAdapter(mScheduleAdapter);
        mScheduleAdapter.setOnEditListener(onEditListener);
        mScheduleAdapter.setOnDeleteListener(onDeleteListener);
    }

    /**
     * Works on a clone, so the shown entry stays unchanged until the server confirms. The schedule
     * is not removed from the device. Instead its actions are cleared, it is set inactive, both
     * dates are cleared, the start time becomes midnight and the end time is empty. If the server
     * keeps that empty end time, the next load treats it as a spare in isNotValildSchdule.
     */
    HHScheduleAdapter.OnDeleteListener onDeleteListener = new HHScheduleAdapter.OnDeleteListener() {
        @Override
        public void deleteSchedule(final UISchedule scheduleInfo) {
            try {
                deleteScheduleInfo = scheduleInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            String scheduleName = deleteScheduleInfo.getSchedule().getName();
            deleteScheduleInfo.getSchedule().setDisplayName(scheduleName);
            deleteScheduleInfo.getSchedule().setStartDate(null);
            deleteScheduleInfo.getSchedule().setActive(false);
            deleteScheduleInfo.getSchedule().setEndDate(null);
            deleteScheduleInfo.getSchedule().setEndTimeEachDay("");
            deleteScheduleInfo.getSchedule().setStartDate(null);
            deleteScheduleInfo.getSchedule().setStartTimeEachDay("00:00:00");

            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_deleteTitle, R.string.schedule_MSG_deletingScheduleBody);
            // First delete all of the schedule actions. When done, update the schedule with its reset fields.
            deleteScheduleInfo.getSchedule().deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    // Runs only after all actions are deleted; failures here go to the
                    // errorListener field, which shows the raw error text.
                    _device.updateSchedule(deleteScheduleInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
                        @Override
                        public void onResponse(AylaSchedule response) {

                            HHMainActivity.getInstance().dismissWaitDialog();
                            // Removes the original shown entry, not the clone. The freed schedule
                            // only rejoins the spare pool after the next fetch pass.
                            _scheduleHandlers.remove(scheduleInfo);
                            updateUI();
                        }
                    }, errorListener);
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(AylaError error) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    Toast.makeText(HHMainActivity.getInstance(),
                            HHErrorUtils.getUserMessage(HHMainActivity.getInstance(), error, R.string.unknown_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Publishes the finished fetch pass: the shown list is replaced by the collected valid
     * schedules, then the wait dialog is closed.
     */
    private void onDeviceUpdated() {
        _scheduleHandlers.clear();
        _scheduleHandlers.addAll(_scheduleQueryList);

        HHMainActivity.getInstance().dismissWaitDialog();
        updateUI();
    }

    /// 更新UI
    private void updateUI() {
        // Switches between the list and the no-content layout, then tells the adapter the backing
        // list changed.
        if (_scheduleHandlers.size() == 0) {
            dcs_showlv.setVisibility(View.GONE);
            dcs_nocontentrl.setVisibility(View.VISIBLE);
        } else {
            dcs_showlv.setVisibility(View.VISIBLE);
            dcs_nocontentrl.setVisibility(View.GONE);
        }
        mScheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Starts at -1 so the first increment in obtainNextSchedule selects index 0.
     */
    private int currObtainIndex = -1;
    private AylaSchedule currObtainSchedule = null;

    /*确保对服务器请求获取Schedule数据的顺序*/
    private void startObtainActions() {
        // Both result lists are cleared so a repeated fetch pass does not add duplicates.
        _scheduleQueryList.clear();
        _schedulesNotAdd.clear();
        currObtainIndex = -1;
        obtainNextScheduleActions();
    }

    /**
     * Moves the pass forward one schedule: each fetch callback, success or error, calls back in
     * here, so the requests run strictly one after another. When none are left, entries are sorted
     * by type ascending (delay 0, one-time 1, cycle 2). Collections.sort is stable, so server
     * order is kept within a type.
     */
    private void obtainNextScheduleActions() {
        currObtainSchedule = obtainNextSchedule();
        if (currObtainSchedule == null) {
            Collections.sort(_scheduleQueryList, new Comparator<UISchedule>() {
                @Override
                public int compare(UISchedule u1, UISchedule u2) {
                    return u1.getmSType().compareTo(u2.getmSType());
                }
            });
            onDeviceUpdated();
            return;
        }
        obtainActionsInfo(currObtainSchedule);
    }

    /**
     * Advances the shared index and returns null past the end of _schedules, which ends the pass.
     */
    private AylaSchedule obtainNextSchedule() {
        currObtainIndex++;
        if (currObtainIndex >= _schedules.length) {
            return null;
        }
        return _schedules[currObtainIndex];
    }

    /**
     * Builds the UISchedule before the request so both callbacks fill the same object. An error
     * adds it to the spare pool and continues, so one failing schedule does not stop the pass.
     */
    private void obtainActionsInfo(final AylaSchedule aylaSchedule) {
        schedule = new UISchedule(aylaSchedule, _tz);
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // 获取动作失败时，该定时器作为可替换的定时器，继续获取下一个
                _schedulesNotAdd.add(schedule);
                obtainNextScheduleActions();
            }
        };
        aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
            @Override
            public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                schedule.setScheduleActions(aylaScheduleActions);
                // Only schedules that pass the validity check get a type and a place in the list;
                // the rest become spares.
                if(!isNotValildSchdule(aylaSchedule,aylaScheduleActions)) {
                	int type = scheduleType(aylaSchedule);
                    schedule.setmSType(type);
                    _scheduleQueryList.add(schedule);
                }else{
                	_schedulesNotAdd.add(schedule);
                }
                obtainNextScheduleActions();
            }
        }, errorListener);
    }

    /**
     * Returns true when the end date is empty, the end time is empty, or no actions came back. Any
     * one of these is enough.
     */
    private boolean isNotValildSchdule(AylaSchedule aylaSchedule, AylaScheduleAction[] aylaScheduleActions) {
        boolean noneScheduleAction = aylaScheduleActions.length == 0?true:false;
        // 只要结束日期，结束时间中有一个为空，或者是动作接口中的动作为空（无效的定时器），则该定时器不可编辑，替换定时器
        return aylaSchedule.getEndDate().equals("") || aylaSchedule.getEndTimeEachDay().equals("") || noneScheduleAction;
    }

    private boolean isOneSchedule(AylaSchedule aylaSchedule) {
        return !aylaSchedule.getDisplayName().equals("DelayTimer") && (aylaSchedule.getDaysOfWeek() == null || aylaSchedule.getDaysOfWeek().length == 0);
    }

    private boolean isDelaySchedule(AylaSchedule aylaSchedule) {
        return aylaSchedule.getDisplayName().equals("DelayTimer");
    }

    /**
     * Chooses the type by precedence: a display name containing "DelayTimer" gives 0 even if days
     * are set; otherwise non-empty days of week give 2; otherwise 1. For example, name "Morning"
     * with two days set gives 2, and with no days gives 1.
     */
    private int scheduleType(AylaSchedule aylaSchedule) {
        int type = 1;
        if (aylaSchedule.getDisplayName().contains("DelayTimer")) {
            type = 0;   // delayTimer
        } else if (aylaSchedule.getDaysOfWeek() != null && aylaSchedule.getDaysOfWeek().length != 0) {
            type = 2;   // cycleTimer
        }
        return type;
    }


    /**
     * Opens the screen matching the entry's type in edit mode. A type other than 0, 1 or 2 opens
     * nothing.
     */
    HHScheduleAdapter.OnEditListener onEditListener = new HHScheduleAdapter.OnEditListener() {
        @Override
        public void editSchedule(final UISchedule scheduleInfo) {
            if (scheduleInfo.getmSType() == 1){
                startAddOneActivity(scheduleInfo,true);
            }else if (scheduleInfo.getmSType() == 2){
                startAddCycleActivity(scheduleInfo,true);
            }else if (scheduleInfo.getmSType() == 0){
                startAddDelayActivity(scheduleInfo,true);
            }
        }

        @Override
        public void editScheduleActive(final UISchedule scheduleInfo, final boolean active) {
            try {
                Schedule copyScheduleInfo = scheduleInfo.clone();
                copyScheduleInfo.getSchedule().setActive(active);
                _device.updateSchedule(copyScheduleInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
                    @Override
                    public void onResponse(AylaSchedule response) {
                        scheduleInfo.setActive(active);
                        updateUI();
                    }
                }, errorListener);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the delete update and the active toggle; closes any wait dialog and shows the raw
     * error text.
     */
    final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(AylaError error) {
            HHMainActivity.getInstance().dismissWaitDialog();
            Toast.makeText(HHMainActivity.getInstance(), error.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each helper pushes the matching screen with the device model and time zone. isEdit is true
     * from the edit listener and false from the add menu.
     */
    private void startAddOneActivity(UISchedule scheduleInfo, boolean isEdit) {
        HHScheduleAddOneFragment scn_add_oneFragment = HHScheduleAddOneFragment.newInstance(_deviceModel, scheduleInfo, isEdit,_tz);
        HHMainActivity.getInstance().pushFragment(scn_add_oneFragment);
    }


    private void startAddCycleActivity(UISchedule scheduleInfo, boolean isEdit) {
        HHScheduleAddCycleFragment scn_add_cycleFragment = HHScheduleAddCycleFragment.newInstance(_deviceModel, scheduleInfo, isEdit, _tz);
        HHMainActivity.getInstance().pushFragment(scn_add_cycleFragment);
    }


    private void startAddDelayActivity(UISchedule scheduleInfo, boolean isEdit) {
        HHScheduleAddDelayFragment scn_add_delayFragment = HHScheduleAddDelayFragment.newInstance(_deviceModel, scheduleInfo, isEdit, _tz);
        HHMainActivity.getInstance().pushFragment(scn_add_delayFragment);
    }

    /*某类型的定时器数量是否已达到上限*/
    private boolean isAddQuantityCeiling(int type,int count){
        boolean isCeiling = false;
        int oneCount = 0;
        try{
            for(int index = 0;index<_scheduleHandlers.size(); index++){
                UISchedule tmp = _scheduleHandlers.get(index);
                if(tmp.getmSType() == type ){
                    oneCount += 1;
                }
            }
            if(oneCount >= count){
                isCeiling  = true;
            }

        }catch (Exception e){
           e.printStackTrace();
        }
        return isCeiling;
    }

    /*定时器总数是否已达到上限*/
    private boolean isAddQuantityCeiling(int count){
        boolean isCeiling = false;
        int oneCount = 0;
        for(int index = 0;index<_scheduleHandlers.size(); index++){
            UISchedule tmp = _scheduleHandlers.get(index);
            oneCount += 1;
        }
        if(oneCount >= count){
            isCeiling  = true;
        }

        return isCeiling;
    }

}
