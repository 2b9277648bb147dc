/*
 * Lets the user choose a single date and time for a one-time schedule, whether new or edited, and
 * saves it as a schedule that does not repeat. initView seeds a DateTimePickDialogUtil with the
 * current minute, or with the schedule's end time when editing. It shows that value in a text view
 * that opens the picker on tap. The allowed range runs from the current minute to the last minute
 * of the current year and is worked out again on each tap. saveSchedule reads the picker's
 * saveDateTime and refuses past times after converting to the device time zone. It then writes
 * that one instant as start, daily end and end date before sending it to the server.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.schedulehandler.DateTimePickDialogUtil;
import com.pelvelin.smarthome.handler.ScheduleSelectTipsStatus;
import com.pelvelin.smarthome.util.Dateutils;
import com.sunvalley.sunhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

public class HHScheduleAddOneFragment extends HHScheduleAddFragment {
    private final static String LOG_TAG = "ScheduleAddOneFragment";

     RelativeLayout aone_idrl;
    private TextView aone_selectedtimetv;
    private DateTimePickDialogUtil     dateTimePickDialogUtil;
    String initDateTime;
    long maxTimeLong = 0;
    long minTimeLong = 0;
    long                               curShowTime = 0;

    public static HHScheduleAddOneFragment newInstance(ViewModel viewModel, UISchedule schedule, boolean isEditStatus, TimeZone timeZone) {
        HHScheduleAddOneFragment fragment = new HHScheduleAddOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceDSN", viewModel.getDevice().getDsn());
        bundle.putSerializable("deviceTZ", timeZone);
        bundle.putSerializable("SSCHEDULE", schedule);
        bundle.putBoolean("SEDIT", isEditStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is assigned before delegating, so the inherited view creation works with the
        // one-timer layout.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_schedule_addone;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isEdit){
            updateActionBarInfo(HHMainActivity.getInstance(), R.string.schedule_text_oneTimer);
        } else {
            updateActionBarInfo(HHMainActivity.getInstance(), R.string.schedule_text_oneTimer);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        View.OnClickListener onClickListener;

        // Captured once here; in add mode it seeds both the shown text and the picker's starting
        // date.
        curShowTime = System.currentTimeMillis();
        // Fills initDateTime and the bounds before the picker is built at the end of this method;
        // in add mode initDateTime stays at the current minute.
        initDateTimePickDialogUtil();

        aone_idrl = view.findViewById(R.id.aone_idrl);
        aone_selectedtimetv = view.findViewById(R.id.aone_selectedtimetv);
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds are refreshed on every tap, so the minimum follows the present minute
                // even if the screen has been open a while; the text now shown becomes the
                // picker's starting value.
                initDateTimePickDialogUtil();

                String timeNow1 = aone_selectedtimetv.getText().toString();
                //3.弹出日期时间选择框
                dateTimePickDialogUtil.dateTimePicKDialog(aone_selectedtimetv, maxTimeLong, minTimeLong, timeNow1);
            }
        };
        aone_selectedtimetv.setOnClickListener(onClickListener);

        String cur_accurateTimeString = "";
        Date cur_accurateTimeDate = null;
        if (isEdit){
            cur_accurateTimeDate = mScheduleInfo.endDateTime();
            cur_accurateTimeString = Dateutils.dateToString(cur_accurateTimeDate, "yyyy-MM-dd HH:mm", null);
            // Editing replaces the current-time default, so the picker is built around the stored
            // time.
            initDateTime = cur_accurateTimeString;
        } else {
            cur_accurateTimeDate = Dateutils.longToDate(curShowTime, "yyyy-MM-dd HH:mm:ss", null);
            cur_accurateTimeString = Dateutils.longToString(curShowTime, "yyyy-MM-dd HH:mm", null);
        }

        // The picker is created only after the value and bounds above are known; saveSchedule
        // later reads saveDateTime from this same instance, so the seeded date is what gets saved
        // if it is never changed.
        dateTimePickDialogUtil = new DateTimePickDialogUtil(getActivity(), initDateTime);
        dateTimePickDialogUtil.saveDateTime = cur_accurateTimeDate;
        dateTimePickDialogUtil.dateTime     = cur_accurateTimeString;
        aone_selectedtimetv.setText(cur_accurateTimeString);
    }

    /**
     * Computes the selectable range. Example: at 14:37:52, initDateTime holds today at "14:37", so
     * minTimeLong is the start of that minute with the seconds dropped, and maxTimeLong is 23:59
     * on the last day of the same year.
     */
    private void initDateTimePickDialogUtil(){
        //1.获取当前系统时间，并设置maxTime、minTime
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initDateTime = sdf.format(calendar.getTime());

        maxTimeLong = Dateutils.stringToLong((calendar.get(Calendar.YEAR) + "-12-31 23:59"), "yyyy-MM-dd HH:mm", null);
        minTimeLong = Dateutils.stringToLong(initDateTime, "yyyy-MM-dd HH:mm", null);
    }

    //给页面赋值"智能提示"的二级内容
    @Override
    protected void viewShowByType() {
        adt_showiv.setImageResource(R.drawable.hh_img_one_time);

        String des = getString(R.string.schedule_text_descSingle);
        //获取当前系统时间
        Calendar calendar = Calendar.getInstance();
        int cur_year = calendar.get(Calendar.YEAR);
        String year_str = "" + cur_year;
        // The description string carries a "%@" placeholder that receives the current year as
        // plain digits.
        des = des.replace("%@", year_str);
        adt_showtv.setText(des);

        // Editing always shows the time row; when adding, the row appears only if the tip status
        // saved through the checkbox is true, and the tip panel is shown otherwise.
        if (isEdit){
            layout_schedule_addtip.setVisibility(View.GONE);
            aone_idrl.setVisibility(View.VISIBLE);
        } else {
            if (ScheduleSelectTipsStatus.getInstance().getOneStatus()){
                layout_schedule_addtip.setVisibility(View.GONE);
                aone_idrl.setVisibility(View.VISIBLE);
            } else {
                aone_idrl.setVisibility(View.GONE);
                layout_schedule_addtip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void saveScheduleSelectTipsStatus(boolean ischecked) {
        ScheduleSelectTipsStatus.getInstance().saveOneStatus(ischecked);
    }

    @Override
    protected void addBtnHandler(){
        super.addBtnHandler();

        // The time row is revealed after the inherited handling for the add button has run.
        aone_idrl.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the schedule's end is strictly earlier than now; an end equal to the current
     * millisecond counts as not due.
     */
    private boolean isExceDateDue(UISchedule schedule){
        Date endDateTime = schedule.endDateTime();
        long endDateTimeLong = Dateutils.dateToLong(endDateTime);

        long nowDateTimeLong = System.currentTimeMillis();
        if (endDateTimeLong < nowDateTimeLong){
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void saveSchedule() {
        Date oneTime_date = dateTimePickDialogUtil.saveDateTime;
        //注意：定时指令必须要选择时区，并且进行时区的转换，不能按照系统时间走。
        oneTime_date = Dateutils.localChangeZoneTime(oneTime_date, mTimeZone);

        Date cur_date = new Date();
        cur_date = Dateutils.localChangeZoneTime(cur_date, mTimeZone);
        // A time already past stops here with a message, before super.saveSchedule, so nothing in
        // this method changes the schedule.
        if (cur_date.getTime() > oneTime_date.getTime()){
            //设置任务已超期
            Toast.makeText(getContext(), R.string.schedule_MSG_settingPassTime, Toast.LENGTH_LONG).show();
            return;
        }

        super.saveSchedule();
        //开始结束时间一致
        Calendar cal = Calendar.getInstance();
        // setTime before setTimeZone keeps the instant and only changes the zone the fields are
        // read in; the seconds are then cleared so the saved moment falls on a whole minute.
        cal.setTime(oneTime_date);
        cal.setTimeZone(mTimeZone); //注意：定时指令必须要选择时区。
        cal.set(Calendar.SECOND, 0);
        // One calendar fills start, daily end and end date, which makes the schedule a single
        // point in time.
        mScheduleInfo.setStartDate(cal);
        mScheduleInfo.setEndTimeEachDay(cal);
        mScheduleInfo.setEndDate(cal);
        //时间点不重复
        HashSet<Integer> repeatArr = new HashSet<>();
        mScheduleInfo.setDaysOfWeek(repeatArr);
        mScheduleInfo.isTimer(); //是否定时
        Log.d(LOG_TAG, "start: " + mScheduleInfo.getSchedule().getStartDate());
        Log.d(LOG_TAG, "end:   " + mScheduleInfo.getSchedule().getEndDate());

        //添加到服务器
        saveScheduleToServer();
    }
}
