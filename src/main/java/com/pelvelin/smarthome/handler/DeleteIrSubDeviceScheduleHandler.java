/*
 * Works through a fixed sequence of async calls on one device. It looks the device up by DSN,
 * fetches its time zone and then its schedules, and keeps the schedules whose display name names
 * the sub device. For each kept schedule it sends one update that makes the schedule inactive and
 * a second that clears its actions, dates and end time. curDeleteIndex is the cursor shared by
 * these steps, and a failure inside the per-schedule steps moves on to the next schedule. The
 * fields hold one run's state.
 */
package com.pelvelin.smarthome.handler;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.Schedule;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Disables and clears every schedule of the device with DSN mDsn whose display name refers to the
 * sub-device. It works as a chain of async callbacks, handling one schedule at a time. Each
 * startScheduleHandler call runs on a fresh instance, so runs do not share state.
 */
public class DeleteIrSubDeviceScheduleHandler {
    /**
     * getInstance only gives callers an entry point; startScheduleHandler never uses this object's
     * fields.
     */
    private static DeleteIrSubDeviceScheduleHandler ourInstance = new DeleteIrSubDeviceScheduleHandler();
    public static DeleteIrSubDeviceScheduleHandler getInstance() {
        if (ourInstance == null) {
            try {
                reentantLock.lock();
                if (ourInstance == null) {
                    ourInstance = new DeleteIrSubDeviceScheduleHandler();
                }
            }
            finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private static Lock reentantLock = new ReentrantLock();

    private ArrayList<UISchedule> mScheduleList = new ArrayList<>();
    private UISchedule mScheduleInfo;
    private AylaDevice _device;
    private TimeZone _tz;
    private AylaSchedule[] _schedules;
    private String mDeleteSubDeviceID;
    private String mDsn;

    private final int deleteSchFinished = 101;
    private final int deleteSchFailed = 103;

    private DeleteIrSubDeviceScheduleHandler() {
    }

    /**
     * Runs on a new thread. Each call works on its own instance, so a second call made before
     * the chain ends does not affect the run in progress.
     */
    public void startScheduleHandler(String delDeviceID, String dsn) {
        DeleteIrSubDeviceScheduleHandler run = new DeleteIrSubDeviceScheduleHandler();
        run.mDeleteSubDeviceID = delDeviceID;
        run.mDsn = dsn;
        // Only the first fetch starts on this new thread; each later step is started from the
        // callback of the step before it.
        new Thread(run.mRunnable).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case deleteSchFinished:

                    break;
                case deleteSchFailed:

                    break;
                default:
                    break;
            }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startFetchSchedule();
        }
    };

