/*
 * Binds a list of UISchedule entries to swipeable rows, each with edit and delete buttons and an
 * active toggle. fillValues reads the schedule at a position and picks the icon, title and time
 * text by type (0, 1 or 2). It greys out type 0 and 1 rows that are inactive or past their end,
 * and fills the action text either from the '@'-separated schedule name (IR controller) or from
 * the first schedule action. A section header is shown only where a row's type differs from the
 * row before it, so the list is expected to be grouped by type. Clicks close the swipe and pass
 * the bound schedule to the listeners, which must be set with setOnEditListener and
 * setOnDeleteListener before any row is tapped.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.fragments.IrControllerManage.IrSubDeviceCommonInfo;
import com.pelvelin.smarthome.util.Dateutils;
import com.sunvalley.sunhome.R;

import java.util.List;
import java.util.Set;

public class HHScheduleAdapter extends BaseSwipeAdapter {
    private OnEditListener onEditListener;
    private OnDeleteListener onDeleteListener;
    /**
     * Kept as the caller's list, not a copy; its order decides where section headers appear.
     */
    List<UISchedule> scheduleInfoList;
    private Activity mContext;
    /**
     * Stays None until setDeviceType is called, so rows use the schedule-action branch for their
     * action text.
     */
    private OEMInfo.HHDeviceType mHHDeviceType = OEMInfo.HHDeviceType.None;

    public HHScheduleAdapter(Activity context, List<UISchedule> scheduleInfoList) {
        this.mContext = context;
        this.scheduleInfoList = scheduleInfoList;
    }

    @Override
    public int getCount() {
        return scheduleInfoList.size();
    }

    @Override
    public UISchedule getItem(int position) {
        return scheduleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with a null parent, so the item root's layout parameters are not resolved
        // against the list.
        View v = LayoutInflater.from(mContext).inflate(R.layout.hh_item_actionschedule, null);
        return v;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id serves every row; fillValues also uses it to find the SwipeLayout that the
        // edit, delete and toggle clicks close.
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        // The holder is not stored as a tag, so every view is looked up again on each bind.
        ViewHolder viewHolder = new ViewHolder();
        final RelativeLayout ias_rootrl = (RelativeLayout) convertView.findViewById(R.id.ias_rootrl);
        viewHolder.ias_titlerl = (RelativeLayout) convertView.findViewById(R.id.ias_titlerl);
        viewHolder.ias_titletv = (TextView) convertView.findViewById(R.id.ias_titletv);
        viewHolder.ias_showcontentrl = (RelativeLayout) convertView.findViewById(R.id.ias_showcontentrl);
        viewHolder.ias_showrl = (RelativeLayout) convertView.findViewById(R.id.ias_showrl);
        viewHolder.ias_showtv = (TextView) convertView.findViewById(R.id.ias_showtv);
        viewHolder.ias_showdatetv = (TextView) convertView.findViewById(R.id.ias_showdatetv);
        viewHolder.ias_showiv = (ImageView) convertView.findViewById(R.id.ias_showiv);
        viewHolder.ias_actionexcebtn = (ImageView) convertView.findViewById(R.id.ias_actionexcebtn);
        viewHolder.ias_actiondatetv = (TextView) convertView.findViewById(R.id.ias_actiondatetv);
        viewHolder.ias_actiontitletv = (TextView) convertView.findViewById(R.id.ias_actiontitletv);
        viewHolder.ias_actiontv = (TextView) convertView.findViewById(R.id.ias_actiontv);
        RelativeLayout ias_tipstitlerl = (RelativeLayout) convertView.findViewById(R.id.ias_tipstitlerl);
        Button editbtn = (Button) convertView.findViewById(R.id.edit);
        Button deletebtn = (Button) convertView.findViewById(R.id.delete);

        final UISchedule scheduleInfo = scheduleInfoList.get(position);

        viewHolder.ias_actiontitletv.setText(R.string.schedule_text_regularlyPerform);
        viewHolder.ias_actiondatetv.setText(scheduleInfo.getName());
        viewHolder.ias_actionexcebtn.setSelected(scheduleInfo.isActive());
        // Sets the default colours: dark text and the theme colour for the action. Type 2 rows
        // keep them whatever their active state, because greying happens only in the other branch.
        changeTextColor(viewHolder.ias_showtv,viewHolder.ias_showdatetv,viewHolder.ias_actiondatetv,viewHolder.ias_actiontitletv,viewHolder.ias_actiontv,R.color.grey_black_1000, R.color.app_theme_primary);

        // Type 2 shows the daily time as HH:mm plus a weekday list. Other types show HH:mm:ss and
        // the end date as MM-dd. If formatting throws, the exception is printed and both fields
        // are cleared.
        if (scheduleInfo.getmSType()==2){
            viewHolder.ias_showiv.setImageResource(R.drawable.hh_img_cycle_timer);
            viewHolder.ias_titletv.setText(R.string.schedule_text_cycleTimer);
            viewHolder.ias_actiondatetv.setText(R.string.schedule_text_cycleTimer);
            try {
                String hhmmStr= Dateutils.dateToString(scheduleInfo.getEndTimeEachDay().getTime(),"HH:mm",null);
                viewHolder.ias_showtv.setText(hhmmStr);
                viewHolder.ias_showdatetv.setText(showCycleTime(scheduleInfo.getDaysOfWeek()));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.ias_showtv.setText("");
                viewHolder.ias_showdatetv.setText("");
            }
        }else {
            try {
                String hhmmssStr= Dateutils.dateToString(scheduleInfo.getEndTimeEachDay().getTime(),"HH:mm:ss",null);
                String mmddStr= Dateutils.dateToString(scheduleInfo.getEndDate().getTime(),"MM-dd",null);
                viewHolder.ias_showtv.setText(hhmmssStr);
                viewHolder.ias_showdatetv.setText(mmddStr);
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.ias_showtv.setText("");
                viewHolder.ias_showdatetv.setText("");
            }
            // A type other than 0, 1 or 2 gets no icon or title here, and its action date text
            // keeps the schedule name set above.
            if (scheduleInfo.getmSType()==0){
                viewHolder.ias_showiv.setImageResource(R.drawable.hh_img_delay_timer);
                viewHolder.ias_titletv.setText(R.string.schedule_text_delayTimer);
                viewHolder.ias_actiondatetv.setText(R.string.schedule_text_delayTimer);
            }else if (scheduleInfo.getmSType()==1){
                viewHolder.ias_showiv.setImageResource(R.drawable.hh_img_one_time);
                viewHolder.ias_titletv.setText(R.string.schedule_text_oneTimer);
                viewHolder.ias_actiondatetv.setText(R.string.schedule_text_oneTimer);
            }
            //判断计划是否过期
            if (!isExceDateDue(scheduleInfo)){
                if (viewHolder.ias_actionexcebtn.isSelected()){
                    changeTextColor(viewHolder.ias_showtv,viewHolder.ias_showdatetv,viewHolder.ias_actiondatetv,viewHolder.ias_actiontitletv,viewHolder.ias_actiontv,R.color.grey_black_1000, R.color.app_theme_primary);
                }else {
                    changeTextColor(viewHolder.ias_showtv,viewHolder.ias_showdatetv,viewHolder.ias_actiondatetv,viewHolder.ias_actiontitletv,viewHolder.ias_actiontv,R.color.grey_500, R.color.grey_500);
                }
            }else {
                changeTextColor(viewHolder.ias_showtv,viewHolder.ias_showdatetv,viewHolder.ias_actiondatetv,viewHolder.ias_actiontitletv,viewHolder.ias_actiontv,R.color.grey_500, R.color.grey_500);
                viewHolder.ias_actionexcebtn.setSelected(false);
            }
        }

        // The name is split on '@' and needs at least seven fields: index 1 is an integer device
        // type (parseInt throws otherwise), 4 is the content text, 5 the action tag and 6 the
        // button code. For example, "a@5@b@c@Fan@00@k" gives type 5 and tag "00", so the action
        // shows ON and the content becomes "Fan " plus the AC text for "k".
        if (mHHDeviceType == OEMInfo.HHDeviceType.IrController) {
            // Cleared first, so a name with fewer than seven fields leaves the action blank and
            // the action date showing the type title.
            viewHolder.ias_actiontv.setText("");
            String beformStr = scheduleInfo.getName();
            String[] befor = beformStr.split("@");
            if (befor.length > 6) {
                String actcontentStr = befor[4];
                int devicetype = Integer.parseInt(befor[1]);
                String actionTag = befor[5];
                String buttonCode = befor[6];

                if (actionTag.equals("00")) {
                    viewHolder.ias_actiontv.setText(R.string.schedule_text_actionON);
                } else if (actionTag.equals("01")) {
                    viewHolder.ias_actiontv.setText(R.string.schedule_text_actionOFF);
                }
                // For device type 5, tag "00" appends the AC description, tag "01" keeps the
                // content unchanged, and any other tag blanks it. Other device types show the
                // content unchanged.
                if (devicetype == 5) {
                    if (actionTag.equals("00")) {
                        actcontentStr = actcontentStr + " " +
                                        IrSubDeviceCommonInfo.showIRACContent(buttonCode, convertView.getContext());
                    } else if (actionTag.equals("01")) {
                        ;
                    } else {
                        actcontentStr = "";
                    }
                    viewHolder.ias_actiondatetv.setText(actcontentStr);
                } else {
                    viewHolder.ias_actiondatetv.setText(actcontentStr);
                }
            }
        } else  {
            // Only the first action is read, and only if it runs at the end: value "1" shows ON,
            // anything else shows OFF. If that action does not run at the end, the action text is
            // cleared.
            if (scheduleInfo.getScheduleActions() == null) {
                viewHolder.ias_actiontv.setText("");
            } else if (scheduleInfo.getScheduleActions().length > 0){
                AylaScheduleAction scheduleAction = scheduleInfo.getScheduleActions()[0];
                if (scheduleAction.isAtEnd()){
                    if (scheduleAction.getValue().equals("1")){
                        viewHolder.ias_actiontv.setText(R.string.schedule_text_actionON);
                    }else {
                        viewHolder.ias_actiontv.setText(R.string.schedule_text_actionOFF);
                    }
                } else {
                    viewHolder.ias_actiontv.setText("");
                }
            } else {
                viewHolder.ias_actiontv.setText("");
            }
        }

        // The header appears on the first row and wherever the type changes from the row above.
        // For types [0, 0, 2], headers show on rows 0 and 2.
        if (position==0){
            viewHolder.ias_titlerl.setVisibility(View.VISIBLE);
            ias_tipstitlerl.setVisibility(View.VISIBLE);
        }else {
            if (getPrivousType(position)==scheduleInfo.getmSType()){
                viewHolder.ias_titlerl.setVisibility(View.GONE);
                ias_tipstitlerl.setVisibility(View.GONE);
            }else {
                viewHolder.ias_titlerl.setVisibility(View.VISIBLE);
                ias_tipstitlerl.setVisibility(View.VISIBLE);
            }
        }
        final SwipeLayout mSwipeLayout =(SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // scheduleInfo is captured at bind time, so the click acts on the schedule this row was
        // last filled with.
        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                onEditListener.editSchedule(scheduleInfo);
            }
        });

        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                onDeleteListener.deleteSchedule(scheduleInfo);
            }
        });

        viewHolder.ias_actionexcebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                // Types 0 and 1 that have run out only show a toast and never reach the listener.
                // Type 2 is never checked for expiry here.
                if ((scheduleInfo.getmSType()==1||scheduleInfo.getmSType()==0)&&isExceDateDue(scheduleInfo)){
                    Toast.makeText(mContext, R.string.schedule_text_expired, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new state is the negation of the schedule's isActive flag. The adapter
                // changes neither the schedule nor the view; it only asks the listener for the
                // change.
                boolean mActive = !scheduleInfo.isActive();
                onEditListener.editScheduleActive(scheduleInfo, mActive);
            }
        });
    }

    /**
     * 是否过期
     */
    private boolean isExceDateDue(UISchedule scheduleInfo) {
        // Returns true only when endDateTime, converted to milliseconds, lies before the current
        // time. Any exception on the way is printed and counted as not expired.
        boolean isexceDue = false;
        try {
            scheduleInfo.endDateTimeStr();
            if (Dateutils.dateToLong(scheduleInfo.endDateTime())<System.currentTimeMillis()){
                isexceDue = true;
            }else {
                isexceDue = false;
            }
        } catch (Exception e) {
            isexceDue = false;
            e.printStackTrace();
        }
        return isexceDue;
    }

    /**
     * Only groups the row's views for one bind and is never reused.
     */
    class ViewHolder {
        RelativeLayout ias_titlerl;
        TextView ias_titletv;
        RelativeLayout ias_showcontentrl;
        RelativeLayout ias_showrl;
        TextView ias_showtv;
        TextView ias_showdatetv;
        ImageView ias_showiv;
        ImageView ias_actionexcebtn;
        TextView ias_actiondatetv;
        TextView ias_actiontitletv;
        TextView ias_actiontv;
    }

    /**
     * Reads the entry at position - 1, so it is called only for positions above zero.
     */
    private int getPrivousType(int postion) {
        return scheduleInfoList.get(postion - 1).getmSType();
    }

    /**
     * Any set with seven entries shows the every-day text. Otherwise numbers 1 to 7 map to Sunday
     * to Saturday, are appended in that order with spaces, trimmed and wrapped in parentheses: {2,
     * 4} gives "(Mon Wed)" with the localized labels, and an empty set gives "()".
     */
    private String showCycleTime(Set<Integer> dayOfWeek) {
        String showWeekTimeStr = "";
        if (dayOfWeek.size() == 7) {
            showWeekTimeStr = mContext.getString(R.string.schedule_text_everyDay);
        } else {
            if (dayOfWeek.contains(1)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_sun);
            }
            if (dayOfWeek.contains(2)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_mon);
            }
            if (dayOfWeek.contains(3)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_tues);
            }
            if (dayOfWeek.contains(4)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_wed);
            }
            if (dayOfWeek.contains(5)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_thur);
            }
            if (dayOfWeek.contains(6)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_fri);
            }
            if (dayOfWeek.contains(7)) {
                showWeekTimeStr = showWeekTimeStr + " " + mContext.getString(R.string.schedule_text_sat);
            }
        }
        return "("+showWeekTimeStr.trim()+")";
    }

    /**
     * 改变公用的颜色
     */
    private void changeTextColor(TextView ias_showtv, TextView ias_showdatetv, TextView ias_actiondatetv,
                                 TextView ias_actiontitletv, TextView ias_actiontv, int textcolor, int theamcolor) {
        // The first four views get textcolor and the action view gets theamcolor; both are colour
        // resource ids resolved through the activity's resources.
        ias_showtv.setTextColor(mContext.getResources().getColor(textcolor));
        ias_showdatetv.setTextColor(mContext.getResources().getColor(textcolor));
        ias_actiondatetv.setTextColor(mContext.getResources().getColor(textcolor));
        ias_actiontitletv.setTextColor(mContext.getResources().getColor(textcolor));
        ias_actiontv.setTextColor(mContext.getResources().getColor(theamcolor));
    }

    /**
     * Only rows bound after this call use the new type; it does not refresh the list.
     */
    public void setDeviceType(OEMInfo.HHDeviceType _hhDeviceType) {
        mHHDeviceType = _hhDeviceType;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * Called with the row's schedule after its swipe layout is closed.
     */
    public interface OnDeleteListener {
        void deleteSchedule(UISchedule scheduleInfo);
    }

    public interface OnEditListener {
        void editSchedule(UISchedule scheduleInfo);
        /**
         * active is the requested new state, the opposite of the schedule's current isActive.
         */
        void editScheduleActive(UISchedule scheduleInfo, boolean active);
    }
}
