/*
 * Base fragment for schedule screens that show a tip panel with an image, description text,
 * checkbox and add button. onCreateView inflates FRAGMENT_RESOURCE_ID, binds the views in initView
 * and then calls viewShowByType. Subclasses override these hooks, along with
 * saveScheduleSelectTipsStatus and addBtnHandler, to fill the panel and respond to it.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

public class HHScheduleAddTipsFragment extends HHAppFragment {
    private final static String LOG_TAG = "ScheduleAddTipsFragment";

    /**
     * Subclasses replace this before onCreateView runs to inflate their own layout; here it is
     * read only when inflating.
     */
    protected int FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailnew;
    protected RelativeLayout layout_schedule_addtip;
    protected Button adt_addbtn;
    protected TextView adt_showtv;
    protected CheckBox adt_showcbx;
    protected ImageView adt_showiv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);

        // initView must run before viewShowByType, because that hook works on the views bound
        // here.
        initView(v);

        viewShowByType();
        return v;
    }

    protected void initView(View v){
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        View.OnClickListener onClickListener;

        layout_schedule_addtip = v.findViewById(R.id.layout_schedule_addtip);

        adt_addbtn   = v.findViewById(R.id.adt_addbtn);
        adt_showtv   = v.findViewById(R.id.adt_showtv);
        adt_showcbx  = v.findViewById(R.id.adt_showcbx);
        adt_showiv   = v.findViewById(R.id.adt_showiv);

        // Every checkbox change is forwarded to the hook, which does nothing in this base class.
        onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveScheduleSelectTipsStatus(isChecked);
            }
        };
        adt_showcbx.setOnCheckedChangeListener(onCheckedChangeListener);

        onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                addBtnHandler();
            }
        };
        adt_addbtn.setOnClickListener(onClickListener);
    }

    protected void viewShowByType() {}
    protected void saveScheduleSelectTipsStatus(boolean ischecked){}
    /**
     * The default add action only hides the tip panel; overrides can call it first and then show
     * their own content.
     */
    protected void addBtnHandler(){
        layout_schedule_addtip.setVisibility(View.GONE);
    }
}