    /**
     * Used when fetching schedules fails; it does nothing, so the run ends with no schedule
     * changed.
     */
    final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(AylaError error) {
        }
    };

    // step 1
    private void startFetchSchedule() {
        _device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(mDsn);
        _device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone response) {
                // A device without a time zone ID gets UTC, and that zone is passed to each
                // UISchedule.
                if (response.tzId != null) {
                    _tz = TimeZone.getTimeZone(response.tzId);
                } else {
                    _tz = TimeZone.getTimeZone("UTC");
                }

                _device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        _schedules = response;
                        // A null or empty result ends the run here.
                        if ((response != null) && (response.length > 0)) {
                            scheduleShowHandler();
                        }
                    }
                }, errorListener);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

            }
        });
    }

    // step 2
    private void scheduleShowHandler() {
        String displayName = null;
        mScheduleList.clear();
        for (AylaSchedule sched : _schedules) {
            displayName = sched.getDisplayName();
            // For example, "a@b@sub123" splits into three parts, and mode[2] is "sub123". Only an
            // exact match counts, so the ID "sub12" does not match it.
            String[] mode = displayName.split("@");
            // the third "@"-separated part of the display name holds the sub device ID
            if (mode.length > 2) {
                if (mode[2].equals(mDeleteSubDeviceID)) {
                    UISchedule uiSchedule = new UISchedule(sched, _tz);
                    mScheduleList.add(uiSchedule);
                }
            }
        }

        // Called even when nothing matched; the first fetchUISchedule then returns null and the
        // run ends.
        startDeleteSchedule();
    }

    // step 3
    private void startDeleteSchedule() {
        /* start deleting from the first matching schedule */
        curDeleteIndex = -1;
        fetchNextUIScheduleHandler();
    }

    /**
     * Incremented before each read: with two matches the reads use index 0, then 1, then 2 meets
     * size 2 and returns null, which ends the chain.
     */
    int curDeleteIndex = -1;
    private void fetchNextUIScheduleHandler() {
        mScheduleInfo = fetchUISchedule();
        if (mScheduleInfo != null) {
            startDeleteUISchedule();
        }
    }

    private UISchedule fetchUISchedule() {
        curDeleteIndex++;
        int maxScheduleCount = mScheduleList.size();
        if (curDeleteIndex >= maxScheduleCount) {
            return null;
        }
        return mScheduleList.get(curDeleteIndex);
    }


    private void startDeleteUISchedule() {
        Schedule modifiedSchedule = null;
        try {
            // The first update goes out on a copy, so mScheduleInfo is marked inactive only after
            // that update succeeds.
            modifiedSchedule = mScheduleInfo.clone();
            modifiedSchedule.getSchedule().setActive(false);
            _device.updateSchedule(
                    modifiedSchedule.getSchedule(),
                    new Response.Listener<AylaSchedule>() {
                        @Override
                        public void onResponse(AylaSchedule response) {
                            // Waits 500 ms on the callback's thread between the deactivating
                            // update and the clearing steps.
                            SystemClock.sleep(500);
                            mScheduleInfo.setActive(false);
                            try {
                                // This second copy is built after mScheduleInfo is inactive and
                                // carries the cleared fields; if the clone fails,
                                // deleteScheduleInfo keeps its earlier value.
                                deleteScheduleInfo = mScheduleInfo.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            String deleteScheduleName = deleteScheduleInfo.getSchedule().getName();
                            deleteScheduleInfo.getSchedule().setActive(false);
                            deleteScheduleInfo.getSchedule().setDisplayName(deleteScheduleName);
                            deleteScheduleInfo.getSchedule().setStartDate(null);
                            deleteScheduleInfo.getSchedule().setEndDate(null);
                            deleteScheduleInfo.getSchedule().setEndTimeEachDay(null);
                            deleteScheduleInfo.getSchedule().setStartDate(null);
                            deleteScheduleInfo.getSchedule().setStartTimeEachDay("00:00:00");
                            // Actions are deleted before the clearing update is sent; if their
                            // deletion fails, that update is skipped and the run moves to the next
                            // schedule.
                            deleteScheduleInfo.getSchedule().deleteAllActions(
                                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                        @Override
                                        public void onResponse(AylaAPIRequest.EmptyResponse response) {

                                            _device.updateSchedule(deleteScheduleInfo.getSchedule(),
                                                    new Response.Listener<AylaSchedule>() {
                                                        @Override
                                                        public void onResponse(AylaSchedule response) {
                                                            // Only this success or one of the failure paths
                                                            // advances the cursor, so schedules are handled
                                                            // strictly one after another.
                                                            fetchNextUIScheduleHandler();
                                                        }
                                                    }, deleteErrorListener);
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(AylaError error) {
                                            fetchNextUIScheduleHandler();
                                        }
                                    });
                        }
                    }, deleteErrorListener);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }




    /**
     * A field rather than a local so the nested callbacks can reach it; only one schedule is
     * handled at a time, so one field is enough.
     */
    Schedule deleteScheduleInfo = null;
    /**
     * Shared by both updateSchedule calls: a failure skips the rest of this schedule and starts
     * the next.
     */
    final ErrorListener deleteErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(AylaError error) {
            fetchNextUIScheduleHandler();
        }
    };
}
