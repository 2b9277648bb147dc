/*
 * Deactivates and empties those schedules of one AylaDevice that have an end date and a daily end
 * time, through a chain of asynchronous calls. startClearSchedule fetches the device time zone and
 * then the schedule list. The actions of each schedule are then fetched one at a time, which sorts
 * the schedules into a kept list or a set-aside list. Once all are fetched, the kept list is
 * sorted by schedule type, copied into _scheduleHandlers, and each entry is cleared in turn. Each
 * step starts the next only from its callback, so one request runs at a time and the shared cursor
 * fields stay consistent.
 */
package com.pelvelin.smarthome.fragments.schedulehandler;

import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.Schedule;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class ClearDeviceSchedule {
	
	/**
	 * Shows the error as a toast; used when fetching the time zone or the schedule list fails.
	 */
	final ErrorListener errorListener = new ErrorListener() {
		// Neither failure that reaches here is retried; the run stops after the toast.
		@Override
		public void onErrorResponse(AylaError error) {
			Toast.makeText(HHMainActivity.getInstance(), error.toString(), Toast.LENGTH_LONG).show();
		}
	};
	private AylaDevice _device;
	private List<UISchedule> _scheduleQueryList;
	private AylaSchedule[] _schedules;
	private TimeZone _tz;
	private List<UISchedule> _scheduleHandlers;
	private List<UISchedule> _schedulesNotAdd;

	
	/**
	 * The cursors start at -1 and are incremented before each lookup, so the first request reads
	 * index 0 and an index equal to the size marks the end.
	 */
	private int currObtainActionsIndex = -1;
	private UISchedule currUISchedule = null;
	private int currObtainIndex = -1;
	private AylaSchedule currObtainSchedule = null;
	
	/**
	 * A snapshot of _scheduleHandlers' size, taken when clearing begins. The delete cursor stops
	 * against this count.
	 */
	private int schedulesSize = 0;
	private int currObtainDeleteIndex = -1;
	
	public ClearDeviceSchedule(AylaDevice pDevice) {
		_device = pDevice;
		_schedulesNotAdd = new ArrayList<UISchedule>();
		_scheduleHandlers = new ArrayList<UISchedule>();
		_scheduleQueryList = new ArrayList<UISchedule>();
	}


	public void startClearSchedule() {
		fetchSchedule();
	}
	
	private void fetchSchedule() {
		_device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
			@Override
			public void onResponse(AylaTimeZone aylaTimeZone) {
				// A missing tzId falls back to UTC, so the UISchedule objects built later get a
				// non-null time zone.
				if (aylaTimeZone.tzId != null) {
					_tz = TimeZone.getTimeZone(aylaTimeZone.tzId);
				} else {
					_tz = TimeZone.getTimeZone("UTC");
				}
				_device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
					@Override
					public void onResponse(AylaSchedule[] aylaSchedules) {
						_schedules = aylaSchedules;
						// A null or empty list ends the run here, with nothing cleared.
						if (aylaSchedules != null) {
							if (aylaSchedules.length > 0) {
								startObtainActions();
							}
						}
					}
				}, errorListener);
			}
		}, new ErrorListener() {
			// A time-zone fetch failure ends the run and shows the error.
			@Override
			public void onErrorResponse(AylaError aylaError) {
				errorListener.onErrorResponse(aylaError);
			}
		});
	}
	
	private UISchedule schedule;

	// 0: delay timer, 1: one-off, 2: repeating on weekdays
	private int scheduleType(AylaSchedule schedule){
		// The checks run in order, so a display name containing "DelayTimer" gives 0 even when
		// days are set. For example, days [1,3] without that name give 2, while null or [] give 1.
		int type;
		if(schedule.getDisplayName().contains("DelayTimer")){
			type = 0;
		}else if((schedule.getDaysOfWeek()!=null && schedule.getDaysOfWeek().length == 0) || schedule.getDaysOfWeek()==null){
			type = 1;
		}else{
			type = 2;
		}
		return type;
	}
	private void scheduleShowHandler(){

		_scheduleQueryList.clear();
		_schedulesNotAdd.clear();
		for (AylaSchedule sch : _schedules) {
			final UISchedule schedule = new UISchedule(sch, _tz);
			if(!isNotValildSchduleNoAction(sch)){
				int type;
				type = scheduleType(sch);
				schedule.setmSType(type);
				_scheduleQueryList.add(schedule);
			}else{
				schedule.setScheduleActions(new AylaScheduleAction[0]);
				_schedulesNotAdd.add(schedule);
			}
		}
		// 排序.
		Collections.sort(_scheduleQueryList,
				new Comparator<UISchedule>() {
					@Override
					public int compare(UISchedule lhs,
							UISchedule rhs) {
						return lhs.getmSType().compareTo(
								rhs.getmSType());
					}
				});
		onDeviceUpdated();
		startObtainShowScheduleActions();
	}
	
	private boolean isNotValildSchduleNoAction(AylaSchedule pSchedule){
		boolean result = false;
		if(pSchedule.getEndDate().equals("")||pSchedule.getEndTimeEachDay().equals(""))
			result = true;
		return result;
	}
	
	private void startObtainShowScheduleActions() {
		currObtainActionsIndex = -1;
		obtainNextShowScheduleActions();
	}
	
	private void obtainNextShowScheduleActions() {
		currUISchedule = obtainNextShowSchedule();
		if (currUISchedule == null) {
			onDeviceUpdated();
			updatedHanlder();
		} else {
			obtainShowScheduleActionsInfo(currUISchedule);
		}
	}
	private void onDeviceUpdated() {
		_scheduleHandlers.clear();
		_scheduleHandlers.addAll(_scheduleQueryList);
	}
	
	private UISchedule obtainNextShowSchedule() {
		currObtainActionsIndex++;
		if (currObtainActionsIndex >= _scheduleQueryList.size()) {
			return null;
		}
		return _scheduleQueryList.get(currObtainActionsIndex);
	}
	
	private void obtainShowScheduleActionsInfo(final UISchedule uiSchedule) {
		ErrorListener actionErrorlistener = new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError error) {
				obtainNextScheduleActions();
			}
		};
		uiSchedule.getSchedule().fetchActions(
				new Response.Listener<AylaScheduleAction[]>() {
					@Override
					public void onResponse(
							AylaScheduleAction[] currentActions) {
						uiSchedule.setScheduleActions(currentActions);
						obtainNextShowScheduleActions();
					}
				}, actionErrorlistener);
	}


	private void startObtainActions() {
		// Both lists are emptied so a repeated run does not keep schedules from an earlier one.
		_scheduleQueryList.clear();
		_schedulesNotAdd.clear();
		currObtainIndex = -1;
		obtainNextScheduleActions();
	}
	
	
	private void updatedHanlder(){
	}
	
	private void obtainNextScheduleActions() {
		currObtainSchedule = obtainNextSchedule();
		if (currObtainSchedule == null) {
			// Collections.sort is stable. For types [2,0,1,0] in fetch order, the two 0 entries
			// keep their order ahead of the 1 and then the 2.
			Collections.sort(_scheduleQueryList,
					new Comparator<UISchedule>() {
						@Override
						public int compare(UISchedule lhs,
								UISchedule rhs) {
							return lhs.getmSType().compareTo(
									rhs.getmSType());
						}
					});
			// Clearing works from _scheduleHandlers, a copy of the sorted list, not from
			// _scheduleQueryList itself.
			onDeviceUpdated();
			startClearScheduleInfo();
		} else {
			obtainActionsInfo(currObtainSchedule);
		}
		
		
	}
	
	private AylaSchedule obtainNextSchedule() {
		currObtainIndex++;
		// The end is judged against _schedules.length. fetchSchedule only starts this loop when
		// that array is non-null and non-empty.
		if (currObtainIndex >= _schedules.length) {
			return null;
		}
		return _schedules[currObtainIndex];
	}
	
	private void obtainActionsInfo(final AylaSchedule aylaSchedule) {
		// Held in a field that both callbacks read. This works only because the next schedule is
		// created after the current callback has run.
		schedule = new UISchedule(aylaSchedule, _tz);
		ErrorListener actionErrorlistener = new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError error) {
				// A failed action fetch sets the schedule aside and still moves on, so one failure
				// does not stop the rest.
				_schedulesNotAdd.add(schedule);
				obtainNextScheduleActions();
			}
		};
		aylaSchedule
				.fetchActions(
						new Response.Listener<AylaScheduleAction[]>() {
							@Override
							public void onResponse(
									AylaScheduleAction[] currentActions) {
								schedule.setScheduleActions(currentActions);
								// Only schedules with a non-null, non-empty end date and daily end
								// time are typed and kept for clearing; the fetched actions are
								// not inspected.
								if (!isNotValildSchdule(aylaSchedule,
										currentActions)) {
									int type = scheduleType(aylaSchedule);
									schedule.setmSType(type);
									_scheduleQueryList.add(schedule);
								} else {
									_schedulesNotAdd.add(schedule);
								}
								obtainNextScheduleActions();
							}
						}, actionErrorlistener);
	}
	private boolean isNotValildSchdule(AylaSchedule pSchedule,AylaScheduleAction[] currentActions){
		boolean result = false;
		// Null is tested before equals, so a missing value counts as unusable rather than
		// throwing.
		if(pSchedule.getEndDate()==null||pSchedule.getEndTimeEachDay()==null)
			result = true;
		else if(pSchedule.getEndDate()!=null&&pSchedule.getEndTimeEachDay()!=null){
			if(pSchedule.getEndDate().equals("")||pSchedule.getEndTimeEachDay().equals(""))
				result = true;
		}
		
		
		return result;
	}
	
	private void startClearScheduleInfo(){
		currObtainDeleteIndex = -1;
		schedulesSize = _scheduleHandlers.size();
		clearNextScheduleInfo();
	}
	
	UISchedule clearSchedule;
	private void clearNextScheduleInfo() {
		clearSchedule = obtainNextDeleteSchedule();
		// A null result means the cursor has passed schedulesSize, and the chain ends with no
		// further request.
		if (clearSchedule != null) {
			clearScheduleInfoHandler(clearSchedule);
		}
	}
	
	private UISchedule obtainNextDeleteSchedule() {
		currObtainDeleteIndex++;
		if (currObtainDeleteIndex >= schedulesSize) {
			return null;
		}
		return _scheduleHandlers.get(currObtainDeleteIndex);
	}
	
	/**
	 * Shared by the nested callbacks of the schedule being cleared. This relies on only one
	 * schedule being cleared at a time.
	 */
	Schedule deleteScheduleInfo;
	// Deactivates the schedule, then resets its fields, deletes its actions and saves it again
	private void clearScheduleInfoHandler(
			final UISchedule scheduleInfo) {
		// A failure in either update skips to the next schedule and leaves the current one at
		// whatever step it reached.
		ErrorListener actionErrorlistener = new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError error) {
				clearNextScheduleInfo();
			}
		};
		try {
			Schedule deleteSclearScheduleInfoHandlerchedule;
				// The first update sends a clone with active set to false. The local scheduleInfo
				// is marked inactive only after that update succeeds.
				deleteSclearScheduleInfoHandlerchedule = scheduleInfo.clone();
				deleteSclearScheduleInfoHandlerchedule.getSchedule().setActive(false);
				_device.updateSchedule(deleteSclearScheduleInfoHandlerchedule.getSchedule(), new Response.Listener<AylaSchedule>() {
					@Override
					public void onResponse(AylaSchedule aylaSchedule) {
						scheduleInfo.setActive(false);
						try {
							deleteScheduleInfo = scheduleInfo.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						String targetName = deleteScheduleInfo.getSchedule().getName();
						// The display name is reset to the schedule's name, the dates and daily
						// times are blanked, and the daily start is set to midnight, all before
						// the actions are removed.
						deleteScheduleInfo.getSchedule().setDisplayName(targetName);
						deleteScheduleInfo.getSchedule().setStartDate(null);
						deleteScheduleInfo.getSchedule().setActive(false);
						deleteScheduleInfo.getSchedule().setEndDate(null);
						deleteScheduleInfo.getSchedule().setEndTimeEachDay("");
						deleteScheduleInfo.getSchedule().setStartDate(null);
						deleteScheduleInfo.getSchedule().setStartTimeEachDay("00:00:00");
						deleteScheduleInfo.getSchedule().deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {

							@Override
							public void onResponse(AylaAPIRequest.EmptyResponse response) {
								// The reset schedule is saved only after all its actions are
								// deleted. A failed delete skips this save and moves on to the
								// next schedule.
								_device.updateSchedule(deleteScheduleInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
									@Override
									public void onResponse(AylaSchedule aylaSchedule) {
										clearNextScheduleInfo();
									}
								}, actionErrorlistener);

							}
						},
								new ErrorListener() {
									@Override
									public void onErrorResponse(AylaError error) {
										clearNextScheduleInfo();
									}
								});



					}
				}, actionErrorlistener);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
}
