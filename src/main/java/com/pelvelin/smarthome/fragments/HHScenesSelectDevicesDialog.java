/*
 * Lists the appliances passed to showDialog, lets the user toggle each one by tapping its row, and
 * on save reports the selected ones. showDialog replaces the contents of mAppliances, which is the
 * same list the adapter shows, and then calls show, which triggers onCreate the first time. The
 * selected flag is stored on each appliance object, so it persists across showDialog calls if the
 * same objects are passed again. Saving copies the flagged appliances into mSelectAppliances,
 * closes the dialog and calls the listener, which reads them back through getSelectAppliances.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.adapters.HHSceneSelelctDeviceAdapter;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: Dialog Select Devices
 */

public class HHScenesSelectDevicesDialog extends Dialog {
    public static Activity mActivity;
    /**
     * This list instance is shared with the adapter, so showDialog's clear and addAll change what
     * the list view shows without creating a new adapter.
     */
    private List<DeviceSceneAppliances> mAppliances = new ArrayList<>();
    /**
     * Rebuilt on each save and read by the caller through getSelectAppliances.
     */
    private List<DeviceSceneAppliances> mSelectAppliances = new ArrayList<>();
    private HHSceneSelelctDeviceAdapter mSceneSelelctDeviceAdapter;
    private SelectDeviceListener _selectDeviceListener;
    private ListView ascenedevice_lv;
    private TextView ascenedevice_nodevicetv;
    private RelativeLayout top_rightrl;
    private TextView top_backtv;
    private Toolbar toolbar;

    public HHScenesSelectDevicesDialog(Context context, SelectDeviceListener selectDeviceListener) {
        super(context, R.style.AppTheme);
        // saveHandle calls this listener without a null check, so it must not be null.
        this._selectDeviceListener = selectDeviceListener;

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_dialog_sceneadddevice);
        initView();
        setListener();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.CND_text_addDevice);
        // The inflated menu provides the action_save item that triggers saveHandle.
        toolbar.inflateMenu(R.menu.menu_save);
        ascenedevice_lv = (ListView) findViewById(R.id.ascenedevice_lv);
        ascenedevice_nodevicetv = (TextView) findViewById(R.id.ascenedevice_nodevicetv);
        mSceneSelelctDeviceAdapter = new HHSceneSelelctDeviceAdapter(getContext(), mAppliances);
        ascenedevice_lv.setAdapter(mSceneSelelctDeviceAdapter);
        // Sets the empty-state text correctly on first show: showDialog filled mAppliances before
        // show() ran onCreate, while its own earlier call had returned early because the text view
        // did not yet exist.
        viewContentShow();
    }

    private void setListener() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveHandle();
                }
                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ascenedevice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAppliances directly, because it is the same list the
                // adapter displays.
                DeviceSceneAppliances deviceSceneAppliances = mAppliances.get(position);
                // Flips the selection flag on the appliance object itself; the adapter is then
                // refreshed so the row redraws.
                if(deviceSceneAppliances.isSelect()) {
                    deviceSceneAppliances.setSelect(false);
                } else {
                    deviceSceneAppliances.setSelect(true);
                }
                mSceneSelelctDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void saveHandle() {
        // Cleared first so that saving twice does not add the same appliances again.
        getSelectAppliances().clear();
        for (DeviceSceneAppliances deviceSceneAppliances:mAppliances){
            if (deviceSceneAppliances.isSelect()){
                getSelectAppliances().add(deviceSceneAppliances);
            }
        }
        // Dismisses before notifying; the selected list is already filled, so the listener can
        // read it.
        dismiss();
        _selectDeviceListener.selectAppliances();
    }

    /**
     * Returns the result for the last action in the list only: "turnOff" if that action is
     * "turnOff", otherwise "turnOn". For example, ["turnOn","turnOff"] gives "turnOff" and
     * ["turnOff","dim"] gives "turnOn"; an empty list gives "turnOff".
     */
    private String actionValue(DeviceSceneAppliances appliances) {
        String value = "turnOff";
        for (String action : appliances.getmDSAcitons()) {
            if (action.equals("turnOff")) {
                value = "turnOff";
            } else {
                value = "turnOn";
            }
        }
        return value;
    }

    private void viewContentShow() {
        // The text view is null until initView runs, which happens when showDialog is called
        // before the dialog has been created.
        if (ascenedevice_nodevicetv == null) return;
        ascenedevice_nodevicetv.setVisibility(View.INVISIBLE);
        // The no-devices text is visible only when the list is empty; otherwise it stays invisible
        // but keeps its space.
        if (mAppliances.size() == 0) {
            ascenedevice_nodevicetv.setVisibility(View.VISIBLE);
        } else if (mAppliances.size() > 0) {
            ascenedevice_nodevicetv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Entry point for callers; it copies the given elements into mAppliances, updates the
     * empty-state text and then shows the dialog.
     */
    public void showDialog(List<DeviceSceneAppliances> devcieLists) {
        mAppliances.clear();
        mAppliances.addAll(devcieLists);
        viewContentShow();
        show();
    }

    public interface SelectDeviceListener {
        void selectAppliances();
    }

    /**
     * Returns the live list rather than a copy, so it changes on the next save.
     */
    public List<DeviceSceneAppliances> getSelectAppliances() {
        return mSelectAppliances;
    }
}
