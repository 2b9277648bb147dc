/*
 * Lists the available automation conditions and opens the choices of the one tapped. onCreateView
 * sets up an empty adapter, then fetches with the key "auto_condition". The listener swaps in the
 * automation manager's data or shows the failure text, and then refills the adapter. A tap pushes
 * HHSmartConditionsDetailsFragment for that row's value with nothing preselected. It replaces the
 * content frame and is added to the back stack, so Back returns here.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class HHSmartConditionsFragment extends HHAppFragment {


    /**
     * Rows shown by the adapter; a tap reads from this list by position, so it has to stay in step
     * with the adapter's contents.
     */
    List<ConditionInfo.DataBean> _conditionList;

    View root;

    private ListView smart_cond_lv;
    ConditionsListAdapter _conditionsListAdapter;

    private TextView smart_cond_empttv;


    public HHSmartConditionsFragment() {
    }

    public static HHSmartConditionsFragment newInstance(String autoValue) {

        HHSmartConditionsFragment fragment = new HHSmartConditionsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The title is fixed here, unlike the details screen, whose title depends on its condition
        // key.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.smart_text_selectCondition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.hh_fragment_smart_condlist, container, false);
        // initView creates the adapter and list before the fetch starts so its callbacks find them
        // ready.
        initView();
        fetchConditions();
        return root;
    }

    /**
     * Method to set the variable fields with UI elements and
     * register the event handlers under this current class.
     */
    private void initView() {

        smart_cond_empttv = (TextView) root .findViewById(R.id.smart_cond_empttv);

        smart_cond_lv = (ListView) root .findViewById(R.id.smart_cond_lv);
        initializeAndSetAdapter();

    }


    private void initializeAndSetAdapter() {
        // Skips the update when a fetch callback arrives after the fragment is detached and has no
        // context.
        if(!isAdded()){
            return;
        }

        // The first call builds an empty list and adapter. Later calls move the current
        // _conditionList into the existing adapter and reattach it to the current ListView,
        // including after the view is rebuilt on return from the details screen.
        if(_conditionsListAdapter == null ) {
            _conditionList = new ArrayList<>();
            _conditionsListAdapter  = new ConditionsListAdapter(getContext() , _conditionList);
            smart_cond_lv.setAdapter(_conditionsListAdapter);

            smart_cond_lv.setOnItemClickListener(onItemClickListener);
        }
        else {
            _conditionsListAdapter.clear();
            _conditionsListAdapter.addAll(_conditionList);
            smart_cond_lv.setAdapter(_conditionsListAdapter);
            _conditionsListAdapter.notifyDataSetChanged();

            smart_cond_lv.setOnItemClickListener(onItemClickListener);
        }



    }

    public void pushFragment(Fragment fragment) {

        FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
        // The four fades cover enter and exit, plus the reverse pair used when Back pops this
        // transaction.
        ft.setCustomAnimations(R.anim.abc_fade_in,R.anim.abc_fade_out,R.anim.abc_fade_in,R.anim.abc_fade_out);
        // The back stack entry is named after the pushed fragment's class.
        ft.replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }


    AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes _conditionList, which holds the same items as the adapter after
            // each refill.
            ConditionInfo.DataBean conditionInfo = _conditionList.get(position);

            // An empty preselect string makes the details screen start with no row checked.
            pushFragment(HHSmartConditionsDetailsFragment.newInstance(conditionInfo.getValue(), ""));
        }
    };


    private void fetchConditions(){

        JPNetworkHandler.getInstance().getJPAutomationManager().fetchAutoCondition("auto_condition", autoRequestListener);

    }

    JPAutomationManager.AutoRequestListener autoRequestListener = new JPAutomationManager.AutoRequestListener() {
        @Override
        public void autoRequestSuccess() {
            _conditionList.clear();
            // The adapter keeps its own list; initializeAndSetAdapter clears it and adds these
            // items.
            _conditionList = JPNetworkHandler.getInstance().getJPAutomationManager().getmConditionInfo().getData();
            initializeAndSetAdapter();
        }

        @Override
        public void autoRequestFailed(String msg) {
            _conditionList.clear();
            // The failure message fills the empty view, which the ListView shows once the adapter
            // is refilled from the cleared list.
            smart_cond_empttv.setText(msg);
            smart_cond_lv.setEmptyView(smart_cond_empttv);
            initializeAndSetAdapter();

        }
    };


    public class ConditionsListAdapter extends ArrayAdapter<ConditionInfo.DataBean> {

        public ConditionsListAdapter(Context context, List<ConditionInfo.DataBean> conditionsList) {

            super(context, R.layout.hh_item_autocond_list , conditionsList);

        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                convertView = ( (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.hh_item_autocond_list, parent, false);
            }

            ConditionInfo.DataBean conditionInfo = getItem(position);

            TextView showTV = (TextView) convertView.findViewById(R.id.autocond_showtv);

            // Rows with a 0 lookup result stay blank; the label is reset first because recycled
            // rows keep their old text.
            int iconId = AutoConditions.getShowStirngID(conditionInfo.getValue());

            showTV.setText("");
            if (iconId != 0)
                showTV.setText(iconId);


            return convertView;
        }
    }
}
