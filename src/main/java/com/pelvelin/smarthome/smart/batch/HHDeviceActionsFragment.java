/*
 * Builds device actions for a batch action. onCreate turns every device except IR controllers into
 * a Row, and RowAdapter keeps each Row's tick and on/off choice in step with its list item. save
 * collects an Action for every ticked Row, then saveActions sends those actions one at a time and
 * collects the id of each saved action. Finally the batch action is updated with the ids it
 * already had plus the new ones. Every request shares one error listener, and an error ends the
 * chain with no further requests.
 */
package com.pelvelin.smarthome.smart.batch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.agilelink.framework.batch.BatchAction;
import com.mitenia.agilelink.framework.batch.BatchManager;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Device batch actions: ticked devices get an action that sets their on/off property to the
 * switch's value. Without a batch action it creates a new named one; with one it adds the
 * actions to it. Save is menu action_save.
 */
public class HHDeviceActionsFragment extends HHAppFragment {
    private static final String ARG_BATCH_ACTION = "arg_batch_action";

    /**
     * Null when the fragment was made with the no-argument newInstance, in which case save creates
     * a new batch action; otherwise the name field is locked and actions are appended to this one.
     */
    private BatchAction _batchAction;
    private EditText _nameEditText;
    /**
     * Filled once in onCreate and shared with RowAdapter, which writes the user's choices straight
     * into these Row objects.
     */
    private final List<Row> _rows = new ArrayList<>();

    /**
     * One device of the list: whether it is ticked and the value its action sets.
     */
    private static class Row {
        final ViewModel viewModel;
        boolean selected;
        /**
         * Rows start unticked and set to on, so a device that is ticked without touching its
         * switch gets the value 1.
         */
        boolean turnOn = true;

        Row(ViewModel viewModel) {
            this.viewModel = viewModel;
        }
    }

    public static HHDeviceActionsFragment newInstance() {
        return new HHDeviceActionsFragment();
    }

    public static HHDeviceActionsFragment newInstance(BatchAction batchAction) {
        HHDeviceActionsFragment fragment = new HHDeviceActionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BATCH_ACTION, batchAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            _batchAction = (BatchAction) getArguments().getSerializable(ARG_BATCH_ACTION);
        }
        // IR controllers have no on/off property, so they take no part.
        for (ViewModel viewModel : ViewModel.fromDeviceList(AMAPCore.sharedInstance().getDeviceManager().getDevices())) {
            if (OEMInfo.deviceTypeFromOEMMode(viewModel.getDevice().getOemModel()) != OEMInfo.HHDeviceType.IrController) {
                _rows.add(new Row(viewModel));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_device_actions, container, false);
        _nameEditText = (EditText) view.findViewById(R.id.app_actions_name);
        if (_batchAction != null) {
            _nameEditText.setText(_batchAction.getName());
            _nameEditText.setEnabled(false);
        }
        ListView listView = (ListView) view.findViewById(R.id.app_actions_list);
        // The empty view shows when there is no device other than IR controllers.
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(new RowAdapter(getContext(), _rows));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.app_actions_title);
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

    /**
     * A new batch needs a name; at least one device must be ticked.
     */
    private void save() {
        String name = _nameEditText.getText().toString().trim();
        // The name only matters when creating; when extending an existing batch the typed name is
        // not used, so an empty field is accepted.
        if (_batchAction == null && name.isEmpty()) {
            Toast.makeText(getContext(), R.string.app_actions_enter_name, Toast.LENGTH_SHORT).show();
            return;
        }
        Queue<Action> actions = new LinkedList<>();
        for (Row row : _rows) {
            if (row.selected) {
                // Each action targets the device's DSN and the property its view model observes,
                // with 1 for on and 0 for off; for example, two ticked plugs with the second
                // switched off give a queue of two actions valued 1 and 0, in list order.
                actions.add(new Action(row.viewModel.getDevice().getDsn(),
                        row.viewModel.getObservablePropertyName(), row.turnOn ? 1 : 0));
            }
        }
        if (actions.isEmpty()) {
            Toast.makeText(getContext(), R.string.smart_MSG_setActions, Toast.LENGTH_SHORT).show();
            return;
        }
        BatchAction batchAction = _batchAction != null ? _batchAction : new BatchAction(name);
        HHMainActivity.getInstance().showWaitDialog(null, null);
        // The existing ids go into a mutable ArrayList because getActionUuids returns an array and
        // the chain appends each new id.
        saveActions(actions, new ArrayList<>(Arrays.asList(batchAction.getActionUuids())), batchAction);
    }

    /**
     * Saves the actions one after another, then the batch action with their ids added.
     */
    private void saveActions(final Queue<Action> actions, final ArrayList<String> uuids, final BatchAction batchAction) {
        // Base case of the recursion: once the queue is empty, the collected ids replace the
        // batch's id array and the batch is saved in one request; for example, two existing ids
        // plus two new ones give an array of four.
        if (actions.isEmpty()) {
            batchAction.setActionUuids(uuids.toArray(new String[uuids.size()]));
            BatchManager.updateBatchAction(batchAction, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    getFragmentManager().popBackStack();
                }
            }, errorListener);
            return;
        }
        // Removing the head before the request shrinks the queue by one per round, so each success
        // callback recurses on the remaining actions; if any request fails, the chain stops and
        // updateBatchAction is not called.
        final Action action = actions.remove();
        AylaDeviceActions.updateAction(action, new Response.Listener<Action>() {
            @Override
            public void onResponse(Action saved) {
                // The id is taken from the Action returned by the server rather than from the one
                // that was sent.
                uuids.add(saved.getId());
                saveActions(actions, uuids, batchAction);
            }
        }, errorListener);
    }

    /**
     * Shared by every step of the chain and by the final batch update; it only hides the wait
     * dialog and shows a message, so the screen stays open and the user can save again.
     */
    private final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(AylaError error) {
            HHMainActivity.getInstance().dismissWaitDialog();
            Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * app_item_device_action rows: tick box with the device name, switch for on/off.
     */
    private static class RowAdapter extends ArrayAdapter<Row> {
        RowAdapter(Context context, List<Row> rows) {
            super(context, 0, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_item_device_action, parent, false);
            }
            final Row row = getItem(position);
            ((TextView) convertView.findViewById(R.id.app_action_device_name)).setText(row.viewModel.getDevice().getFriendlyName());
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.app_action_selected);
            // The listener is cleared before setChecked because convertView may be a recycled row
            // whose old listener still points at another Row; without this, binding would copy
            // this row's state into that Row.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(row.selected);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    row.selected = isChecked;
                }
            });
            Switch valueSwitch = (Switch) convertView.findViewById(R.id.app_action_value);
            // The switch uses the same order of unhooking, setting and then listening, for the
            // same reason of recycled rows.
            valueSwitch.setOnCheckedChangeListener(null);
            valueSwitch.setChecked(row.turnOn);
            valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    row.turnOn = isChecked;
                }
            });
            return convertView;
        }
    }
}
