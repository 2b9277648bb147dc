/*
 * Pushes a list of automation actions onto each target device's "sch9" schedule, one action at a
 * time, as a chain of asynchronous callbacks. For each action it looks up the device by DSN,
 * fetches the device's time zone, its schedules and the matched schedule's actions. It then
 * renames the schedule with sunrise/sunset counters, writes its start or end from the given date
 * and time, creates a schedule action where needed and updates the schedule on the device. Each
 * success callback starts the next step, and the final schedule update moves on to the next
 * action; any failure calls saveFailed and ends the chain, while running past the last action
 * calls saveSuccess. All progress lives in fields of the shared instance, so a second start before
 * the first run ends overwrites the fields its pending callbacks read.
 */
package com.pelvelin.smarthome.smart.automation;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.automation.Automation;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.util.Dateutils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HHAutomationScheduleHandler {
    /**
     * Created when the class loads, so the locked null check in getInstance finds it already set.
     */
    private static HHAutomationScheduleHandler ourInstance = new HHAutomationScheduleHandler();
    private static Lock reentantLock = new ReentrantLock();


    public static HHAutomationScheduleHandler getInstance(){
        if(ourInstance == null){
            try{
                reentantLock.lock();
                if(ourInstance == null){
                    ourInstance =new HHAutomationScheduleHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }
    private HHAutomationScheduleHandler() {
    }
    /**
     * Position in mActions; it is -1 before a run because obtainAction increments before reading,
     * so the first action read is index 0.
     */
    private int currObtainActionIdx = -1;
    private Action currObtainAction = null;
    /**
     * Name of the device schedule that scheduleShowHandler edits; schedules with any other name
     * are ignored.
     */
    final public static String DEF_SCH9      = "sch9";
    private List<Action> mActions;
    private String mDsn;
    private AylaDevice _device ;
    private String mStartDate;
    private String mStartTime;
    /**
     * Device time zone from fetchTimeZone, or UTC when the device reports no zone id; it is used
     * both to build the UISchedule and to convert the start time.
     */
    private TimeZone _tz;
    private AylaSchedule[] _schedules;
    private UISchedule mScheduleInfo;
    private Automation.ALAutomationTriggerType mTriggerType;
    /**
     * Receives the outcome of a run: saveSuccess after the last action, saveFailed() on a server
     * error or a missing schedule, and saveFailed(type) when an action with the same name but
     * another value already fires at the same point.
     */
    public interface IScheduleHandler {
        public void saveSuccess();
        public void saveFailed();
        public void saveFailed(AddSameNameActionHandlerType handlerType);
    }
    IScheduleHandler mIScheduleHandler;
    /**
     * The date and time strings are later joined with a space and parsed, and the trigger type
     * decides whether start or end fields are written. An empty actions list reports saveSuccess
     * at once, without contacting any device.
     */
    public void startScheduleHandler(String startTime, String startDate, ArrayList<Action> actions, Automation.ALAutomationTriggerType triggerType, IScheduleHandler handler){
        mStartDate = startDate;
        mStartTime = startTime;
        mActions = actions;
        mTriggerType = triggerType;
        mIScheduleHandler = handler;
        // actions_ is emptied here and again before each new action is queued.
        actions_.clear();
        startActionHandler();
    }
    private void startActionHandler(){
        currObtainActionIdx = -1;
        obtainNextAction();
    }
    private void obtainNextAction(){
        currObtainAction = obtainAction();
        if(currObtainAction==null){
            //all actions have been handled
            mIScheduleHandler.saveSuccess();
            return;
        }
        fetchSchedule();
    }
    private Action obtainAction(){
        currObtainActionIdx += 1;
        // With two actions, successive calls return index 0, then index 1, then null once the
        // index reaches 2.
        if(currObtainActionIdx >= mActions.size()){
            return null;
        }
        return mActions.get(currObtainActionIdx);
    }
    private void fetchSchedule(){
        mDsn = currObtainAction.getDSN();
        // The result is used without a null check, so the DSN must belong to a device the device
        // manager already holds.
        _device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(mDsn);

        _device.fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone tz) {


                //set time zone
                if(tz.tzId != null)
                    _tz = TimeZone.getTimeZone(tz.tzId);
                else
                    _tz =TimeZone.getTimeZone("UTC");

                // Schedules are fetched only after the time zone has arrived, because the
                // UISchedule built from them needs _tz.
                _device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {

                    @Override
                    public void onResponse(AylaSchedule[] aylaSchedules) {
                        _schedules = aylaSchedules;
                        // The later steps run only when the device returned at least one schedule;
                        // otherwise the save fails.
                        if (_schedules != null && _schedules.length > 0) {
                            scheduleShowHandler();
                        } else {
                            mIScheduleHandler.saveFailed();
                        }

                    }
                }, errorListener);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                mIScheduleHandler.saveFailed();
            }
        });
    }
    private void scheduleShowHandler(){

        mScheduleInfo = null;
        // The loop does not stop at a match, so if several schedules are named sch9 the last one
        // is used.
        for(AylaSchedule schedule : _schedules) {
            if(schedule.getName().equals(DEF_SCH9)) {
                mScheduleInfo = new UISchedule(schedule, _tz);
            }
        }
        if(mScheduleInfo == null){
            mIScheduleHandler.saveFailed();
            return;
        }
        startObtainShowScheduleActions();
    }
    private void startObtainShowScheduleActions(){
        Response.Listener<AylaScheduleAction[]> listener = new Response.Listener<AylaScheduleAction[]>() {
            @Override
            public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                mScheduleInfo.setScheduleActions(aylaScheduleActions);
                startSetScheduleInfo();
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                mIScheduleHandler.saveFailed();

            }
        };
        // The schedule's existing actions are loaded before anything is changed, because
        // saveScheduleToServer compares the new action against them.
        mScheduleInfo.getSchedule().fetchActions(listener,errorListener);
    }
    private void startSetScheduleInfo(){
        String scheduleName = mScheduleInfo.getSchedule().getDisplayName();
        int srCount ;
        int ssCount ;
        // Display names of the form SRnnSSnn carry two-digit save counts; for example "SR03SS01"
        // gives srCount 3 from characters 2–3 and ssCount 1 from characters 6–7. Any other name,
        // including one of a different length, starts both counts at 0.
        if (scheduleName.startsWith(mSaveSR) && (scheduleName.length() == 8)) {
            srCount = Integer.parseInt(scheduleName.substring(mSaveSR.length(), mSaveSR.length() + 2));
            ssCount = Integer.parseInt(scheduleName.substring(mSaveSR.length()+mSaveSS.length()+2, mSaveSR.length()+mSaveSS.length()+2 + 2));
        }else{
            ssCount = 0;
            srCount = 0;
        }
        // For a sunrise trigger, "SR03SS01" becomes "SR04SS01"; a name that does not match the
        // format becomes "SR01SS00".
        String saveScheduleName = fetchSchSaveName(srCount,ssCount);
        //Obtain Start Time
        Date startdate = obtainDelayTime(mStartDate+" "+mStartTime);
        // The parsed date is converted by Dateutils into the device zone, and the seconds are
        // zeroed so the schedule fires on the minute.
        Date starttime = Dateutils.localChangeZoneTime(startdate,_tz);
        Calendar start = Calendar.getInstance();
        start.setTime(starttime);
        start.setTimeZone(_tz);
        start.set(Calendar.SECOND, 00);
        // Sunrise writes the start fields and sunset writes the end fields; any other trigger type
        // leaves both unchanged but still renames and saves the schedule.
        if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunrise){
            mScheduleInfo.setStartTimeEachDay(start);
            mScheduleInfo.setStartDate(start);
        }
        else if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunset){
            mScheduleInfo.setEndTimeEachDay(start);
            mScheduleInfo.setEndDate(start);
        }

        mScheduleInfo.setName(saveScheduleName);
        saveScheduleToServer();
    }
    protected void saveScheduleToServer() {
        // Builds one integer property action from the current Action, firing at the schedule start
        // for sunrise and at its end for sunset.
        AylaScheduleAction scheduleAction = new AylaScheduleAction();
        scheduleAction = new AylaScheduleAction();
        scheduleAction.setName(currObtainAction.getName());
        scheduleAction.setActive(true);
        scheduleAction.setType("SchedulePropertyAction");
        scheduleAction.setBaseType("integer");
        scheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        scheduleAction.setValue(""+currObtainAction.getValue());
        if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunrise )
            scheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        else if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunset )
            scheduleAction.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
        // Look for an existing action with the same name at the same fire point
        AddSameNameActionHandlerType sameNameType = AddSameNameActionHandlerType.NoSame;
        // The first same-name action at the matching fire point decides the result; same-name
        // actions at the other fire point are passed over.
        for (AylaScheduleAction action : mScheduleInfo.getScheduleActions()) {
            if(action.getName().equals(scheduleAction.getName())){
                if(action.getValue().equals(scheduleAction.getValue())){
                    if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunrise ){
                        if(action.isAtStart()){
                            sameNameType = AddSameNameActionHandlerType.SameValueSamePoint;
                            break;
                        }
                    }
                    else if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunset ){
                        if(action.isAtEnd()){
                            sameNameType = AddSameNameActionHandlerType.SameValueSamePoint;
                            break;
                        }
                    }
                }else{
                    if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunrise ){
                        if(action.isAtStart()){
                            sameNameType = AddSameNameActionHandlerType.NoValueSamePoint;
                            break;
                        }
                    }
                    else if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunset ){
                        if(action.isAtEnd()){
                            sameNameType = AddSameNameActionHandlerType.NoValueSamePoint;
                            break;
                        }
                    }
                }
            }
        }
        // A new action is created before the schedule is saved. An identical action at the same
        // point is not duplicated, and only the schedule is updated. A different value at the same
        // point stops the run before anything is written.
        if(sameNameType == AddSameNameActionHandlerType.NoSame) {
            actions_.clear();
            actions_.add(scheduleAction);
            startAddAction();
        }
        else if(sameNameType == AddSameNameActionHandlerType.SameValueSamePoint){
            saveScheduleALL();
        }
        else if(sameNameType == AddSameNameActionHandlerType.NoValueSamePoint){
            mIScheduleHandler.saveFailed(sameNameType);
        }
    }
    /**
     * Queue of actions to create on the server; saveScheduleToServer puts exactly one action into
     * it each time.
     */
    List<AylaScheduleAction> actions_ = new ArrayList<AylaScheduleAction>();
    private int currObtainIndex_ = -1;
    private AylaScheduleAction currObtainSchedule_ = null;
    AylaScheduleAction[] aylaScheduleActions_ ;
    private void startAddAction(){
        currObtainIndex_ = -1;
        // Results are stored by currObtainIndex_, so the array must be at least as long as
        // actions_; its two slots cover the single queued action.
        aylaScheduleActions_ = new AylaScheduleAction[2];
        obtainNextScheduleActions();
    }
    /**
     * Creates queued actions one by one, each request starting only after the previous response.
     * When the queue is exhausted, the collected array is handed to mScheduleInfo and the schedule
     * is saved.
     */
    private void obtainNextScheduleActions(){
        currObtainSchedule_ = obtainNextScheduleAction();
        if(currObtainSchedule_ ==null){
            mScheduleInfo.setScheduleActions(aylaScheduleActions_);

            saveScheduleALL();
        }
        else{
            obtainActionsInfo(currObtainSchedule_);

        }
    }
    private AylaScheduleAction obtainNextScheduleAction(){
        currObtainIndex_ += 1;
        if(currObtainIndex_ >= actions_.size()){
            return null;
        }
        return actions_.get(currObtainIndex_);
    }
    private void obtainActionsInfo(AylaScheduleAction action) {
        Response.Listener<AylaScheduleAction> listener = new Response.Listener<AylaScheduleAction>() {
                    @Override
                    public void onResponse(AylaScheduleAction scheduleAction) {
                        // currObtainIndex_ still matches this request, because the next request is
                        // issued only from here.
                        aylaScheduleActions_[currObtainIndex_] = scheduleAction;
                        obtainNextScheduleActions();


                    }
                };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                    // A failed create dismisses the wait dialog and reports saveFailed.
                    HHMainActivity.getInstance().dismissWaitDialog();
                    mIScheduleHandler.saveFailed();
            }
        };
        mScheduleInfo.getSchedule().createAction(action, listener, errorListener);
    }
    /**
     * Marks the schedule active and updates it on the device; success continues with the next
     * entry of mActions, which is what advances the outer loop.
     */
    private void saveScheduleALL(){
        ErrorListener  errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                mIScheduleHandler.saveFailed();

            }
        };
        mScheduleInfo.setActive(true);
        _device.updateSchedule(mScheduleInfo.getSchedule(),
                new Response.Listener<AylaSchedule>() {
                    @Override
                    public void onResponse(AylaSchedule aylaSchedule) {
                        obtainNextAction();

                    }
                }, errorListener);
    }
    private Date obtainDelayTime(String timezone){
        // The deprecated Date(String) constructor parses the joined date and time in the JVM's
        // default time zone unless the string names one, and throws IllegalArgumentException if it
        // cannot parse the string.
        Date date = new Date(timezone);

        return date;

    }
    /**
     * Result of comparing a new action with the schedule's existing actions: none with that name
     * at the fire point, the same value at the same point, or a different value at the same point.
     */
    public enum AddSameNameActionHandlerType{
        NoSame("NoSame"),
        SameValueSamePoint("SameValueSamePoint"),
        NoValueSamePoint("NoValueSamePoint")
        ;

        private final String _stringValue;
        AddSameNameActionHandlerType(String stringValue) {
            _stringValue = stringValue;
        }

        public String stringValue() {
            return _stringValue;
        }

        /**
         * Converts a string value to an AddSameNameActionHandlerType
         *
         * @param typeValue The value to convert to an AddSameNameActionHandlerType
         * @return The AddSameNameActionHandlerType corresponding to the provided string, or null
         */
        public static AddSameNameActionHandlerType fromStringValue(String typeValue) {
            // Linear scan over the three constants, comparing against each constant's stored
            // string.
            for (AddSameNameActionHandlerType value : values()) {
                if (value.stringValue().equals(typeValue))
                    return value;
            }
            return null;
        }
    }
    /**
     * Failure callback for fetchSchedules; like the other error listeners, it ends the run through
     * saveFailed.
     */
    final ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(AylaError aylaError) {
            mIScheduleHandler.saveFailed();
        }
    };
    /**
     * Prefixes of the SRnnSSnn display-name format that startSetScheduleInfo parses and
     * fetchSchSaveName builds; both are two characters, which the length check of 8 relies on.
     */
    String mSaveSR = "SR";
    String mSaveSS = "SS";
    private String fetchSchSaveName(int sr, int ss){
        if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunrise)
            sr ++;
        else if(mTriggerType == Automation.ALAutomationTriggerType.TriggerTypeSunset)
            ss ++;
        // %02d pads counts below 10 to two digits, for example 4 becomes "04".
        String srString = String.format("%02d", sr);
        String ssString = String.format("%02d", ss);

        return mSaveSR+srString+mSaveSS+ssString;

    }

    /**
     * True when the schedule's end date or end time each day is an empty string.
     */
    private boolean isNotValildSchduleNoAction(AylaSchedule schedule){
        boolean isNotValild = false;
        if(schedule.getEndDate().equals("") ||
                schedule.getEndTimeEachDay().equals("")){
            isNotValild=true;
        }
        return isNotValild;
    }
    /**
     * Applies the same end-date and end-time checks, and is also true when the actions array is
     * empty.
     */
    private boolean isNotValildSchdule(AylaSchedule schedule, AylaScheduleAction[] actions){
        boolean isNotValild = false;
        if(actions.length==0) {
            isNotValild = true;
        }

        if(schedule.getEndDate().equals("") ||
                schedule.getEndTimeEachDay().equals("")){
            isNotValild=true;
        }

        return isNotValild;
    }
}
