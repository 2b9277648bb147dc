package com.mitenia.agilelink.fragments.uibeans;

import com.mitenia.agilelink.framework.Schedule;
import com.mitenia.aylasdk.AylaSchedule;

import java.util.TimeZone;

/**
 * A schedule in the timer list, with the kind of timer it is: 0 delay, 1 one-time, 2 repeating
 * on days of the week.
 */
public class UISchedule extends Schedule {
    private Integer mSType = 0;

    public UISchedule(AylaSchedule schedule, TimeZone timeZone) {
        super(schedule, timeZone);
    }

    public Integer getmSType() {
        return mSType;
    }

    public void setmSType(int type) {
        mSType = type;
    }

    @Override
    public UISchedule clone() throws CloneNotSupportedException {
        return (UISchedule) super.clone();
    }
}
