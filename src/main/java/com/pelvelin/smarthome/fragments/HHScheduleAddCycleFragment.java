/*
 * Edits a weekly repeating schedule. The user picks a time of day on a 24-hour TimePicker and
 * toggles seven weekday buttons. On save, the toggles are written into mScheduleInfo's
 * days-of-week set, and an empty set is rejected with a toast. The picked time is then passed
 * through Dateutils.localChangeZoneTime with mTimeZone and stored as both the daily end time and
 * the end date before saveScheduleToServer is called. The overridden hooks and the fields isEdit,
 * mScheduleInfo, mTimeZone and the tip views come from HHScheduleAddFragment.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.handler.ScheduleSelectTipsStatus;
import com.pelvelin.smarthome.util.Dateutils;
import com.sunvalley.sunhome.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public class HHScheduleAddCycleFragment extends HHScheduleAddFragment {
    private static final String LOG_TAG = "ScheduleAddCycleFragment";
    private TimePicker aac_selecttp;
    /**
     * The seven weekday buttons, each paired with one of the flags below.
     */
    private TextView aac_sdsuntv, aac_sdmontv, aac_sdtuestv, aac_sdwentv, aac_sdthurtv, aac_sdfritv, aac_sdsattv;

    /**
     * These flags are what saveSchedule reads; each TextView's selected state only mirrors its
     * flag. They start false, so a new schedule begins with no days chosen.
     */
    private boolean isSelectSun = false, isSelectMon = false, isSelectTues = false, isSelectWen = false, isSelectThus = false, isSelectFri = false,
            isSelectSat = false;

    /**
     * Filled only when editing, from the stored end time; saving reads the picker directly
     * instead.
     */
    private int mHour = 0, mMin = 0;

    protected ScrollView aac_cyclesv;


    /**
     * Packs the device DSN, schedule, device time zone and edit flag into the arguments, using the
     * same keys as the delay fragment's newInstance.
     */
    public static HHScheduleAddCycleFragment newInstance(ViewModel viewModel, UISchedule schedule, boolean isEdit, TimeZone timeZone){
        HHScheduleAddCycleFragment fragment = new HHScheduleAddCycleFragment();
        Bundle arg = new Bundle();
        arg.putString("deviceDSN", viewModel.getDevice().getDsn());
        arg.putSerializable("SSCHEDULE", schedule);
        arg.putSerializable("deviceTZ", timeZone);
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
        // Assigned before super.onCreateView runs, so the inherited code works with this
        // subclass's layout id.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_schedule_addcycle;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        HHMainActivity homeMainActivity = HHMainActivity.getInstance();
        updateActionBarInfo(homeMainActivity, R.string.schedule_text_descCircleTips);
    }

    @Override
    protected void initView(View rootView) {
        // Base views are bound first; the steps below add this layout's own views.
        super.initView(rootView);

        aac_cyclesv = (ScrollView) rootView.findViewById(R.id.aac_cyclesv);
        aac_selecttp = (TimePicker) rootView.findViewById(R.id.aac_selecttp);
        aac_sdsuntv = (TextView) rootView.findViewById(R.id.aac_sdsuntv);
        aac_sdmontv = (TextView) rootView.findViewById(R.id.aac_sdmontv);
        aac_sdtuestv = (TextView) rootView.findViewById(R.id.aac_sdtuestv);
        aac_sdwentv = (TextView) rootView.findViewById(R.id.aac_sdwentv);
        aac_sdthurtv = (TextView) rootView.findViewById(R.id.aac_sdthurtv);
        aac_sdfritv = (TextView) rootView.findViewById(R.id.aac_sdfritv);
        aac_sdsattv = (TextView) rootView.findViewById(R.id.aac_sdsattv);
        // All seven buttons share one listener, which tells them apart by view id.
        aac_sdsuntv.setOnClickListener(onClickListener);
        aac_sdmontv.setOnClickListener(onClickListener);
        aac_sdtuestv.setOnClickListener(onClickListener);
        aac_sdwentv.setOnClickListener(onClickListener);
        aac_sdthurtv.setOnClickListener(onClickListener);
        aac_sdfritv.setOnClickListener(onClickListener);
        aac_sdsattv.setOnClickListener(onClickListener);

        // In 24-hour mode the picker hours run 0 to 23, the same range as Calendar.HOUR_OF_DAY
        // used in saveSchedule.
        aac_selecttp.setIs24HourView(true);

        // Runs after every view is bound, because it writes to the picker and to all seven
        // buttons.
        initViewValue();
    }

    /**
     * When editing, sets a flag for each Calendar day constant found in the schedule, and sets the
     * picker from the stored daily end time. For example, 07:05 formats to "07" and "05", which
     * parse to 7 and 5. The flags are pushed onto the buttons in both modes, so a new schedule
     * shows every day unselected.
     */
    private void initViewValue(){
        if (isEdit){
            // The set holds Calendar day constants, SUNDAY (1) through SATURDAY (7).
            Set<Integer> setWeek = mScheduleInfo.getDaysOfWeek();
            if (setWeek.contains(Calendar.SUNDAY))
                isSelectSun = true;
            if (setWeek.contains(Calendar.MONDAY))
                isSelectMon = true;
            if (setWeek.contains(Calendar.TUESDAY))
                isSelectTues = true;
            if (setWeek.contains(Calendar.WEDNESDAY))
                isSelectWen = true;
            if (setWeek.contains(Calendar.THURSDAY))
                isSelectThus = true;
            if (setWeek.contains(Calendar.FRIDAY))
                isSelectFri = true;
            if (setWeek.contains(Calendar.SATURDAY))
                isSelectSat = true;

            // The "HH" pattern yields 00 to 23, so parseInt gives a value the 24-hour picker
            // accepts.
            String hour = Dateutils.dateToString(mScheduleInfo.getEndTimeEachDay().getTime(), "HH", null);
            String minute = Dateutils.dateToString(mScheduleInfo.getEndTimeEachDay().getTime(), "mm", null);
            mHour =  Integer.parseInt(hour);
            mMin = Integer.parseInt(minute);
            aac_selecttp.setCurrentHour(mHour);
            aac_selecttp.setCurrentMinute(mMin);
        }
        aac_sdsuntv.setSelected(isSelectSun);
        aac_sdmontv.setSelected(isSelectMon);
        aac_sdtuestv.setSelected(isSelectTues);
        aac_sdwentv.setSelected(isSelectWen);
        aac_sdthurtv.setSelected(isSelectThus);
        aac_sdfritv.setSelected(isSelectFri);
        aac_sdsattv.setSelected(isSelectSat);
    }

    @Override
    protected void viewShowByType() {
        // In edit mode the form is always shown. For a new schedule, the stored cycle tip status
        // decides whether the form or the tip layout is visible.
        if (isEdit){
            layout_schedule_addtip.setVisibility(View.GONE);
            aac_cyclesv.setVisibility(View.VISIBLE);
        } else{
            adt_showiv.setImageResource(R.drawable.hh_img_cycle_timer);
            adt_showtv.setText(R.string.schedule_text_desCircle);
            if (ScheduleSelectTipsStatus.getInstance().getCycleStatus()) {
                layout_schedule_addtip.setVisibility(View.GONE);
                aac_cyclesv.setVisibility(View.VISIBLE);
            } else {
                aac_cyclesv.setVisibility(View.GONE);
                layout_schedule_addtip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void saveScheduleSelectTipsStatus(boolean isCheck) {
        // Stored under the cycle key, separately from the delay fragment's status.
        ScheduleSelectTipsStatus.getInstance().saveCycleStatus(isCheck);
    }

    @Override
    protected void addBtnHandler() {
        super.addBtnHandler();
        // After the base handling, reveals this layout's form.
        aac_cyclesv.setVisibility(View.VISIBLE);
    }

    /**
     * Each click flips one day's flag and copies it into the button's selected state, so a second
     * click undoes the first.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.aac_sdsuntv) {
                isSelectSun = !isSelectSun;
                aac_sdsuntv.setSelected(isSelectSun);
            } else if (v.getId() == R.id.aac_sdmontv) {
                isSelectMon = !isSelectMon;
                aac_sdmontv.setSelected(isSelectMon);
            } else if (v.getId() == R.id.aac_sdtuestv) {
                isSelectTues = !isSelectTues;
                aac_sdtuestv.setSelected(isSelectTues);
            } else if (v.getId() == R.id.aac_sdwentv) {
                isSelectWen = !isSelectWen;
                aac_sdwentv.setSelected(isSelectWen);
            } else if (v.getId() == R.id.aac_sdthurtv) {
                isSelectThus = !isSelectThus;
                aac_sdthurtv.setSelected(isSelectThus);
            } else if (v.getId() == R.id.aac_sdfritv) {
                isSelectFri = !isSelectFri;
                aac_sdfritv.setSelected(isSelectFri);
            } else if (v.getId() == R.id.aac_sdsattv) {
                isSelectSat = !isSelectSat;
                aac_sdsattv.setSelected(isSelectSat);
            }
        }
    };

    private String getSaveTime() {
        String saveHour, saveMin, saveSecond;
        if (aac_selecttp.getCurrentHour() < 10)
            saveHour = "0" + aac_selecttp.getCurrentHour() + "";
        else
            saveHour = aac_selecttp.getCurrentHour() + "";
        if (aac_selecttp.getCurrentMinute() < 10)
            saveMin = "0" + aac_selecttp.getCurrentMinute() + "";
        else
            saveMin = aac_selecttp.getCurrentMinute() + "";

        saveSecond = "00";
        String analyseStr = saveHour + ":" + saveMin + ":" + saveSecond;
        String saveDate = "2017-01-01";

        Date date = Dateutils.stringToDate(saveDate + " " + analyseStr, "yyyy-MM-dd HH:mm:ss", null);
        date = Dateutils.localChangeEast8Time(date);
        analyseStr = Dateutils.dateToString(date, "HHmmss", null);
        return analyseStr;
    }

    /**
     * The flags are synced into the days set before the empty check, because the check reads the
     * set. On rejection the method returns before super.saveSchedule runs.
     */
    @Override
    protected void saveSchedule() {
        // Each day is added or removed, so a day that an edited schedule had but the user unticked
        // is dropped from the set.
        setWeekDayForSchedule(isSelectSun, Calendar.SUNDAY);
        setWeekDayForSchedule(isSelectMon, Calendar.MONDAY);
        setWeekDayForSchedule(isSelectTues, Calendar.TUESDAY);
        setWeekDayForSchedule(isSelectWen, Calendar.WEDNESDAY);
        setWeekDayForSchedule(isSelectThus, Calendar.THURSDAY);
        setWeekDayForSchedule(isSelectFri, Calendar.FRIDAY);
        setWeekDayForSchedule(isSelectSat, Calendar.SATURDAY);

        Set<Integer> DaySet = mScheduleInfo.getDaysOfWeek();
        if (DaySet.size() == 0) {
            Toast.makeText(getContext(), R.string.schedule_text_chooseWeek, Toast.LENGTH_SHORT).show();
            return;
        }
		
		super.saveSchedule();

        Calendar calendar = Calendar.getInstance();
        // TimePicker.getHour and getMinute exist from API 23; older releases only have
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT < 23) {
            calendar.set(Calendar.HOUR_OF_DAY, aac_selecttp.getCurrentHour());
            calendar.set(Calendar.MINUTE, aac_selecttp.getCurrentMinute());
            calendar.set(Calendar.SECOND,0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, aac_selecttp.getHour());
            calendar.set(Calendar.MINUTE, aac_selecttp.getMinute());
            calendar.set(Calendar.SECOND,0);
        }
        // Calendar.set(year, month, date) replaces only the date fields, so the hour and minute
        // set above are kept.
        calendar.set(2099, 11, 1);

        Date date = calendar.getTime();
        // The local time is converted with the device's time zone, then held in a calendar that
        // carries mTimeZone.
        date = Dateutils.localChangeZoneTime(date, mTimeZone);
        Calendar timerCalendar = Calendar.getInstance();
        timerCalendar.setTime(date);
        timerCalendar.setTimeZone(mTimeZone);

        // Seconds are cleared again on the zoned calendar, so the stored time falls on a whole
        // minute.
        timerCalendar.set(Calendar.SECOND, 0);
        // The schedule's start date is the moment of saving.
        mScheduleInfo.setStartDate(Calendar.getInstance());

        mScheduleInfo.setEndTimeEachDay(timerCalendar);
        // The same calendar object serves as both the daily end time and the end date.
        mScheduleInfo.setEndDate(timerCalendar);

        saveScheduleToServer();
    }

    /**
     * Routes one day's flag to either an add or a remove on the shared days set.
     */
    private void setWeekDayForSchedule(boolean isSlect, int day){
        if (isSlect)
            addWeekDays(day);
        else
            deleteWeekDays(day);
    }

    /**
     * Adds the day only if absent, then writes the same set back through setDaysOfWeek.
     */
    private void addWeekDays(int calendarDay) {
        Set<Integer> set = mScheduleInfo.getDaysOfWeek();
        if (!set.contains(calendarDay)) {
            set.add(calendarDay);
            mScheduleInfo.setDaysOfWeek(set);
        }
    }


    /**
     * Removes the day only if present, then writes the set back.
     */
    private void deleteWeekDays(int calendarDay) {
        Set<Integer> set = mScheduleInfo.getDaysOfWeek();
        if (set.contains(calendarDay)) {
            set.remove(calendarDay);
            mScheduleInfo.setDaysOfWeek(set);
        }
    }

}
