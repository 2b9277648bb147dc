package com.mitenia.agilelink.framework;

import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * A device schedule as the timer screens use it: the cloud schedule, its actions, and its times
 * as Calendars.
 *
 * The cloud schedule keeps dates ("yyyy-MM-dd") and times of day ("HH:mm:ss") as the device's
 * wall clock, in the device's time zone. The getters read them in that zone, so each Calendar
 * they return holds the real moment. The setters store the Calendar's own date or time of day,
 * as its fields read in its own time zone; the timer screens hand in Calendars set to the
 * device's zone, so that is the device's wall clock.
 */
public class Schedule implements Serializable, Cloneable {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";

    protected AylaSchedule _schedule;
    protected TimeZone _timeZone;
    protected AylaScheduleAction[] _scheduleActions;

    public Schedule(AylaSchedule schedule, TimeZone timeZone) {
        _schedule = schedule;
        _timeZone = timeZone == null ? TimeZone.getTimeZone("UTC") : timeZone;
    }

    public AylaSchedule getSchedule() {
        return _schedule;
    }

    /**
     * @return the name shown to the user (the schedule's display name)
     */
    public String getName() {
        return _schedule.getDisplayName();
    }

    public void setName(String name) {
        _schedule.setDisplayName(name);
    }

    public boolean isActive() {
        return _schedule.isActive();
    }

    public void setActive(boolean active) {
        _schedule.setActive(active);
    }

    /**
     * @return the actions fetched for this schedule, or null before they are fetched
     */
    public AylaScheduleAction[] getScheduleActions() {
        return _scheduleActions;
    }

    public void setScheduleActions(AylaScheduleAction[] scheduleActions) {
        _scheduleActions = scheduleActions;
    }

    /**
     * @return the schedule's actions (none before they are fetched)
     */
    public List<AylaScheduleAction> getActions() {
        List<AylaScheduleAction> actions = new ArrayList<>();
        if (_scheduleActions != null) {
            for (AylaScheduleAction action : _scheduleActions) {
                if (action != null) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * @return true if the schedule's action on this property sets it to 1 (on)
     */
    public boolean isActionOn(String propertyName) {
        AylaScheduleAction action = actionForProperty(propertyName);
        return action != null && "1".equals(action.getValue());
    }

    /**
     * @return the value the schedule's action on this property sets, or 50 (the middle of the
     * brightness range, as new schedules start) when there is no such action
     */
    public int getBrightnessValue(String propertyName) {
        AylaScheduleAction action = actionForProperty(propertyName);
        if (action != null && action.getValue() != null) {
            try {
                return Integer.parseInt(action.getValue().trim());
            } catch (NumberFormatException e) {
                // Not a number: fall through to the default.
            }
        }
        return 50;
    }

    private AylaScheduleAction actionForProperty(String propertyName) {
        for (AylaScheduleAction action : getActions()) {
            if (action.getName() != null && action.getName().equals(propertyName)) {
                return action;
            }
        }
        return null;
    }

    /**
     * @return true if the schedule runs once (no days of the week are set), as delay and
     * one-time timers do
     */
    public boolean isTimer() {
        int[] days = _schedule.getDaysOfWeek();
        return days == null || days.length == 0;
    }

    /**
     * @return the days of the week the schedule repeats on (Calendar.SUNDAY = 1 to
     * Calendar.SATURDAY = 7); a new set the caller may change and give back to setDaysOfWeek
     */
    public Set<Integer> getDaysOfWeek() {
        Set<Integer> days = new HashSet<>();
        int[] scheduleDays = _schedule.getDaysOfWeek();
        if (scheduleDays != null) {
            for (int day : scheduleDays) {
                days.add(day);
            }
        }
        return days;
    }

    public void setDaysOfWeek(Set<Integer> daysOfWeek) {
        int[] days = new int[daysOfWeek == null ? 0 : daysOfWeek.size()];
        int i = 0;
        if (daysOfWeek != null) {
            for (Integer day : daysOfWeek) {
                days[i++] = day;
            }
        }
        Arrays.sort(days);
        _schedule.setDaysOfWeek(days);
    }

    public void setStartDate(Calendar startDate) {
        _schedule.setStartDate(format(startDate, DATE_FORMAT));
    }

    public Calendar getEndDate() {
        return toCalendar(_schedule.getEndDate(), _schedule.getEndTimeEachDay());
    }

    public void setEndDate(Calendar endDate) {
        _schedule.setEndDate(format(endDate, DATE_FORMAT));
    }

    /**
     * @return today's (or the start date's) start time, or null if the schedule has none
     */
    public Calendar getStartTimeEachDay() {
        String time = _schedule.getStartTimeEachDay();
        if (isEmpty(time)) {
            return null;
        }
        return toCalendar(dateOrToday(_schedule.getStartDate()), time);
    }

    public void setStartTimeEachDay(Calendar startTime) {
        _schedule.setStartTimeEachDay(format(startTime, TIME_FORMAT));
    }

    /**
     * @return the end time on the end date (or today), or null if the schedule has none
     */
    public Calendar getEndTimeEachDay() {
        String time = _schedule.getEndTimeEachDay();
        if (isEmpty(time)) {
            return null;
        }
        return toCalendar(dateOrToday(_schedule.getEndDate()), time);
    }

    public void setEndTimeEachDay(Calendar endTime) {
        _schedule.setEndTimeEachDay(format(endTime, TIME_FORMAT));
    }

    /**
     * @return the end date and end time in the device's zone, "yyyy-MM-dd HH:mm:ss", or null
     * if the schedule lacks either
     */
    public String endDateTimeStr() {
        String date = _schedule.getEndDate();
        String time = _schedule.getEndTimeEachDay();
        if (isEmpty(date) || isEmpty(time)) {
            return null;
        }
        return date + " " + time;
    }

    /**
     * @return the moment the schedule ends, or null if it lacks an end date or end time
     */
    public Date endDateTime() {
        Calendar end = getEndTimeEachDay();
        if (end == null || isEmpty(_schedule.getEndDate())) {
            return null;
        }
        return end.getTime();
    }

    /**
     * @return a copy with its own copy of the cloud schedule, so changes to the copy leave this
     * schedule as it is
     */
    @Override
    public Schedule clone() throws CloneNotSupportedException {
        Schedule copy = (Schedule) super.clone();
        copy._schedule = _schedule.clone();
        if (_scheduleActions != null) {
            copy._scheduleActions = _scheduleActions.clone();
        }
        return copy;
    }

    private String dateOrToday(String date) {
        if (!isEmpty(date)) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(_timeZone);
        return format.format(new Date());
    }

    /**
     * Reads a date and time of the device's wall clock as the moment they name. A missing time
     * reads as midnight; a missing date gives null.
     */
    private Calendar toCalendar(String date, String time) {
        if (isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT, Locale.US);
        format.setTimeZone(_timeZone);
        try {
            Date moment = format.parse(date + " " + (isEmpty(time) ? "00:00:00" : time));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(moment);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Writes the calendar's date or time as it reads in the calendar's own zone; null stays null.
     */
    private static String format(Calendar calendar, String pattern) {
        if (calendar == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
