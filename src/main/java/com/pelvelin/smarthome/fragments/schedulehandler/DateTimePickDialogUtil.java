package com.pelvelin.smarthome.fragments.schedulehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelvelin.smarthome.util.Dateutils;
import com.sunvalley.sunhome.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker dialog for a one-time timer. The chosen moment, to the minute, is written
 * to the text view as "yyyy-MM-dd HH:mm" and kept in saveDateTime and dateTime.
 */
public class DateTimePickDialogUtil {
    private static final String FORMAT = Dateutils.DFYYYYMMDDHHMM;

    private final Activity activity;
    private final String initDateTime;

    /**
     * The last confirmed moment. Callers seed it with the time shown before any pick.
     */
    public Date saveDateTime;
    /**
     * saveDateTime as "yyyy-MM-dd HH:mm".
     */
    public String dateTime;

    /**
     * initDateTime ("yyyy-MM-dd HH:mm") is shown when the text view holds no valid time.
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * Opens the pickers at timeNow (or initDateTime), limited to minTime..maxTime (epoch ms).
     * OK clamps the choice into that range before writing it back.
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate, final long maxTime, final long minTime, String timeNow) {
        Calendar calendar = Calendar.getInstance();
        Date shown = parse(timeNow);
        if (shown == null) {
            shown = parse(initDateTime);
        }
        if (shown != null) {
            calendar.setTime(shown);
        }

        View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.app_dialog_date_time, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.app_datepicker);
        final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.app_timepicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // The picker limits are whole days; the exact minute is checked on OK.
        if (maxTime > 0) {
            datePicker.setMaxDate(maxTime);
        }
        if (minTime > 0) {
            Calendar minDay = Calendar.getInstance();
            minDay.setTimeInMillis(minTime);
            minDay.set(Calendar.HOUR_OF_DAY, 0);
            minDay.set(Calendar.MINUTE, 0);
            minDay.set(Calendar.SECOND, 0);
            minDay.set(Calendar.MILLISECOND, 0);
            datePicker.setMinDate(minDay.getTimeInMillis());
        }
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.schedule_text_oneTimer)
                .setView(dateTimeLayout)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        long time = picked.getTimeInMillis();
                        if (minTime > 0 && time < minTime) {
                            time = minTime;
                        }
                        if (maxTime > 0 && time > maxTime) {
                            time = maxTime;
                        }
                        dateTime = Dateutils.longToString(time, FORMAT, null);
                        saveDateTime = Dateutils.stringToDate(dateTime, FORMAT, null);
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    private static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return Dateutils.stringToDate(text.trim(), FORMAT, null);
    }
}
