/*
 * Edits a one-shot delay timer. The delay comes from the hours and minutes on a 24-hour TimePicker
 * plus seconds typed into an EditText. On save the delay is converted to milliseconds and anything
 * under one minute is rejected. Otherwise the target moment is now plus the delay, passed through
 * Dateutils.localChangeZoneTime with mTimeZone. That moment is stored as the start, daily end and
 * end date, with an empty days set and a name of "DelayTimer-" plus whole minutes. In edit mode,
 * nameParser reads that minute count back out of the name to preset the picker.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.handler.ScheduleSelectTipsStatus;
import com.pelvelin.smarthome.util.Dateutils;
import com.sunvalley.sunhome.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

public class HHScheduleAddDelayFragment extends HHScheduleAddFragment {
    private static final String LOG_TAG = "ScheduleAddDelay";
    private RelativeLayout adelay_idrl;
    private EditText aad_houret, aad_minet, aad_set;
    private TextView aad_hourtv, aad_mintv, aad_stv;
    private TimePicker aad_timetp;

    /**
     * mDelayTime is the total minute count taken from a schedule name, split into the hour and
     * minute shown on the picker.
     */
    private int mDelayHour = 0, mDelayMinute = 0, mDelayTime = 0;

    public static HHScheduleAddDelayFragment newInstance(ViewModel viewModel, UISchedule schedule, boolean isEdit, TimeZone timeZone) {
        HHScheduleAddDelayFragment fragment = new HHScheduleAddDelayFragment();
        Bundle arg = new Bundle();
        arg.putString("deviceDSN", viewModel.getDevice().getDsn());
        arg.putSerializable("deviceTZ", timeZone);
        arg.putSerializable("SSCHEDULE", schedule);
        arg.putBoolean("SEDIT", isEdit);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_schedule_adddelay;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        HHMainActivity homeMainActivity = HHMainActivity.getInstance();
        updateActionBarInfo(homeMainActivity, R.string.schedule_text_delayTimer);

    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        adelay_idrl = (RelativeLayout) rootView.findViewById(R.id.adelay_idrl);
        aad_houret = (EditText) rootView.findViewById(R.id.aad_houret);
        aad_hourtv = (TextView) rootView.findViewById(R.id.aad_hourtv);
        aad_minet = (EditText) rootView.findViewById(R.id.aad_minet);
        aad_set = (EditText) rootView.findViewById(R.id.aad_set);
        aad_mintv = (TextView) rootView.findViewById(R.id.aad_mintv);
        aad_stv = (TextView) rootView.findViewById(R.id.aad_stv);
        aad_hourtv.setText(R.string.schedule_text_hour);
        aad_mintv.setText(R.string.schedule_text_minute);
        aad_stv.setText(R.string.schedule_text_second);
        // Default texts for the three fields.
        aad_houret.setText("0");
        aad_minet.setText("10");
        aad_set.setText("0");


        aad_timetp = (TimePicker) rootView.findViewById(R.id.aad_timetp);

        aad_timetp.setIs24HourView(true);

        if (isEdit){
            // The name is taken from the first entry of mSchNames for IR controller devices, and
            // from the schedule's display name otherwise.
            nameParser(mDeviceType == OEMInfo.HHDeviceType.IrController ? mSchNames[0] : mScheduleInfo.getSchedule().getDisplayName());
        }
        // For a new timer both fields are still 0, so the picker opens at 00:00.
        aad_timetp.setCurrentHour(mDelayHour);
        aad_timetp.setCurrentMinute(mDelayMinute);
    }

    /**
     * Takes the text after the first '-' as a minute count. For example, "DelayTimer-90" gives 90,
     * which splits into 1 hour and 30 minutes.
     */
    private void nameParser(String name){//ex:DelayTimer-10
        mDelayTime = Integer.parseInt(name.split("-")[1]);
        mDelayHour = mDelayTime/60;
        // The same as mDelayTime % 60.
        mDelayMinute = mDelayTime - mDelayHour*60;
    }

    @Override
    protected void viewShowByType() {
        // Unlike the cycle fragment, the tip image and text are set in both modes.
        adt_showiv.setImageResource(R.drawable.hh_img_delay_timer);
        adt_showtv.setText(R.string.schedule_text_descDelay);
        if (isEdit){
            layout_schedule_addtip.setVisibility(View.GONE);
            adelay_idrl.setVisibility(View.VISIBLE);
        } else {
            if (ScheduleSelectTipsStatus.getInstance().getDelayStatus()) {
                layout_schedule_addtip.setVisibility(View.GONE);
                adelay_idrl.setVisibility(View.VISIBLE);
            } else {
                adelay_idrl.setVisibility(View.GONE);
                layout_schedule_addtip.setVisibility(View.VISIBLE);
            }
        }


    }

    private Date obtainDelayTime(long delayMillis) {
        // Turns a relative delay into an absolute time by adding it to the current system clock.
        return new Date(System.currentTimeMillis() + delayMillis);
    }

    @Override
    protected void saveScheduleSelectTipsStatus(boolean isCheck) {
        // Stored under the delay key, separately from the cycle fragment's status.
        ScheduleSelectTipsStatus.getInstance().saveDelayStatus(isCheck);
    }

    @Override
    protected void addBtnHandler() {
        super.addBtnHandler();
        // After the base handling, reveals the delay form.
        adelay_idrl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveSchedule() {
        // Hours and minutes come from aad_timetp; only the seconds come from the text field
        // aad_set.
        int delayHour = aad_timetp.getCurrentHour();
        if (delayHour>23 || delayHour<0){
            Toast.makeText(getContext(), R.string.schedule_MSG_delayHour, Toast.LENGTH_SHORT).show();
            return;
        }
        int delayMinute = aad_timetp.getCurrentMinute();
        if (delayMinute>60 || delayMinute<0){
            Toast.makeText(getContext(), R.string.schedule_MSG_delayMinute, Toast.LENGTH_SHORT).show();
            return;
        }
        String saveSeconds = aad_set.getText().toString().trim();
        // A blank seconds field counts as zero.
        if (saveSeconds.equals(""))
            saveSeconds = "0";

        // For example, 1 h 5 min 30 s gives 3600000 + 300000 + 30000 = 3930000 ms, and the default
        // 0 h 10 min gives 600000 ms.
        long delayMillis = delayHour * 60 * 60 * 1000 + delayMinute * 60 * 1000 + Integer.parseInt(saveSeconds) * 1000;

        // a delay shorter than one minute is rejected
        if (delayMillis < 60000L) {
            Toast.makeText(getContext(), R.string.schedule_MGS_delayAlarm, Toast.LENGTH_SHORT).show();
            return;
        }
		
		// The base save runs only after every check above has passed.
		super.saveSchedule();

        Date date = obtainDelayTime(delayMillis);
        date = Dateutils.localChangeZoneTime(date, mTimeZone);
        Calendar timerCalendar = Calendar.getInstance();
        timerCalendar.setTime(date);
        timerCalendar.setTimeZone(mTimeZone);

        // Clearing the seconds makes the target fall on a whole minute.
        timerCalendar.set(Calendar.SECOND, 0);
        // One calendar object is used for start, daily end and end date, so all three name the
        // same moment.
        mScheduleInfo.setStartDate(timerCalendar);
        mScheduleInfo.setEndTimeEachDay(timerCalendar);
        mScheduleInfo.setEndDate(timerCalendar);
        // An empty days set replaces any weekdays that an edited schedule carried.
        HashSet<Integer> hashSet = new HashSet<>();
        mScheduleInfo.setDaysOfWeek(hashSet);
        mScheduleInfo.isTimer();
        // Whole minutes only, with seconds dropped. For example, 3930000 ms becomes
        // "DelayTimer-65", which nameParser later reads back as 1 h 5 min.
        mScheduleInfo.setName("DelayTimer-"+delayMillis/(1000*60));

        Log.d(LOG_TAG, "start: " + mScheduleInfo.getSchedule().getStartDate());
        Log.d(LOG_TAG, "end:   " + mScheduleInfo.getSchedule().getEndDate());

        saveScheduleToServer();
    }

}
