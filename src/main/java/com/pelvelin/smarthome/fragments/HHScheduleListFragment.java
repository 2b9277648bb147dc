/*
 * Shows a device's schedules in a list and lets the user add, edit, switch on or off, or clear
 * them. onCreateView looks up the device from the DSN argument and calls fetchSchedule, which
 * reads the device time zone and then its schedules. scheduleShowHandler splits the schedules into
 * shown entries and empty slots and publishes the shown ones. It then loads each shown entry's
 * actions one at a time and publishes again. An add request records a type in mSelectType and
 * refetches; when the chain ends with isShowTips set, the handler opens the matching add page on
 * the first empty slot, while isScheduleFetching blocks new requests until the fetch ends.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.LifeCycle;
import com.pelvelin.smarthome.fragments.adapters.HHScheduleAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Displays a list of Schedules for a Device and allows manipulating existing Schedules or
 * add new Schedules
 */
public class HHScheduleListFragment extends HHAppFragment {


    /**
     * Argument key for the device serial number; newInstance writes it and onCreateView reads it
     * back to look the device up in the device manager.
     */
    public static final String ARG_DEVICE_DSN = "deviceDSN";
    public static final String ARG_DEVICE_TZ = "deviceTZ";
    public static final String SCH_DEF_NAME = "sch";

    private ViewModel _deviceModel;
    private AylaDevice _device;
    /**
     * Device time zone from the latest fetch, or UTC when the device reports none; every
     * UISchedule and every add or edit page is built with it.
     */
    private TimeZone _tz;
    /**
     * Raw schedule array from the latest fetchSchedules response, kept so the index-driven walks
     * can step through it.
     */
    private AylaSchedule[] _schedules;
    /**
     * The list handed to the adapter; onDeviceUpdated clears and refills it in place rather than
     * assigning a new list, and the add limits count its entries.
     */
    private List<UISchedule> _scheduleHandlers;
    /**
     * Schedules of the latest fetch that have both an end date and a daily end time, sorted by
     * type; onDeviceUpdated copies it into _scheduleHandlers.
     */
    private List<UISchedule> _scheduleQueryList;//委托查询列表
    /**
     * Schedules lacking an end date or daily end time; they are treated as free slots, and an add
     * always starts from the first one.
     */
    private List<UISchedule> _schedulesNotAdd;

    private OEMInfo.HHDeviceType mDeviceType;
    private HHScheduleAdapter mScheduleAdapter;

    //界面控件
    View root;
    private SwipeRefreshLayout schedule_srl;
    private RelativeLayout dcs_nocontentrl;
    private ListView dcs_showlv;
    FloatingActionsMenu addScheduleBt;

    /**
     * Cap on how many schedules may be shown before adding is refused with a toast.
     */
    private final int scheduleCount = 6;//总的定时数量
    /**
     * Pending add choice: -1 none, 0 delay timer, 1 one-time timer, 2 cycle timer, matching the
     * codes of scheduleType.
     */
    private int mSelectType = -1;

    /**
     * 是否正在更新定时
     */
    private boolean isScheduleFetching = false;
    /**
     * 是否显示进度框
     */
    private boolean isShowTips = true;

    public HHScheduleListFragment() {
    }

    /**
     * Only the DSN goes into the arguments; the device and its view model are looked up again in
     * onCreateView.
     */
    public static HHScheduleListFragment newInstance(ViewModel deviceModel) {
        HHScheduleListFragment fragment = new HHScheduleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item first sets isShowTips, so the fetch below ends by opening an add page for
        // mSelectType; an unmatched item id keeps the earlier mSelectType and still fetches.
        isShowTips = true;
        switch (item.getItemId()) {
            case R.id.action_add_delayTimer:
                mSelectType = 0;
                break;
            case R.id.action_add_oneTimer:
                mSelectType = 1;
                break;
            case R.id.action_add_cycleTimer:
                mSelectType = 2;
                break;
            // Refresh only reloads the list: with isShowTips false, updatedHanlder sends no
            // message, so no add page opens.
            case R.id.action_schedule_refresh:
                isShowTips = false;
                break;
        }

        // Don't let the user add another schedule when we are already doing work
        if (isScheduleFetching) {
            return true;
        }

        // Only the refresh path shows the wait dialog here; add requests show none before their
        // fetch.
        if (!isShowTips) {
            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                    R.string.schedule_MSG_updatingScheduleBody);
        }

