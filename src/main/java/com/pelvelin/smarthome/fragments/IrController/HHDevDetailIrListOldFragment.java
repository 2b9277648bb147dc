/*
 * Lists the IR sub-devices attached to one hub device, identified by its DSN, and holds the hub's
 * options menu. The list comes from the IrDeviceManager cache when it has an entry for the DSN;
 * otherwise it is fetched through HHApiClient and then merged into that cache. Taps open a
 * controller screen chosen by sub-device type, and long presses delete a sub-device. After each
 * delete the adapter is reloaded from the cache, so the list and the cache stay in step. The menu
 * offers rename, time zone, schedule, details and unregister. Unregister starts a chain of
 * asynchronous callbacks: device actions are deleted, then batch actions are trimmed or deleted,
 * then automations are stripped of the deleted batch UUIDs.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.agilelink.framework.automation.Automation;
import com.mitenia.agilelink.framework.automation.AutomationManager;
import com.mitenia.agilelink.framework.batch.BatchAction;
import com.mitenia.agilelink.framework.batch.BatchManager;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHDeviceDetailListFragment;
import com.pelvelin.smarthome.fragments.HHScenesAndDeviceNameHandler;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrDeviceListAdapter;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.huihecloud.kookong_sdk.KookongConfig;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class HHDevDetailIrListOldFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {


    /**
     * Chosen in onCreateView from the app-wide list style: linear for List and ExpandingList, grid
     * for Grid.
     */
    protected RecyclerView.LayoutManager _layoutManager;
    /**
     * Receives whole lists through setData after a fetch or delete, never single-row edits, so it
     * always mirrors the latest list handed to it.
     */
    protected HHIrDeviceListAdapter _adapter;
    /**
     * Given the layout's R.id.empty view through setEmptyView in onCreateView.
     */
    protected RecyclerViewEmptySupport _recyclerView;
    /**
     * Only the hub's DSN goes into the arguments, under the key "DeviceDSN"; the ViewModel object
     * itself is not put in the bundle.
     */
    public static HHDevDetailIrListOldFragment newInstance(ViewModel deviceModel) {

        HHDevDetailIrListOldFragment fragment = new HHDevDetailIrListOldFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The superclass runs first; _deviceModel is dereferenced just below, so it has to be
        // available once super.onCreate has returned.
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected below would never be called
        // for this fragment.
        setHasOptionsMenu(true);

        //遥控器初始化
        if(!KookongConfig.init(getContext(), false, _deviceModel.getDevice().getDsn())) {
            LogUtil.e("酷控初始化异常");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hh_fragment_ir_device_list, container, false);

        ImageButton button = (ImageButton) rootView.findViewById(R.id.add_button);
        button.setOnClickListener(this);

        _recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring itself on each setData.
        _recyclerView.setHasFixedSize(true);

        // Example: with the Grid style and an R.integer.grid_width of 3, the IR devices are laid
        // out three per row.
        switch (HHMainActivity.getUIConfig()._listStyle) {
            case List:
            case ExpandingList:
                _layoutManager = new LinearLayoutManager(getActivity());
                break;
            case Grid:
                int numColumns = getResources().getInteger(R.integer.grid_width);
                Log.d("COLS","Columns: " + numColumns);
                _layoutManager = new GridLayoutManager(getActivity(), numColumns);
                break;
        }

        _recyclerView.setLayoutManager(_layoutManager);

        _adapter = new HHIrDeviceListAdapter(new OnItemClickListener<IrDeviceBean>() {
            @Override
            public void onItemClick(IrDeviceBean irDevice, int position) {
                // Type 5 opens the AC controller, 1 and 2 share the TV controller, 8 opens the fan
                // and 10 the light; any other type ID matches no case, so the tap does nothing.
                // Each controller receives both the hub view model and the tapped bean.
                int type = irDevice.getSubdevice_typeID();
                // Open the controller screen matching the IR sub-device type
                switch (type){
                    case 5:
                        Fragment acFragment = HHAcControllerFragment.newInstance(_deviceModel,irDevice);
                        HHMainActivity.getInstance().pushFragment(acFragment);
                        break;
                    case 1:
                    case 2:
                        Fragment tvFragment = HHTvControllerFragment.newInstance(_deviceModel,irDevice);
                        HHMainActivity.getInstance().pushFragment(tvFragment);
                        break;
                    case 8:
                        Fragment fanFragment = HHFanControllerFragment.newInstance(_deviceModel,irDevice);
                        HHMainActivity.getInstance().pushFragment(fanFragment);
                        break;
                    case 10:
                        Fragment lightFragment = HHLightControllerFragment.newInstance(_deviceModel,irDevice);
                        HHMainActivity.getInstance().pushFragment(lightFragment);
                        break;
                }
            }
        });


        // A long press never deletes directly; it only opens the confirmation dialog in
        // deleteDevice.
        _adapter.setOnItemLongClickListener(new OnItemLongClickListener<IrDeviceBean>() {
            @Override
            public void onItemLongClick(IrDeviceBean irDevice, int position) {
                deleteDevice(irDevice);
            }
        });



        _recyclerView.setEmptyView(rootView.findViewById(R.id.empty));
        _recyclerView.setAdapter(_adapter);

        // A non-null cached list is shown at once with no network call, and that includes an empty
        // list. Only null, meaning nothing is cached for this DSN, triggers the server fetch
        // below.
        List<IrDeviceBean> irList = IrDeviceManager.sharedInstance().irDevicesForDsn( _deviceModel.getDevice().getDsn() );
        if (irList!=null) {
            _adapter.setData(irList);
        } else {
            // Both the success and the error consumer dismiss this dialog, so it cannot stay open
            // after the request finishes.
            HHMainActivity.getInstance().showWaitDialog(null,null);
            HHApiClient.getInstance().getAllIrDevice( _deviceModel.getDevice().getDsn() )
                    .subscribe(new Consumer<List<IrDeviceBean>>() {
                        @Override
                        public void accept(List<IrDeviceBean> irDeviceBeans) throws Exception {
                            dismissWaitDialog();
                            // The list is shown first and then merged into the cache, so the next
                            // onCreateView for this DSN takes the cached path.
                            _adapter.setData(irDeviceBeans);
                            IrDeviceManager.sharedInstance().mergeIrDevices(_deviceModel.getDevice().getDsn(), irDeviceBeans);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissWaitDialog();
                            // On failure the list stays empty and the user is told the fetch failed.
                            throwable.printStackTrace();
                            Toast.makeText(HHMainActivity.getInstance(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // add_button is the only view wired to this listener; it pushes the IR device type
            // picker for this hub.
            case R.id.add_button:
                HHIrDeviceTypeFragment fragment = HHIrDeviceTypeFragment.newInstance(_deviceModel);
                HHMainActivity.getInstance().pushFragment(fragment);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title to the hub's name each time the fragment comes back to the
        // front; updateUI repeats this after device callbacks.
        updateActionBarInfo(HHMainActivity.getInstance(), _deviceModel.getName());
    }



    /**
     * Confirms with the user, then deletes the sub-device on the server. On success the cache
     * entry is removed by subdevice id and the adapter is reloaded from the cache, not from a row
     * position, so the list and the cache stay identical. On failure neither the cache nor the
     * list changes.
     */
    protected void deleteDevice(IrDeviceBean _irDevice) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_unregisterConfirmBody)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_text_unregistingDevice, R.string.deviceDetail_MSG_waitingUnregisterBody);
                        HHApiClient.getInstance().deleteIrDevice( _irDevice)
                                .subscribe(new Consumer<HttpResultBase>() {
                                    @Override
                                    public void accept(HttpResultBase httpResultBase) throws Exception {
                                        dismissWaitDialog();
                                        Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();

                                        // The cache must be updated before the next line reads it
                                        // back; in the other order the deleted row would still
                                        // appear.
                                        IrDeviceManager.sharedInstance().deleteIrDevice( _deviceModel.getDevice().getDsn(),  _irDevice.getSubdevice_id());
                                        _adapter.setData( IrDeviceManager.sharedInstance().irDevicesForDsn( _deviceModel.getDevice().getDsn() ) );
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        dismissWaitDialog();
                                        throwable.printStackTrace();
                                        Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterFailed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    /**
     * Receives the result of the name-uniqueness check started in titleClicked. Only notExistName
     * goes on to the actual rename; the other two outcomes close the wait dialog and show a toast.
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        @Override
        public void existSameName(String name,int errorCode) {
            dismissWaitDialog();
            // 100: device name, 101: scene name, 102: IR device name already exists
            if (errorCode == 100) {
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
            }else if (errorCode == 101) {
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
            }else if (errorCode == 102) {
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notExistName(String newName) {
            // The name is free, so the server-side rename can go ahead.
            changeDeviceName(newName);
        }

        @Override
        public void networkError(String message) {
            dismissWaitDialog();
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, because this method can run many times and would
        // otherwise stack duplicate items.
        menu.clear();
        HHMainActivity.getInstance().getMenuInflater().inflate(R.menu.hh_menu_device_details, menu);

        // The item at index 5 of the inflated menu is shown only for node devices; a null
        // _deviceModel counts as not a node.
        boolean isNode = ( _deviceModel != null) ? ( _deviceModel.getDevice().isNode()) : false;
        menu.getItem(5).setVisible(isNode);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true. action_setimage is consumed with no effect, and unknown items
        // go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                HHMainActivity.getInstance().onBackPressed();
                break;
            case R.id.action_rename:
                titleClicked();
                break;
            case R.id.action_setimage:
                break;
            case R.id.action_schedule:
                scheduleClicked();
                break;
            case R.id.action_timezone:
                fetchTimeZones();
                break;
            case R.id.action_unregister_device:

                // When getGrant() returns non-null, the tap is consumed but no unregister dialog
                // appears.
                if (_deviceModel.getDevice().getGrant() == null) {
                    unregisterDevice();
                }
                break;
            case R.id.action_device_details:
                showDetails();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Asks for confirmation and then starts doUnregisterDevice. The wait dialog shown here is
     * closed later, either by refreshDevices on success or by the error listener in
     * doUnregisterDevice.
     */
    private void unregisterDevice() {

        Resources resources = getActivity().getResources();
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(resources.getString(R.string.App_BTN_confirm))
                .setMessage(resources.getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HHMainActivity.getInstance().showWaitDialog(getString(R.string.deviceDetail_text_unregistingDevice),
                                getString(R.string.deviceDetail_MSG_waitingUnregisterBody));
                        LogUtil.d("Unregister Device: " +  _deviceModel);
                        doUnregisterDevice(_deviceModel.getDevice());
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .show();
    }


    /**
     * On SDK success the steps run in order: toast, start the asynchronous action cleanup, stop
     * the LAN session, then delete the device record through HHApiClient. The cached IR devices
     * for the DSN are cleared only if that last call succeeds. A failure there is ignored and
     * leaves the cache as it was.
     */
    private void doUnregisterDevice(final AylaDevice device) {

        device.unregister(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                LogUtil.i("Device unregistered: " + device);
                Toast.makeText(getActivity(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();

                deleteActionsForDevice(device);

                device.stopLanSession();
                HHApiClient.getInstance().deleteIotDevice(device.getDsn())
                        .subscribe(new Consumer<HttpResultBase>() {
                            @Override
                            public void accept(HttpResultBase httpResultBase) throws Exception {
                                IrDeviceManager.sharedInstance().deleteAllIrDevice(device.getDsn());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.deviceDetail_MSG_unregisterFailed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches every action and collects the IDs whose DSN matches this device, ignoring case.
     * Batch cleanup starts only when at least one ID matched. refreshDevices runs in every case,
     * including a fetch error, and it runs right after deleteActionList is started, so the
     * remaining cleanup goes on after this screen has been popped.
     */
    private void deleteActionsForDevice(final AylaDevice device) {
        AylaDeviceActions.fetchActions(new Response.Listener<Action[]>() {

            // Created once per fetchActions call, so it holds only the matches from that single
            // response.
            final HashSet<String> actionIDSet = new HashSet<>();

            @Override
            public void onResponse(Action[] actions) {
                for (Action action : actions) {
                    // Example: an action whose DSN is "ac000w0001" matches a device DSN
                    // "AC000W0001", because the comparison ignores case.
                    if (device.getDsn().equalsIgnoreCase(action.getDSN())) {
                        actionIDSet.add(action.getId());
                    }
                }
                if (!actionIDSet.isEmpty()) {
                    deleteActionList(actionIDSet);
                }
                refreshDevices();

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e("fetchActions: " + error);
                refreshDevices();
            }
        });
    }

    /**
     * Asks the device manager to refetch the device list so the unregistered hub drops out, closes
     * the wait dialog and pops this fragment off the back stack.
     */
    private void refreshDevices() {

        AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
        HHMainActivity.getInstance().dismissWaitDialog();

        getFragmentManager().popBackStack();
    }

    /**
     * Batch cleanup uses the set handed back by the delete callback, not the input set. On error
     * the chain stops here with only a log line.
     */
    private void deleteActionList(final HashSet<String> actionIDSet) {
        AylaDeviceActions.deleteActions(actionIDSet, new Response.Listener<HashSet<String>>() {
            @Override
            public void onResponse(HashSet<String> actionIDSetFinalCallback) {
                fetchBatchActions(actionIDSetFinalCallback);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e("deleteAction: " + error);
            }
        });
    }

    /**
     * Sorts each batch action by whether all of its action UUIDs were deleted. Example: with {a,b}
     * deleted, a batch [a,b] goes on the delete list, [a,c] is trimmed to [c] and updated, and [c]
     * is also queued for update with its actions unchanged. A batch with no actions passes
     * containsAll and is deleted.
     */
    private void fetchBatchActions(final HashSet<String> deviceActionSet) {

        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                ArrayList<String> batchActionDelete = new ArrayList<>();
                ArrayList<BatchAction> batchActionModify = new ArrayList<>();
                for (BatchAction batchAction : batchActions) {
                    // The copy is needed because the list from Arrays.asList is fixed-size, and
                    // removeAll below throws on it whenever it has to remove something.
                    ArrayList<String> actionList = new ArrayList<>(Arrays.asList(batchAction.getActionUuids()));
                    if (deviceActionSet.containsAll(actionList)) {
                        // All of the actions are linked to the device that we've deleted so
                        // we can delete the batch action
                        batchActionDelete.add(batchAction.getUuid());
                    } else {
                        actionList.removeAll(deviceActionSet);
                        String[] updatedActions = new String[actionList.size()];
                        updatedActions = actionList.toArray(updatedActions);
                        batchAction.setActionUuids(updatedActions);
                        batchActionModify.add(batchAction);
                    }
                }
                // With nothing to update, the delete runs directly, possibly with an empty list
                // when no batch action exists. Otherwise the updates go first and the delete
                // follows.
                if (batchActionModify.isEmpty()) {
                    deleteBatchActions(batchActionDelete);
                } else {
                    updateAndDeleteBatchActions(batchActionDelete, batchActionModify);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e("fetchBatchActions: " + error);
            }
        });
    }

    /**
     * The delete is issued after the update whether the update succeeds or fails. A failed update
     * only adds an error toast.
     */
    private void updateAndDeleteBatchActions(final ArrayList<String> batchActionDelete,
                                             ArrayList<BatchAction> batchActionModify) {

        BatchManager.updateBatchActions(batchActionModify,
                new Response.Listener<ArrayList<BatchAction>>() {
                    @Override
                    public void onResponse(ArrayList<BatchAction> response) {
                        // Batch actions updated, now delete the remaining ones
                        deleteBatchActions(batchActionDelete);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        deleteBatchActions(batchActionDelete);
                        String errStr = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                        Toast.makeText(
                                HHMainActivity.getInstance(),
                                errStr, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * On success, the UUIDs the server reports as deleted are passed on, so automations that
     * reference those batch actions can be edited.
     */
    private void deleteBatchActions(ArrayList<String> uuuidsToDelete) {

        BatchManager.deleteBatchActions(uuuidsToDelete,
                new Response.Listener<ArrayList<String>>() {
                    @Override
                    public void onResponse(ArrayList<String> deletedUuids) {
                        LogUtil.i("deleteBatchActions success");
                        removeAutomatedActions(deletedUuids);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        String errStr = HHMainActivity.getInstance().getString(R.string.Toast_Error)
                                + error.toString();
                        Toast.makeText(
                                HHMainActivity.getInstance(),
                                errStr, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * For each automation that has actions, the deleted UUIDs are removed. Only automations that
     * actually lost an entry are queued. Example: actions [x,y] with y deleted becomes [x] and is
     * queued. An automation left with an empty array is updated, not deleted.
     */
    private void removeAutomatedActions(final ArrayList<String> deletedActionUuids) {

        final ArrayList<Automation> automationsToUpdate = new ArrayList<>();

        AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
            @Override
            public void onResponse(Automation[] response) {
                for (Automation automation : response) {
                    String[] actions = automation.getActions();
                    if (actions == null) {
                        continue;
                    }

                    // The list is copied for the same fixed-size reason as above; removeAll
                    // returns true only when at least one UUID was removed, which is what marks
                    // the automation as changed.
                    final List<String> automatedActionUuiIds = new ArrayList<>(Arrays.asList(actions));
                    if (automatedActionUuiIds.removeAll(deletedActionUuids)) {
                        automation.setActions(automatedActionUuiIds.toArray(new String[automatedActionUuiIds.size()]));
                        automationsToUpdate.add(automation);
                    }

                }
                // Skips the network call when no automation referenced a deleted batch action.
                if (!automationsToUpdate.isEmpty()){
                    updateAutomations(automationsToUpdate);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e(error.getMessage());
            }
        });
    }

    /**
     * The last step of the unregister chain; both outcomes are only logged, and nothing more is
     * rolled back or retried.
     */
    private void updateAutomations(final ArrayList<Automation> batchActionModify){

        AutomationManager.updateAutomations(batchActionModify,
                new Response.Listener<ArrayList<Automation>>() {
                    @Override
                    public void onResponse(ArrayList<Automation> response) {
                        LogUtil.i("updateAutomations success");
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        LogUtil.e("updateAutomations: " + error.getMessage());
                    }
                });
    }

    /**
     * Every SDK device callback ends in updateUI, which only refreshes the action bar title.
     */
    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        updateUI();
    }

    @Override
    public void deviceError(AylaDevice device, AylaError error) {
        LogUtil.i("Device error " + device + " " + error);
        // The error is shown to the user and then the title is refreshed, just as the other
        // callbacks do.
        Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getActivity(), error, R.string.unknown_error), Toast.LENGTH_SHORT).show();

        updateUI();
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error) {
        LogUtil.i("Device " + device + " LAN state changed to " + lanModeEnabled
                + (lanModeEnabled ? "" : ", disabled with error:" + error));
        updateUI();
    }

    // *** OnClickHandler ***

    protected void titleClicked() {

        // Prefills the hub's current friendly name and selects it all on focus, so typing replaces
        // it.
        final EditText editText = new EditText(getActivity());
        editText.setInputType(0x00002001);
        editText.setText(_deviceModel.getDevice().getFriendlyName());
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_text_enterDeviceName)
                .setView(editText)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editText.getText().toString().trim();
                        // Checks run on the trimmed text in this order: more than 32 characters,
                        // empty, emoji, special characters. Example: "  Kitchen  " becomes
                        // "Kitchen" (7 characters) and passes the length check. Each failure shows
                        // a toast and returns, and the dialog closes anyway, because the positive
                        // button dismisses it.
                        if (name.length() > 32) {
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (name.equals("")) {
                            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (EmojiFilter.containsEmoji(name)) {
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (CharacterUtils.isExistSpecialCharacters(name)){
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The check runs on the same trimmed text, and its answer comes back
                        // through iNameHandlerListeners, not as a return value.
                        HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(editText.getText().toString().trim(), iNameHandlerListeners);

                    }

                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
        editText.requestFocus();
    }

    /**
     * Updates the product name on the server. Only on success are scene entries for this DSN
     * renamed and the title refreshed; on failure a toast is shown and nothing local changes.
     */
    private void changeDeviceName(final String newDeviceName) {

        HashMap<String, String> properties = new HashMap<>();
        properties.put("productName", newDeviceName);

        _deviceModel.getDevice().updateProductName(newDeviceName,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        updateSceneDeviceName(newDeviceName);
                        updateUI();
                    }
                },  new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Toast.makeText(HHMainActivity.getInstance(),
                                HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     *  更新情景中的设备名称
     * @param deviceName
     */
    private void updateSceneDeviceName(String deviceName){
        // Scenes are matched by the hub's DSN, so every scene entry stored under that DSN gets the
        // new name.
        SceneDefaultHandler.getInstance().updateSceneDeviceName( _deviceModel.getDevice().getDsn(), deviceName );
    }


    /**
     * Device callbacks can arrive after the fragment is detached, so it returns early when it is
     * not added. Exceptions are printed rather than thrown, so a failure here does not propagate
     * into the SDK callback.
     */
    protected void updateUI() {

        try {
            if (!isAdded()) {
                return;
            }
            // This refreshes the device-name title set in onResume.
            updateActionBarInfo(HHMainActivity.getInstance(), _deviceModel.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the device's current zone only so the picker can preselect it. It is also reached
     * from the schedule time zone mismatch dialog.
     */
    private void fetchTimeZones() {
        _deviceModel.getDevice().fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone tz) {
                chooseTimezone(tz);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(),
                        HHErrorUtils.getUserMessage(getContext(), error, R.string.timezone_fetch_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up the device's tzId among Java's available IDs to preselect it. The index stays -1,
     * meaning no preselection, when tzId is null or not in the list. Tapping a row only logs it;
     * the time zone is applied only on OK.
     */
    private void chooseTimezone(AylaTimeZone currentTZ) {

        String tzId = currentTZ.tzId;
        final String[] zones = TimeZone.getAvailableIDs();
        int zoneIndex = -1;

        if (tzId != null) {
            for (int i = 0; i < zones.length; i++) {
                if (zones[i].equals(tzId)) {
                    zoneIndex = i;
                    break;
                }
            }
        }

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_chooseTimezone)
                .setSingleChoiceItems(zones, zoneIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d("Item selected: " + zones[which]);
                    }
                })

                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is read from the list's checked position when OK is pressed,
                        // because the row click listener stores nothing. -1 means no row was
                        // checked, and nothing is sent.
                        int selectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedItem > -1) {
                            LogUtil.d("Selected item: " + zones[selectedItem]);
                            setDeviceTimezone(zones[selectedItem]);
                        } else {
                            LogUtil.d("No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }


    /**
     * The wait dialog is dismissed on both outcomes before the result toast appears.
     */
    private void setDeviceTimezone(String selectedZone) {
        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_MSG_updatingTimezoneTitle,
                R.string.deviceDetail_MSG_updatingTimezoneBody);

        _deviceModel.getDevice().updateTimeZone(selectedZone,
                new Response.Listener<AylaTimeZone>() {
                    @Override
                    public void onResponse(AylaTimeZone newTimezone) {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        Toast.makeText(HHMainActivity.getInstance(), R.string.deviceDetail_MSG_timezoneUpdateSuccess, Toast.LENGTH_LONG).show();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(),error,R.string.deviceDetail_MSG_timezoneUpdateFailure), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Only delegates; the time zone comparison lives in the protected handler so a subclass can
     * override it.
     */
    private void scheduleClicked() {

        // Check device and phone timezones
        scheduleClickedHandler();

    }

    /**
     * Compares the device's zone ID with the phone's default zone ID, treating a null tzId as UTC.
     * Equal IDs open the schedule screen directly. Different IDs open a dialog where OK leads to
     * the time zone picker without opening the schedule, and Cancel opens the schedule anyway.
     * Example: device "UTC" and phone "Asia/Shanghai" show the dialog. Because the comparison is
     * by ID string, two different IDs with the same offset still count as different.
     */
    protected void scheduleClickedHandler() {

        _deviceModel.getDevice().fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone tz) {

                TimeZone deviceTimezone = null;
                if (tz.tzId != null) {
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an
                    // unknown device zone compares as "GMT".
                    deviceTimezone = TimeZone.getTimeZone(tz.tzId);
                } else {
                    deviceTimezone = TimeZone.getTimeZone("UTC");
                }
                TimeZone localTimezone = TimeZone.getDefault();
                if (deviceTimezone.getID().equals(localTimezone.getID())) {
                    Fragment f =  _deviceModel.getScheduleFragment();
                    HHMainActivity.getInstance().pushFragment(f);
                } else {
                    Resources resources = getActivity().getResources();
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.icon_sunhome)
                            .setMessage(resources.getString(R.string.deviceDetail_MSG_timezoneNoSame))
                            .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchTimeZones();
                                }
                            })
                            .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Fragment f =  _deviceModel.getScheduleFragment();
                                    HHMainActivity.getInstance().pushFragment(f);
                                }
                            })
                            .show();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(),
                        HHErrorUtils.getUserMessage(getContext(), error, R.string.timezone_fetch_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the generic detail list for the hub's AylaDevice, not for any IR sub-device.
     */
    private void showDetails(){
        LogUtil.d("showDetails");

        HHDeviceDetailListFragment info = HHDeviceDetailListFragment.newInstance(_deviceModel.getDevice());
        HHMainActivity.getInstance().pushFragment(info);
    }

}
