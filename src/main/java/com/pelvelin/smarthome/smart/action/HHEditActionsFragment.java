/*
 * Edits a single existing device action. The device DSN and the Action arrive through the
 * arguments, and the view shows the device's name and a switch seeded from the action's value. The
 * save menu item writes 1 or 0 into the action and sends it with AylaDeviceActions.updateAction
 * while a wait dialog is shown. Success pops the fragment off the back stack; failure only
 * dismisses the dialog and shows a toast, so the screen stays open for another try.
 */
package com.pelvelin.smarthome.smart.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.sunvalley.sunhome.R;

/**
 * Edits one device action of a batch: the switch sets the value (on 1, off 0) that the action
 * writes to the device's property. Save is menu action_save.
 */
public class HHEditActionsFragment extends HHAppFragment {
    private static final String ARG_DSN = "DeviceDSN";
    private static final String ARG_ACTION = "arg_action";

    private String _dsn;
    private Action _action;
    private Switch _valueSwitch;

    public static HHEditActionsFragment newInstance(String dsn, Action action) {
        HHEditActionsFragment fragment = new HHEditActionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DSN, dsn);
        args.putSerializable(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance; otherwise getArguments() returns null here.
        _dsn = getArguments().getString(ARG_DSN);
        _action = (Action) getArguments().getSerializable(ARG_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_item_device_action, container, false);
        // The row layout is shared with the multi-device list, and its tick box is hidden because
        // the device is already fixed here.
        view.findViewById(R.id.app_action_selected).setVisibility(View.GONE);
        AylaDevice device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(_dsn);
        ((TextView) view.findViewById(R.id.app_action_device_name)).setText(device != null ? device.getFriendlyName() : _dsn);
        _valueSwitch = (Switch) view.findViewById(R.id.app_action_value);
        // Only a value whose string form is exactly "1" turns the switch on; null, 0 or any other
        // form such as "1.0" leaves it off.
        _valueSwitch.setChecked(_action.getValue() != null && "1".equals(_action.getValue().toString()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.app_actions_edit_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // The action from the arguments is changed in place before the request, so it already
        // holds the new value even if the update fails.
        _action.setValue(_valueSwitch.isChecked() ? 1 : 0);
        HHMainActivity.getInstance().showWaitDialog(null, null);
        AylaDeviceActions.updateAction(_action, new Response.Listener<Action>() {
            @Override
            public void onResponse(Action response) {
                HHMainActivity.getInstance().dismissWaitDialog();
                getFragmentManager().popBackStack();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
