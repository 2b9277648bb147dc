/*
 * Shows a device's schedules and lets the user add, edit, enable or disable, and delete them.
 * onCreateView finds the device from the DSN argument, fetches its time zone, then its schedules.
 * It then fetches each schedule's actions one at a time through a chain of callbacks
 * (startObtainActions, obtainNextScheduleActions, obtainActionsInfo). Each schedule is placed
 * either in the displayed list, with one-time entries ahead of cycle entries, or in a pool of
 * unused slots that new timers are taken from. Because the chain keeps its progress in the fields
 * currObtainIndex, mOneCount and schedule, only one chain may run at a time.
 */
package com.mitenia.agilelink.fragments;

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
import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.R;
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
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.pelvelin.smarthome.fragments.HHScheduleAddCycleFragment;
import com.pelvelin.smarthome.fragments.HHScheduleAddOneFragment;
import com.pelvelin.smarthome.fragments.adapters.HHScheduleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ScheduleListFragmentOldHH extends HHAppFragment {
	public static final String SCH_DEF_NAME = "sch";

	/**
	 * Shown instead of the list whenever the displayed list is empty.
	 */
	private RelativeLayout dcs_nocontentrl;// 没有内容提示
	private ListView dcs_showlv;
	/**
	 * Schedules that failed validation or whose action fetch failed; the add menu takes new timers
	 * from the front of this list.
	 */
	private List<UISchedule> _schedulesNotAdd;
	/**
	 * The same list instance is handed to the adapter in initView, so adding or removing here
	 * followed by notifyDataSetChanged redraws the rows.
	 */
	private List<UISchedule> _scheduleHandlers;
	private HHScheduleAdapter mScheduleAdapter;
	private AylaDevice _device;
	private ViewModel _deviceModel;
	/**
	 * Stays null until the time zone callback runs; it is passed to every UISchedule and add
	 * fragment.
	 */
	private TimeZone _tz;

	/**
	 * Holds the copy being deleted; it is reassigned on every delete.
	 */
	Schedule deleteScheduleInfo = null;

	HHScheduleAdapter.OnDeleteListener onDeleteListener = new HHScheduleAdapter.OnDeleteListener() {

		@Override
		public void deleteSchedule(final UISchedule scheduleInfo) {
			try {
				// Works on the object returned by clone rather than the listed entry, which is
				// removed only after the server accepts the update.
				deleteScheduleInfo = scheduleInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			// The schedule is not removed on the server; it is written back inactive, with dates
			// and daily end time cleared and all actions deleted.
			deleteScheduleInfo.getSchedule().setStartDate(null);
			deleteScheduleInfo.getSchedule().setActive(false);
			deleteScheduleInfo.getSchedule().setEndDate(null);
			deleteScheduleInfo.getSchedule().setEndTimeEachDay("");

			// A final local is needed so the inner callbacks keep this delete's copy even if the
			// field is reassigned by a later delete.
			final Schedule deleteInfo = deleteScheduleInfo;
			deleteInfo.getSchedule().deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
				@Override
				public void onResponse(AylaAPIRequest.EmptyResponse response) {
					// The update is sent only after the action delete succeeds, so a failure there
					// leaves the schedule unchanged.
					_device.updateSchedule(deleteInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
						@Override
						public void onResponse(AylaSchedule response) {
							// Removes the original listed object, not the copy that was sent.
							_scheduleHandlers.remove(scheduleInfo);
							updateUI();
						}
					}, errorListener);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(AylaError errorResponse) {
					MainActivity.getInstance().dismissWaitDialog();
					String errorMessage = errorResponse.toString();
					Toast.makeText(MainActivity.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	// 当前获取到第几项了
	private int currObtainIndex = -1;
	// 获取的当前定时器项
	private AylaSchedule currObtainSchedule = null;
	/**
	 * The UISchedule under construction for the current action fetch; the fetch callbacks read it,
	 * which relies on fetches running one after another.
	 */
	private UISchedule schedule;

	private boolean isOne = true;
	// 一次性的计数
	private int mOneCount = -1;

	/**
	 * Result of fetchSchedules, walked by index in obtainNextSchedule.
	 */
	private AylaSchedule[] _schedules;
	/**
	 * Shared by the update calls for delete and active toggling; it closes the wait dialog and
	 * shows the error text.
	 */
	final ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(AylaError errorResponse) {
			MainActivity.getInstance().dismissWaitDialog();
			String errorMessage = errorResponse.toString();
			Toast.makeText(MainActivity.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
		}
	};

	public static final String ARG_DEVICE_DSN = "deviceDSN";
	public static final String ARG_DEVICE_TZ = "deviceTZ";

	// Pass in the DSN of the device for this Schedule List
	public static ScheduleListFragmentOldHH newInstance(ViewModel mdoel) {
		ScheduleListFragmentOldHH fragment = new ScheduleListFragmentOldHH();
		Bundle args = new Bundle();
		// Only the DSN is stored; onCreateView resolves the device and its view model from it
		// again.
		args.putString(ARG_DEVICE_DSN, mdoel.getDevice().getDsn());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_schedule, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// 点击菜单之后的回调方法
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		// 没有可用的定时器项
		if (_schedulesNotAdd.isEmpty()) {
			// This check runs before the menu id is examined, so with no free slot any menu item
			// only shows this message.
			Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
			return true;
		}
		// A new timer reuses the first unused slot rather than creating a schedule.
		UISchedule scheduleAdd = _schedulesNotAdd.get(0);
		switch (menuId) {
		case R.id.action_add_oneTimer: {
			// Type 1 is one-time; five one-time entries already listed block further adds.
			if (isAddQuantityCeiling(1, 5)) {
				Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
			} else {
				HHScheduleAddOneFragment fragment = HHScheduleAddOneFragment.newInstance(_deviceModel, scheduleAdd, false, _tz);
				MainActivity.getInstance().pushFragment(fragment);
			}
		}
			break;
		case R.id.action_add_cycleTimer: {
			// Type 2 is cycle, capped at five in the same way.
			if (isAddQuantityCeiling(2, 5)) {
				Toast.makeText(getContext(), R.string.schedule_text_overNumb, Toast.LENGTH_SHORT).show();
			} else {
				HHScheduleAddCycleFragment fragment = HHScheduleAddCycleFragment.newInstance(_deviceModel, scheduleAdd, false, _tz);
				MainActivity.getInstance().pushFragment(fragment);
			}
		}
			break;
		}
		// True is returned for every item, including unknown ids.
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateActionBarInfo(HHMainActivity.getInstance(), R.string.deviceDetail_text_schedule);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hh_fragment_schedule_list, container, false);
		// The lists and adapter must exist before any fetch callback can add to them.
		initView(view);

		// 获取设备
		String dsn = getArguments().getString(ARG_DEVICE_DSN);
		_device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
		_deviceModel = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(_device);

		// This local listener shadows the field; it is used only for the schedule fetch.
		final ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError errorResponse) {
				MainActivity.getInstance().dismissWaitDialog();
				String errorMessage = errorResponse.toString();
				Toast.makeText(MainActivity.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
			}
		};
		// 获取到时区
		_device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
			@Override
			public void onResponse(AylaTimeZone response) {
				// A missing time zone id falls back to UTC, so _tz is never left null once this
				// callback runs.
				if (response.tzId != null){
					_tz = TimeZone.getTimeZone(response.tzId);
				}else {
					_tz = TimeZone.getTimeZone("UTC");
				}
				// Get the schedules
				_device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
					@Override
					public void onResponse(AylaSchedule[] schedules) {
						_schedules = schedules;
						// A null or empty result skips the chain, so updateUI is not called from
						// here.
						if (_schedules != null && _schedules.length > 0) {
							startObtainActions();
						}
						// The dialog closes as soon as the chain starts, before any actions have
						// arrived.
						MainActivity.getInstance().dismissWaitDialog();
					}
				}, errorListener);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError errorResponse) {
				MainActivity.getInstance().dismissWaitDialog();
				String errorMessage = errorResponse.toString();
				Toast.makeText(MainActivity.getInstance(), "Error while getting TimeZone:" + errorMessage, Toast.LENGTH_LONG).show();
			}
		});

		// Shown after the requests are issued; every success and error path in this method
		// dismisses it.
		MainActivity.getInstance().showWaitDialog(R.string.updating_schedule_title, R.string.updating_schedule_body);
		return view;
	}

	private void initView(View view) {
		dcs_nocontentrl = (RelativeLayout) view.findViewById(R.id.dcs_nocontentrl);
		dcs_showlv = (ListView) view.findViewById(R.id.dcs_showlv);

		_schedulesNotAdd = new ArrayList<>();
		_scheduleHandlers = new ArrayList<>();
		// The adapter receives _scheduleHandlers itself, which is what makes updateUI refresh it.
		mScheduleAdapter = new HHScheduleAdapter(getActivity(), _scheduleHandlers);
		dcs_showlv.setAdapter(mScheduleAdapter);
		mScheduleAdapter.setOnEditListener(onEditListener);
		mScheduleAdapter.setOnDeleteListener(onDeleteListener);
	}

	private void onDeviceUpdated() {
		// Update the ListView
		updateUI();
	}

	private void updateUI() {
		// Toggles between the list and the empty message, then redraws the rows.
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
	 * 开始获取定时器信息列表
	 */
	private void startObtainActions() {
		// 置空
		currObtainIndex = -1;
		// Starting at -1 makes the first one-time schedule go to position 0.
		mOneCount = -1;
		// 开始获取第一项
		obtainNextScheduleActions();
	}

	/**
	 * 获取下一项的action
	 */
	private void obtainNextScheduleActions() {
		// Each fetch callback calls back into this method, so requests run in sequence; when the
		// index passes the end, the list is shown. With three schedules, indices 0, 1 and 2 are
		// fetched, and the fourth call finds index 3 and returns null.
		currObtainSchedule = obtainNextSchedule();
		// 已经获取完毕了
		if (currObtainSchedule == null) {
			onDeviceUpdated();
		} else {
			obtainActionsInfo(currObtainSchedule);
		}
	}

	/**
	 * 获取下一项AylaSchedule
	 * 
	 * @return 下一项，没有时返回null
	 */
	private AylaSchedule obtainNextSchedule() {
		// Pre-increment, so the starting value of -1 yields index 0 first.
		currObtainIndex++;
		if (currObtainIndex >= _schedules.length) {
			return null;
		}
		return _schedules[currObtainIndex];
	}

	/**
	 * 获取下一项的定时器信息
	 */
	private void obtainActionsInfo(final AylaSchedule aylaSchedule) {
		// Replaces the shared field for this fetch; the error listener below adds it to the unused
		// pool.
		schedule = new UISchedule(aylaSchedule, _tz);
		// 失败监听器
		ErrorListener fetchErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError errorResponse) {
				// 不添加只加到这里
				_schedulesNotAdd.add(schedule);
				// 请求下一项
				obtainNextScheduleActions();
			}
		};

		aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
			@Override
			public void onResponse(AylaScheduleAction[] scheduleActions) {
				// Actions are stored before validation, so unused slots also carry them.
				schedule.setScheduleActions(scheduleActions);
				// 非法的定时器信息
				if (isNotValildSchdule(aylaSchedule, scheduleActions)) {
					// 不添加只加到这里
					_schedulesNotAdd.add(schedule);
				} else {
					// 一次性的
					if (isOneSchedule(aylaSchedule)) {
						// One-time entries go in at the front in fetch order, while cycle entries
						// append. For fetch order cycle A, one-time B, one-time C, the list
						// becomes [A], then [B, A], then [B, C, A].
						mOneCount++;
						schedule.setmSType(1);
						_scheduleHandlers.add(mOneCount, schedule);
					}
					// 循环的
					else {
						// Type 2 marks a cycle schedule, which editSchedule and the add limits
						// rely on.
						schedule.setmSType(2);
						_scheduleHandlers.add(schedule);
					}
				}
				// 请求下一项
				obtainNextScheduleActions();
			}
		}, fetchErrorListener);
	}

	/**
	 * 是不是一次项
	 */
	private boolean isOneSchedule(AylaSchedule schedule) {
		// A null or empty days-of-week array means the schedule runs once.
		return schedule.getDaysOfWeek() == null || schedule.getDaysOfWeek().length == 0;
	}

	/**
	 * 是不是非法定时器
	 */
	private boolean isNotValildSchdule(AylaSchedule aylaSchedule, AylaScheduleAction[] scheduleActions) {
		// action 没有
		boolean aNotValild = scheduleActions.length == 0;
		// endTime
		boolean endTimeNotValiad = aylaSchedule.getEndDate().equals("") || aylaSchedule.getEndTimeEachDay().equals("");
		// A schedule is invalid if it has no actions or an empty end date or daily end time; such
		// schedules go to the unused pool.
		return endTimeNotValiad || aNotValild;
	}

	private void startAddOneActivity(UISchedule scheduleHandler, boolean isEdit) {
		HHScheduleAddOneFragment fragment = HHScheduleAddOneFragment.newInstance(_deviceModel, scheduleHandler, isEdit, _tz);
		MainActivity.getInstance().pushFragment(fragment);
	}

	private void startAddDelayActivity(UISchedule scheduleHandler, boolean isEdit) {

	}

	private void startAddCycleActivity(UISchedule scheduleHandler, boolean isEdit) {
		HHScheduleAddCycleFragment fragment = HHScheduleAddCycleFragment.newInstance(_deviceModel, scheduleHandler, isEdit, _tz);
		MainActivity.getInstance().pushFragment(fragment);
	}

	/**
	 * Dispatches on the type stored while loading: 1 one-time, 2 cycle, 0 delay.
	 */
	HHScheduleAdapter.OnEditListener onEditListener = new HHScheduleAdapter.OnEditListener() {
		@Override
		public void editSchedule(UISchedule scheduleHandler) {
			if (scheduleHandler.getmSType() == 1) {
				startAddOneActivity(scheduleHandler, true);
			} else if (scheduleHandler.getmSType() == 2) {
				startAddCycleActivity(scheduleHandler, true);
			} else if (scheduleHandler.getmSType() == 0) {
				startAddDelayActivity(scheduleHandler, true);
			}
		}

		@Override
		public void editScheduleActive(final UISchedule scheduleInfo, final boolean active) {
			try {
				// The active flag is changed on the clone and sent; the listed entry changes only
				// after the server accepts it.
				final Schedule sInfo = scheduleInfo.clone();
				sInfo.getSchedule().setActive(active);
				_device.updateSchedule(sInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
					@Override
					public void onResponse(AylaSchedule response) {
						// Updates the listed object so the adapter shows the new state.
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
	 * 获取的定时器项 是否超过了限制的数量
	 * 
	 * @param type
	 *            定时器类型
	 * @param numCeiling
	 *            最高限制数量
	 * @return 是否已达到限制数量
	 */
	private boolean isAddQuantityCeiling(int type, int numCeiling) {
		// 当前数量
		int numbCurrent = 0;
		// Counts listed entries of the given type; with five type 1 entries and a ceiling of 5, 5
		// >= 5 returns true and the add is refused.
		for (int i = 0; i < _scheduleHandlers.size(); i++) {
			UISchedule uischedule = _scheduleHandlers.get(i);
			if (uischedule.getmSType() == type) {
				numbCurrent++;
			}
		}
		return numbCurrent >= numCeiling;
	}

}