        fetchSchedule();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the add and refresh entries of onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.deviceDetail_text_schedule);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending add choice so it is not acted on by a later fetch.
        mSelectType = -1;
    }

    /**
     * Fetch the timezone from the device, then fetch the device's schedules.
     */
    private void fetchSchedule() {
        // Stays true until updatedHanlder runs, the schedule list comes back empty, or an error
        // listener clears it; while true, new add or refresh requests are ignored.
        isScheduleFetching = true;
        // The time zone is fetched first because each UISchedule built from the schedules needs
        // _tz.
        _device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone timeZone) {
                // Got the timezone
                if (timeZone.tzId != null) {
                    _tz = TimeZone.getTimeZone(timeZone.tzId);
                } else {
                    // Use UTC by default if the timezone isn't available
                    _tz = TimeZone.getTimeZone("UTC");
                }

                // Failures here go to the errorListener field, which clears isScheduleFetching and
                // shows the raw error text.
                _device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] schedules) {
                        _schedules = schedules;
                        // A null or empty array skips scheduleShowHandler, so _scheduleHandlers
                        // keeps its previous entries and no add page opens even if one was
                        // requested.
                        if (_schedules != null && _schedules.length > 0) {
                            scheduleShowHandler();
                        } else {
                            isScheduleFetching = false;
                            schedule_srl.setRefreshing(false);
                            HHMainActivity.getInstance().dismissWaitDialog();
                        }
                    }
                }, errorListener);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Clearing the flag on a time zone failure lets the user retry; otherwise every
                // later add or refresh would be ignored.
                isScheduleFetching = false;
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(),
                        HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments must hold the DSN put there by newInstance; a fragment built with the bare
        // constructor has no arguments here.
        String deviceDsn = getArguments().getString(ARG_DEVICE_DSN);
        _device = AMAPCore.sharedInstance().getDeviceManager()
                .deviceWithDSN(deviceDsn);
        _deviceModel = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(_device);
        // The device type is derived from the OEM model and handed to the adapter in initView.
        mDeviceType = OEMInfo.deviceTypeFromOEMMode(_device.getOemModel());

        root = inflater.inflate(R.layout.hh_fragment_schedule_list, container, false);

        initView(root);

        // mLifeCycleType comes from HHAppFragment; the dialog is shown only for the OnCreate
        // lifecycle type, and onDeviceUpdated or an error later dismisses it.
        if (mLifeCycleType == LifeCycle.LifeCycleType.OnCreate) {
            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                    R.string.schedule_MSG_updatingScheduleBody);
        }

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(),
                        HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)),
                        Toast.LENGTH_LONG).show();
            }
        };

        // initView disables this layout, so the swipe gesture does not reach this listener; the
        // layout's spinner is still stopped in fetchSchedule and onDeviceUpdated.
        schedule_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSchedule();
            }
        });
        schedule_srl.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load must only show the list, so the finish message that would open an add
        // page is suppressed.
        isShowTips = false;//取消定时信息显示的handler提示
        fetchSchedule();
        return root;
    }

    /**
     * 初始化显示界面
     */
    private void initView(View root) {
        schedule_srl = (SwipeRefreshLayout) root.findViewById(R.id.schedule_srl);
        dcs_nocontentrl = (RelativeLayout) root.findViewById(R.id.dcs_nocontentrl);
        dcs_showlv = (ListView) root.findViewById(R.id.dcs_showlv);

        // The lists must exist before the adapter is built, since the adapter receives
        // _scheduleHandlers.
        _schedulesNotAdd = new ArrayList<>();
        _scheduleHandlers = new ArrayList<>();
        _scheduleQueryList = new ArrayList<>();

        mScheduleAdapter = new HHScheduleAdapter(getActivity(), _scheduleHandlers);
        mScheduleAdapter.setDeviceType(mDeviceType);
        dcs_showlv.setAdapter(mScheduleAdapter);
        mScheduleAdapter.setOnEditListener(onEditListener);
        mScheduleAdapter.setOnDeleteListener(onDeleteListener);

        addScheduleBt = (FloatingActionsMenu) root.findViewById(R.id.addScheduleBtn);
        FloatingActionButton cycleTimerBt = (FloatingActionButton) root.findViewById(R.id.cycleTimerBtn);
        cycleTimerBt.setTitle(getString(R.string.schedule_text_cycleTimer));
        FloatingActionButton oneTimerBt = (FloatingActionButton) root.findViewById(R.id.oneTimerBtn);
        oneTimerBt.setTitle(getString(R.string.schedule_text_oneTimer));
        FloatingActionButton delayTimerBt = (FloatingActionButton) root.findViewById(R.id.delayTimerBtn);
        delayTimerBt.setTitle(getString(R.string.schedule_text_delayTimer));

        cycleTimerBt.setOnClickListener(this.onClickListener);
        oneTimerBt.setOnClickListener(this.onClickListener);
        delayTimerBt.setOnClickListener(this.onClickListener);

        // Turns off pull to refresh; refreshing goes through the options menu instead.
        schedule_srl.setEnabled(false);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same type codes as the options menu. The choice is acted on when the following
            // fetch completes.
            isShowTips = true;
            switch (v.getId()) {
                case R.id.cycleTimerBtn:
                    mSelectType = 2;
                    break;
                case R.id.oneTimerBtn:
                    mSelectType = 1;
                    break;
                case R.id.delayTimerBtn:
                    mSelectType = 0;
                    break;
            }


            // Don't let the user add another schedule when we are already doing work
            if (isScheduleFetching) {
                // The choice stays recorded; because isShowTips is now true, the running fetch
                // will act on it when it reaches updatedHanlder.
                return;
            }
            //收起悬浮按钮
            addScheduleBt.collapse();
            // A fresh fetch is needed so the free slot and the counts used by the add limits are
            // current.
            fetchSchedule();
        }
    };

    /**
     * 显示更新列表的handler
     */
    Handler handler = new Handler() {
        // Message 0 is sent by updatedHanlder; the handler is bound to the looper of the thread
        // that creates the fragment.
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                handlerMessageFetchFinished();
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Opens the add page chosen in mSelectType on the first free schedule slot, after checking the
     * limits against the freshly published list.
     */
    private void handlerMessageFetchFinished() {
        // No free slot on the device means nothing can be added, and this returns without any
        // message to the user.
        if (_schedulesNotAdd.size() == 0) {
            return;
        }
        // Total check: with 6 shown schedules and scheduleCount 6, the toast is shown and
        // mSelectType stays set.
        if (isAddQuantityCeiling(scheduleCount)) {//是否超出定时总数量
            Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
            return;
        }

        // Always the first free slot; the add page receives it with edit mode false.
        UISchedule schedule = _schedulesNotAdd.get(0);
        switch (mSelectType) {
            case 0:
                // The choice is cleared before the type limit check, so a refused request is not
                // repeated by the next fetch.
                mSelectType = -1;
                if (isAddQuantityCeiling(0, scheduleCount)) {
                    Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
                    return;
                }

                HHScheduleAddDelayFragment delayFragment = HHScheduleAddDelayFragment.newInstance(_deviceModel, schedule, false, _tz);
                HHMainActivity.getInstance().pushFragment(delayFragment);
                break;
            case 1:
                mSelectType = -1;
                if (isAddQuantityCeiling(1, scheduleCount)) {
                    Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
                    return;
                }

                HHScheduleAddOneFragment fragment = HHScheduleAddOneFragment.newInstance(_deviceModel, schedule, false, _tz);
                HHMainActivity.getInstance().pushFragment(fragment);
                break;
            case 2:
                mSelectType = -1;
                if (isAddQuantityCeiling(2, scheduleCount)) {
                    Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
                    return;
                }

                HHScheduleAddCycleFragment fragment1 = HHScheduleAddCycleFragment.newInstance(_deviceModel, schedule, false, _tz);
                HHMainActivity.getInstance().pushFragment(fragment1);
                break;
        }
    }

    /**
     * 列表编辑监听
     */
    HHScheduleAdapter.OnEditListener onEditListener = new HHScheduleAdapter.OnEditListener() {
        // Opens the page that matches the entry's type code, in edit mode; any other code opens
        // nothing.
        @Override
        public void editSchedule(UISchedule scheduleInfo) {
            // 进入定时编辑页面
            if (scheduleInfo.getmSType() == 1) {
                startAddOneActivity(scheduleInfo, true);
            } else if (scheduleInfo.getmSType() == 2) {
                startAddCycleActivity(scheduleInfo, true);
            } else if (scheduleInfo.getmSType() == 0) {
                startAddDelayActivity(scheduleInfo, true);
            }

        }

        // Works on a clone, so the shown entry changes only after the device accepts the update.
        @Override
        public void editScheduleActive(final UISchedule scheduleInfo, final boolean isActive) {
            try {
                final Schedule schedule = scheduleInfo.clone();

                if (isActive) {
                    //判断结束时间小于现在时间,开始时间后推一天
                    Calendar futureCalendar = Calendar.getInstance();
                    // Example: daily end 08:30 and now 10:00 gives today 08:30:59, which is
                    // earlier, so the start date becomes tomorrow at the current time; with end
                    // 22:00 the start date is unchanged.
                    futureCalendar.set(Calendar.HOUR_OF_DAY, scheduleInfo.getEndTimeEachDay().getTime().getHours());
                    futureCalendar.set(Calendar.MINUTE, scheduleInfo.getEndTimeEachDay().getTime().getMinutes());
                    futureCalendar.set(Calendar.SECOND, 59);
                    Calendar nowCalendar = Calendar.getInstance();
                    if (futureCalendar.getTime().getTime() < nowCalendar.getTime().getTime()) {
                        Date date = new Date();
                        Calendar futuStart = Calendar.getInstance();
                        futuStart.setTime(date);
                        futuStart.add(Calendar.DATE, 1);
                        schedule.setStartDate(futuStart);
                    }
                }

                // The active flag is set on the clone's AylaSchedule, which is what updateSchedule
                // sends.
                schedule.getSchedule().setActive(isActive);

                // Update the Schedule
                _device.updateSchedule(schedule.getSchedule(),
                        new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(
                                    AylaSchedule aylaSchedule) {
                                // Mirrors the accepted state onto the shown entry and redraws the
                                // list.
                                scheduleInfo.setActive(isActive);
                                updateUI();
                            }
                        }, errorListener);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared failure handler for the schedule fetch, the active toggle and the delete chain; it
     * also clears isScheduleFetching.
     */
    final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(AylaError aylaError) {
            HHMainActivity.getInstance().dismissWaitDialog();
            Toast.makeText(HHMainActivity.getInstance(), aylaError.toString(), Toast.LENGTH_LONG).show();
            isScheduleFetching = false;
        }
    };

    /**
     * Working copy for the delete chain; its nested callbacks read it after deleteSchedule has
     * returned.
     */
    Schedule deleteScheduleInfo = null;

    //删除一个定时
    HHScheduleAdapter.OnDeleteListener onDeleteListener = new HHScheduleAdapter.OnDeleteListener() {

        // Clearing runs as three calls in a row: deactivate the schedule, delete all its actions,
        // then save a blanked copy; each starts only after the previous succeeds.
        @Override
        public void deleteSchedule(final UISchedule scheduleInfo) {
            try {
                // The wait dialog is dismissed only when the last step succeeds or one of the
                // error listeners runs.
                HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_deleteTitle, R.string.schedule_MSG_deletingScheduleBody);
                Schedule schedule = scheduleInfo.clone();

                schedule.getSchedule().setActive(false);

                // Update the Schedule
                _device.updateSchedule(schedule.getSchedule(),
                        new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(
                                    AylaSchedule aylaSchedule) {
                                // Pauses for 500 ms before the second phase, blocking whatever
                                // thread delivers this callback.
                                SystemClock.sleep(500);
                                scheduleInfo.setActive(false);
                                try {
                                    // If cloning fails, deleteScheduleInfo keeps its previous
                                    // value, or null on the first delete, and the next line uses
                                    // it.
                                    deleteScheduleInfo = scheduleInfo.clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                // The name is read before the fields are reset and written back as
                                // the display name.
                                String deleteScheduleName = deleteScheduleInfo.getSchedule().getName();//备份定时名
                                //用一次,清动作,再用一次
                                deleteScheduleInfo.getSchedule().setActive(false);
                                deleteScheduleInfo.getSchedule().setDisplayName(deleteScheduleName);
                                deleteScheduleInfo.getSchedule().setStartDate(null);
                                deleteScheduleInfo.getSchedule().setEndDate(null);
                                deleteScheduleInfo.getSchedule().setEndTimeEachDay("");
                                deleteScheduleInfo.getSchedule().setStartDate(null);
                                deleteScheduleInfo.getSchedule().setStartTimeEachDay("00:00:00");
                                // On failure here the dialog closes and a toast shows, but the
                                // entry has already been marked inactive and stays in the list.
                                deleteScheduleInfo.getSchedule().deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {

                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        _device.updateSchedule(deleteScheduleInfo.getSchedule(),
                                                new Response.Listener<AylaSchedule>() {
                                                    @Override
                                                    public void onResponse(AylaSchedule aylaSchedule) {
                                                        HHMainActivity.getInstance().dismissWaitDialog();
                                                        // The row is removed only after the blanked schedule
                                                        // has been saved.
                                                        _scheduleHandlers.remove(scheduleInfo);
                                                        updateUI();
                                                    }
                                                }, errorListener);

                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError errors) {
                                        HHMainActivity.getInstance().dismissWaitDialog();
                                        Toast.makeText(HHMainActivity.getInstance(),
                                                HHErrorUtils.getUserMessage(HHMainActivity.getInstance(), errors, R.string.unknown_error),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }, errorListener);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Publishes _scheduleQueryList: stops the spinner, replaces the adapter's contents, closes the
     * wait dialog and redraws.
     */
    private void onDeviceUpdated() {
        schedule_srl.setRefreshing(false);
        _scheduleHandlers.clear();
        _scheduleHandlers.addAll(_scheduleQueryList);
        HHMainActivity.getInstance().dismissWaitDialog();
        updateUI();
    }

    /**
     * Shows the empty-state view instead of the list when nothing is shown, then tells the adapter
     * the data changed.
     */
    private void updateUI() {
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
     * Entry being built by obtainActionsInfo; its callbacks read this field, which is safe only
     * because one fetch runs at a time.
     */
    private UISchedule schedule;

    //用于逐个获取显示定时的动作
    private int currObtainActionsIndex = -1;
    /**
     * Cursor for the action walk: the index starts at -1 and is advanced before each read.
     */
    private UISchedule currUISchedule = null;

    /**
     * 显示委托查询数据的定时信息
     */
    private void scheduleShowHandler() {
        // Both lists are cleared so a refetch does not keep entries from the previous pass.
        _scheduleQueryList.clear();
        _schedulesNotAdd.clear();

        for (final AylaSchedule currObtainSchedule : _schedules) {

            UISchedule schedule = new UISchedule(currObtainSchedule, _tz);
            // Entries are classified by their end date and daily end time alone, since actions are
            // not loaded yet.
            if (!isNotValildSchduleNoAction(currObtainSchedule)) {
                int deviceType = scheduleType(currObtainSchedule);
                schedule.setmSType(deviceType);
                _scheduleQueryList.add(schedule);
            } else {
                // Free slots get an empty action array, so their actions are never fetched.
                schedule.setScheduleActions(new AylaScheduleAction[0]);
                _schedulesNotAdd.add(schedule);
            }
        }

        // Collections.sort is stable, so entries are ordered delay, one-time, cycle and keep fetch
        // order within a type.
        Collections.sort(_scheduleQueryList, new Comparator<UISchedule>() {
            @Override
            public int compare(UISchedule s1, UISchedule s2) {
                return s1.getmSType().compareTo(s2.getmSType());
            }
        });
        // First publish shows the list at once; rows lack their actions until the walk below
        // finishes.
        onDeviceUpdated();
        // Must run after the sort, since the walk reads _scheduleQueryList by index.
        startObtainShowScheduleActions();
    }

    /**
     * Resets the cursor so the walk starts at the first entry.
     */
    private void startObtainShowScheduleActions() {
        currObtainActionsIndex = -1;
        obtainNextShowScheduleActions();
    }

    /**
     * Fetches one entry's actions per call and recurses from the callbacks, so the requests run
     * strictly one after another.
     */
    private void obtainNextShowScheduleActions() {
        currUISchedule = obtainNextShowSchedule();
        if (currUISchedule == null) {
            // 已经取完，展示数据
            onDeviceUpdated();
            updatedHanlder();
        } else {
            obtainShowScheduleActionsInfo(currUISchedule);
        }

    }

    /**
     * The only place a successful fetch clears isScheduleFetching; the add page opens only when
     * isShowTips is set.
     */
    private void updatedHanlder() {
        isScheduleFetching = false;//设置更新状态
        if (isShowTips) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns null once the index passes the end; an empty list ends the walk at once.
     */
    private UISchedule obtainNextShowSchedule() {
        currObtainActionsIndex++;
        if (currObtainActionsIndex >= _scheduleQueryList.size()) {
            return null;
        }
        return _scheduleQueryList.get(currObtainActionsIndex);
    }

    /**
     * A failed fetch leaves that entry's actions unset but does not stop the walk.
     */
    private void obtainShowScheduleActionsInfo(final UISchedule currUISchedule) {
        ErrorListener actionErrorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError errors) {
                obtainNextShowScheduleActions();
            }
        };

        currUISchedule.getSchedule().fetchActions(new Response.Listener<AylaScheduleAction[]>() {
            @Override
            public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                currUISchedule.setScheduleActions(aylaScheduleActions);
                obtainNextShowScheduleActions();
            }
        }, actionErrorListener);
    }

    private int currObtainIndex = -1;
    private AylaSchedule currObtainSchedule = null;

    /**
     * 获取定时动作列表
     */
    private void startObtainActions() {
        // Builds the lists from scratch, fetching every schedule's actions first and classifying
        // afterwards.
        _scheduleQueryList.clear();
        _schedulesNotAdd.clear();
        currObtainIndex = -1;

        obtainNextScheduleActions();

    }


    /**
     * When the array is exhausted, the sort and publish happen once, after every action fetch has
     * returned.
     */
    private void obtainNextScheduleActions() {
        currObtainSchedule = obtainNextSchedule();
        if (currObtainSchedule == null) {
            // 已经取完，展示数据
            Collections.sort(_scheduleQueryList, new Comparator<UISchedule>() {
                @Override
                public int compare(UISchedule s1, UISchedule s2) {
                    return s1.getmSType().compareTo(s2.getmSType());
                }
            });
            onDeviceUpdated();
        } else {
            obtainActionsInfo(currObtainSchedule);
        }

    }

    /**
     * Walks _schedules with its own cursor, kept apart from the one used for _scheduleQueryList.
     */
    private AylaSchedule obtainNextSchedule() {
        currObtainIndex++;
        if (currObtainIndex >= _schedules.length) {
            return null;
        }

        return _schedules[currObtainIndex];
    }

    /**
     * Unlike the walk above, the action count also decides whether an entry is shown.
     */
    private void obtainActionsInfo(AylaSchedule aylaSchedule) {
        final AylaSchedule currObtainSchedule = aylaSchedule;
        schedule = new UISchedule(currObtainSchedule, _tz);

        ErrorListener actionErrorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError errors) {
                // A schedule whose actions cannot be fetched is treated as a free slot.
                _schedulesNotAdd.add(schedule);
                obtainNextScheduleActions();
            }
        };

        currObtainSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
            @Override
            public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                schedule.setScheduleActions(aylaScheduleActions);
                // Zero actions, or a missing or empty end date or daily end time, sends the
                // schedule to the free slots.
                if (!isNotValildSchdule(currObtainSchedule, aylaScheduleActions)) {
                    int deviceType = scheduleType(currObtainSchedule);
                    schedule.setmSType(deviceType);
                    _scheduleQueryList.add(schedule);
                } else {
                    _schedulesNotAdd.add(schedule);
                }
                obtainNextScheduleActions();
            }
        }, actionErrorListener);
    }

    /**
     * 判断是否为无效定时
     * @param aylaSchedule
     * @return
     */
    private boolean isNotValildSchduleNoAction(AylaSchedule aylaSchedule) {
        // Returns true when the end date or daily end time is null or an empty string; an end date
        // set with an empty end time returns true.
        boolean isValild = false;

        if (aylaSchedule.getEndDate() == null || aylaSchedule.getEndTimeEachDay() == null) {
            isValild = true;
        }
        if (aylaSchedule.getEndDate() != null && aylaSchedule.getEndTimeEachDay() != null) {
            if (aylaSchedule.getEndDate().equals("") || aylaSchedule.getEndTimeEachDay().equals("")) {
                isValild = true;
            }
        }

        return isValild;
    }

    /**
     * 判断是否为无效定时
     * @param aylaSchedule
     * @param aylaScheduleActions
     */
    private boolean isNotValildSchdule(AylaSchedule aylaSchedule, AylaScheduleAction[] aylaScheduleActions) {
        // Same test as above, plus a zero-length action array; a null array would throw at the
        // length check.
        boolean isValild = false;


        if (0 == aylaScheduleActions.length) {//无动作设备
            isValild = true;
        }
        if (aylaSchedule.getEndDate() == null || aylaSchedule.getEndTimeEachDay() == null) {
            isValild = true;
        }
        if (aylaSchedule.getEndDate() != null && aylaSchedule.getEndTimeEachDay() != null) {
            if (aylaSchedule.getEndDate().equals("") || aylaSchedule.getEndTimeEachDay().equals("") || 0 == aylaScheduleActions.length) {
                isValild = true;
            }
        }

        return isValild;
    }

    /**
     * @param aylaSchedule 是否是单次定时
     * @return
     */
    private boolean isOneSchedule(AylaSchedule aylaSchedule) {
        // A display name of exactly "DelayTimer" is never one-time; otherwise null or empty days
        // of the week means one-time.
        if (aylaSchedule.getDisplayName().equals("DelayTimer")) {//判断是否为延时定时
            return false;
        }
        if (aylaSchedule.getDaysOfWeek() == null || aylaSchedule.getDaysOfWeek().length == 0) {
            return true;
        }

        return false;
    }

    /**
     * @param aylaSchedule 是否是延时定时
     * @return
     */
    private boolean isDelaySchedule(AylaSchedule aylaSchedule) {
        // Exact match, whereas scheduleType accepts any display name containing "DelayTimer".
        return aylaSchedule.getDisplayName().equals("DelayTimer");
    }

    /**
     * 定时类型 0:延时定时  1:单次定时  2:循环定时
     */
    private int scheduleType(AylaSchedule aylaSchedule) {
        // Example: "DelayTimer" gives 0; another name with null or empty days gives 1; another
        // name with days set gives 2. A null display name would throw here.
        int type;
        if (aylaSchedule.getDisplayName().contains("DelayTimer")) {
            type = 0;
        } else if (aylaSchedule.getDaysOfWeek() == null || aylaSchedule.getDaysOfWeek().length == 0) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * 单次定时
     *
     * @param editSchedule
     * @param editType     true:编辑模式
     */
    private void startAddOneActivity(UISchedule editSchedule, boolean editType) {
        // Edit mode true passes the existing schedule to be changed; false, from
        // handlerMessageFetchFinished, fills a free slot.
        HHScheduleAddOneFragment fragment = HHScheduleAddOneFragment.newInstance(_deviceModel, editSchedule, editType, _tz);
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    /**
     * 循环定时
     *
     * @param editSchedule
     * @param editType     true:编辑模式
     */
    private void startAddCycleActivity(UISchedule editSchedule, boolean editType) {
        HHScheduleAddCycleFragment fragment = HHScheduleAddCycleFragment.newInstance(_deviceModel, editSchedule, editType, _tz);
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    /**
     * 延时定时
     *
     * @param editSchedule
     * @param editType     true:编辑模式
     */
    private void startAddDelayActivity(UISchedule editSchedule, boolean editType) {
        HHScheduleAddDelayFragment fragment = HHScheduleAddDelayFragment.newInstance(_deviceModel, editSchedule, editType, _tz);
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    /***
     * 判断添加数量是否达到上限
     * @param scheduleType 定时类型 0:延时定时  1:单次定时  2:循环定时
     * @param maxCount 最大数量
     * @return
     */
    private boolean isAddQuantityCeiling(int scheduleType, int maxCount) {
        boolean isCeiling = false;
        int curCount = 0;

        // Any exception while counting, such as an entry with no type set, is printed and leaves
        // the result false, so the add is allowed.
        try {
            for (int i = 0; i < _scheduleHandlers.size(); i ++) {
                UISchedule uiSchedule = _scheduleHandlers.get(i);
                // Counts only entries of the requested type among those currently shown.
                if (uiSchedule.getmSType() == scheduleType) {
                    curCount ++;
                }
            }

            if (curCount >= maxCount) {
                isCeiling = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCeiling;
    }

    /***
     * 判断添加数量是否达到上限
     * @param maxCount 最大数量
     * @return
     */
    private boolean isAddQuantityCeiling(int maxCount) {
        // Counts every shown entry, so the result is the same as comparing the list size; 6
        // entries against a maximum of 6 gives true.
        boolean isCeiling = false;
        int curCount = 0;

        for (int i = 0; i < _scheduleHandlers.size(); i ++) {
            UISchedule uiSchedule = _scheduleHandlers.get(i);
            curCount ++;
        }

        if (curCount >= maxCount) {
            isCeiling = true;
        }

        return isCeiling;
    }

}
