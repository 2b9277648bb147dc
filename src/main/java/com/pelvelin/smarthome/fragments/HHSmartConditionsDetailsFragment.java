/*
 * Shows the choices for one automation condition as a single-select list and hands the chosen
 * value back to the calling activity. The condition key and an optional value to preselect arrive
 * as fragment arguments. onCreateView reads them, builds an empty adapter, then asks the
 * automation manager to fetch that condition's choices. The shared listener either marks the row
 * whose value matches the preselection or shows the failure text, and in both cases refills the
 * adapter from _conditionList. mSelectIndex is shared by the click listener, the adapter's
 * checkmark drawing and the Next menu action.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.jumppointsdk.AutoConditions;
import com.pelvelin.jumppointsdk.ConditionInfo;
import com.pelvelin.jumppointsdk.JPAutomationManager;
import com.pelvelin.jumppointsdk.JPNetworkHandler;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHSmartConditionsDetailsFragment extends HHAppFragment {

    /**
     * Argument key for the condition key, which is both fetched and used to pick the action bar
     * title.
     */
    public static final String AUTO_VALUE = "autoValue";
    /**
     * Argument key for a value to preselect; an empty string means no row starts checked.
     */
    public static final String AUTO_SELECT = "autoSelect";

    /**
     * Rows shown by the adapter; a successful fetch replaces it with the automation manager's
     * data, so mSelectIndex always indexes whichever list is current.
     */
    List<ConditionInfo.DataBean> _conditionList;

    protected ListView smart_cond_lv;
    protected TextView smart_cond_empttv;

    protected View root;

    ConditionsListAdapter _conditionsListAdapter;


    protected String mAutoValue;
    protected String mAutoSelect;

    /**
     * Position of the checked row, or -1 for none; reset in initView and set by a click or by a
     * match in autoRequestSuccess.
     */
    private int mSelectIndex = -1;
    public HHSmartConditionsDetailsFragment() {
    }

    /**
     * Both values go into the arguments bundle rather than fields so that initView can read them
     * back after the system recreates the fragment.
     */
    public static HHSmartConditionsDetailsFragment newInstance(String autoValue, String autoSelect) {

        HHSmartConditionsDetailsFragment fragment = new HHSmartConditionsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AUTO_VALUE, autoValue);
        bundle.putString(AUTO_SELECT, autoSelect);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first drops items added by other fragments, so only the Next menu shows each
        // time the menu is prepared.
        menu.clear();
        HHMainActivity.getInstance().getMenuInflater().inflate(R.menu.hh_menu_next, menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Home is consumed with no action here, so super never handles it.
            case android.R.id.home:
                break;
            case R.id.action_next:
                nextClicked();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void nextClicked() {
        Intent intent = new Intent();
        // With no row checked the caller still receives the extra, as an empty string.
        if (mSelectIndex== -1 ){
            intent.putExtra("AUTO_COND_VALUE", "");
        }
        else{
            intent.putExtra("AUTO_COND_VALUE", _conditionList.get(mSelectIndex).getValue());
        }
        // Finishing right after setResult delivers the extra to whatever started this activity for
        // a result, under result code 10030.
        getActivity().setResult(10030, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A 0 from the lookup means no title string exists for this key, and the action bar is
        // then left unchanged.
        int actionbar_infoId = AutoConditions.getShowStirngID(mAutoValue);

        if (actionbar_infoId != 0)
            updateActionBarInfo((AppCompatActivity) getActivity(), actionbar_infoId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.hh_fragment_smart_condlist, container, false);
        // initView must run before fetchConditions because the fetch callbacks use the list, the
        // adapter and the views it sets up.
        initView();
        fetchConditions();
        return root;
    }

    /**
     * Method to set the variable fields with UI elements and
     * register the event handlers under this current class.
     */
    private void initView() {
        // Cleared for each new view; a matching preselect value can set it again when the fetch
        // succeeds.
        mSelectIndex = -1;
        if (getArguments() != null) {
            mAutoValue = getArguments().getString(AUTO_VALUE);
            mAutoSelect = getArguments().getString(AUTO_SELECT);
        }

        smart_cond_empttv = (TextView) root .findViewById(R.id.smart_cond_empttv);

        smart_cond_lv = (ListView) root .findViewById(R.id.smart_cond_lv);
        initializeAndSetAdapter();

    }


    private void initializeAndSetAdapter() {
        // Fetch callbacks can arrive after the fragment is detached, when getContext returns null,
        // so the update is skipped then.
        if(!isAdded()){
            return;
        }

        // The first call builds an empty list and adapter. Later calls, including when the view is
        // rebuilt, move the current _conditionList into the existing adapter and attach it to the
        // current ListView.
        if(_conditionsListAdapter == null ) {
            _conditionList = new ArrayList<>();
            _conditionsListAdapter  = new ConditionsListAdapter(getContext() , _conditionList);
            smart_cond_lv.setAdapter(_conditionsListAdapter);
        }
        else {
            _conditionsListAdapter.clear();
            _conditionsListAdapter.addAll(_conditionList);
            smart_cond_lv.setAdapter(_conditionsListAdapter);
            _conditionsListAdapter.notifyDataSetChanged();

        }

        smart_cond_lv.setOnItemClickListener(onItemClickListener);

    }

    AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Redrawing every row moves the checkmark: getView shows it only at mSelectIndex, so
            // the previously checked row loses it.
            mSelectIndex = position;
            _conditionsListAdapter.notifyDataSetChanged();
        }
    };


    private void fetchConditions(){

        JPNetworkHandler.getInstance().getJPAutomationManager().fetchAutoCondition(mAutoValue, autoRequestListener);

    }

    JPAutomationManager.AutoRequestListener autoRequestListener = new JPAutomationManager.AutoRequestListener() {
        @Override
        public void autoRequestSuccess() {
            _conditionList.clear();
            // The adapter keeps the list it was built with; initializeAndSetAdapter below clears
            // that and adds these items to it.
            _conditionList = JPNetworkHandler.getInstance().getJPAutomationManager().getmConditionInfo().getData();

            if (!mAutoSelect.equals("")) {
                // Index starts at -1 so that after the increment it equals the current item's
                // position. With values [a, b, c] and mAutoSelect "b", the loop stops with
                // mSelectIndex 1. Only the first match counts, and no match leaves mSelectIndex
                // unchanged.
                int index = -1;
                for (ConditionInfo.DataBean conditionInfo : _conditionList) {
                    index++;
                    if (conditionInfo.getValue().equals(mAutoSelect)) {

                        mSelectIndex = index;
                        break;
                    }
                }
            }

            initializeAndSetAdapter();
        }

        @Override
        public void autoRequestFailed(String msg) {
            _conditionList.clear();
            // The message becomes the empty view's text, and refilling from the cleared list makes
            // the ListView show it in place of rows.
            smart_cond_empttv.setText(msg);
            smart_cond_lv.setEmptyView(smart_cond_empttv);
            initializeAndSetAdapter();

        }
    };


    public class ConditionsListAdapter extends ArrayAdapter<ConditionInfo.DataBean> {

        public ConditionsListAdapter(Context context, List<ConditionInfo.DataBean> conditionsList) {

            super(context, R.layout.hh_item_autocond_list , conditionsList);

        }

        /**
         * Rows are inflated from the details layout, not the one given to super, because this
         * method builds every row itself.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                convertView = ( (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.hh_item_autocond_details, parent, false);
            }

            ConditionInfo.DataBean conditionInfo = getItem(position);

            TextView showTV = (TextView) convertView.findViewById(R.id.autocond_showtv);
            ImageView imageView =  (ImageView) convertView.findViewById(R.id.autocond_select);

            // A 0 lookup result leaves the label blank; the text is reset first because recycled
            // rows keep the previous row's text.
            int iconId = AutoConditions.getShowStirngID(conditionInfo.getValue());

            showTV.setText("");
            if (iconId != 0)
                showTV.setText(iconId);


            // Hiding first matters for recycled rows; then only the row at mSelectIndex shows the
            // icon, tinted with the theme's primary color.
            imageView.setVisibility(View.GONE);
            if (position == mSelectIndex){
                imageView.setVisibility(View.VISIBLE);
                imageView.setColorFilter(ContextCompat.getColor(convertView.getContext(), R.color.app_theme_primary), PorterDuff.Mode.SRC_ATOP);

            }

            return convertView;
        }
    }
}
