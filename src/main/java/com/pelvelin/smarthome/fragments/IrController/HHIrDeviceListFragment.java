/*
 * Shows the IR sub-devices attached to one gateway device and opens a controller screen for the
 * one the user taps. The list is read from the IrDeviceManager cache for the gateway's DSN; if
 * nothing is cached it is fetched with HHApiClient and then merged into that cache. Deleting a
 * sub-device goes to the server first, then to the cache, and the adapter is reloaded from the
 * cache. The options menu acts on the gateway itself: rename, time zone, details and unregister.
 * Unregistering starts a chain of callbacks that removes the device's geofence actions, then batch
 * actions, then automation references, while a separate backend delete clears its IR cache
 * entries.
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
import android.text.InputType;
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

/**
 * Device callbacks (deviceChanged, deviceError, deviceLanStateChanged) override the parent and all
 * end in updateUI. The click listener interface serves only the add button.
 */
public class HHIrDeviceListFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    /**
     * Only the DSN is stored, under the key "DeviceDSN". onCreate dereferences the inherited
     * _deviceModel right after super.onCreate, so it must be set by then.
     */
    public static HHIrDeviceListFragment newInstance(ViewModel device) {
        HHIrDeviceListFragment fragment = new HHIrDeviceListFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", device.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chosen in onCreateView from the UI list style. It stays null for any style the switch does
     * not handle.
     */
    protected RecyclerView.LayoutManager _layoutManager;
    protected RecyclerViewEmptySupport _recyclerView;
    /**
     * Its contents are replaced as a whole through setData, from either the cache or a server
     * response.
     */
    protected HHIrDeviceListAdapter _adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // this fragment adds items to the generic device Action Bar items menu
        // KookongConfig.init is given the gateway DSN. A false result is only logged, and the
        // fragment goes on to build its UI anyway.
        boolean result = KookongConfig.init(getContext(), false, _deviceModel.getDevice().getDsn());
        if (!result) {
            LogUtil.e("酷控初始化异常");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.hh_fragment_ir_device_list, container, false);

        ImageButton addButton = (ImageButton) rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);

        _recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that item changes never resize the list, so it can skip a full
        // relayout when the data changes.
        _recyclerView.setHasFixedSize(true);

        // Pick a layout manager based on our UI style
        switch(HHMainActivity.getUIConfig()._listStyle) {
            case List:
            case ExpandingList:
                _layoutManager = new LinearLayoutManager(getActivity());
                break;

            case Grid:
                // The column count comes from resources, so it can vary by screen configuration. A
                // value of 3, for example, puts three devices on each row.
                int cols = getResources().getInteger(R.integer.grid_width);
                Log.d("COLS", "Columns: " + cols);
                _layoutManager = new GridLayoutManager(getActivity(), cols);
                break;
        }

        _recyclerView.setLayoutManager(_layoutManager);

        // Create the adapter that holds device view models & onClickListeners
        _adapter = new HHIrDeviceListAdapter(new OnItemClickListener<IrDeviceBean>() {
            @Override
            public void onItemClick(IrDeviceBean item, int position) {
                // Stays unassigned for any type ID not listed below, and in that case the tap does
                // nothing.
                Fragment fragment;

                // Open the controller matching the IR sub-device type
                switch (item.getSubdevice_typeID()) {
                    // Type 5 opens HHAcControllerFragment, 1 and 2 share HHTvControllerFragment,
                    // 10 opens the light controller and 8 the fan controller. Each one receives
                    // the gateway model and the tapped bean.
                    case 5:
                        fragment = HHAcControllerFragment.newInstance(_deviceModel, item);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 1:
                    case 2:
                        fragment = HHTvControllerFragment.newInstance(_deviceModel, item);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 10:
                        fragment = HHLightControllerFragment.newInstance(_deviceModel, item);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 8:
                        fragment = HHFanControllerFragment.newInstance(_deviceModel, item);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                }
            }
        });
        // A long press on any row opens the delete confirmation for that sub-device.
        _adapter.setOnItemLongClickListener(new OnItemLongClickListener<IrDeviceBean>() {
            @Override
            public void onItemLongClick(IrDeviceBean irDeviceBean, int position) {
                deleteDevice(irDeviceBean);
            }
        });
        _recyclerView.setEmptyView(rootView.findViewById(R.id.empty));    // Add empty view for no devices
        _recyclerView.setAdapter(_adapter);

        // The cache is keyed by DSN. A null result means nothing is cached and triggers a network
        // load. An empty list counts as cached, so it shows the empty view without a request.
        List<IrDeviceBean> irDeviceBeanList = IrDeviceManager.sharedInstance().irDevicesForDsn(_deviceModel.getDevice().getDsn());
        if (irDeviceBeanList != null) {
            _adapter.setData(irDeviceBeanList);
        } else {
            // Not cached yet: load the IR devices from the server
            HHMainActivity.getInstance().showWaitDialog(null, null);
            HHApiClient.getInstance().getAllIrDevice(_deviceModel.getDevice().getDsn())
                    .subscribe(new Consumer<List<IrDeviceBean>>() {
                        @Override
                        public void accept(List<IrDeviceBean> irDeviceBeanList) throws Exception {
                            dismissWaitDialog();
                            // The adapter is filled first, then the list is merged into the cache
                            // so that later visits skip the request.
                            _adapter.setData(irDeviceBeanList);
                            IrDeviceManager.sharedInstance().mergeIrDevices(_deviceModel.getDevice().getDsn(), irDeviceBeanList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissWaitDialog();
                            // The error is only printed. The adapter stays empty, so the empty
                            // view is shown.
                            throwable.printStackTrace();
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
        // Only the add button registers this listener. Any other id is ignored.
        int id = view.getId();
        if (id == R.id.add_button) {
            // Show the adding fragment
            HHIrDeviceTypeFragment addFragment = HHIrDeviceTypeFragment.newInstance(_deviceModel);
            HHMainActivity.getInstance().pushFragment(addFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HHMainActivity activity = HHMainActivity.getInstance();
        // The title here uses _deviceModel.getName(), while updateUI later uses the device's
        // friendly name.
        updateActionBarInfo(activity, _deviceModel.getName());
    }

    /**
     * Deletes one IR sub-device after confirmation. The server call comes first. On success the
     * entry is removed from the cache by subdevice id and the adapter is reloaded from the cache,
     * so the list reflects the cache rather than the server response. Cancel passes a null
     * listener and just closes the dialog.
     */
    protected void deleteDevice(final IrDeviceBean _irDevice) {

        /* Confirm before we unregister a device */
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_unregisterConfirmBody)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_text_unregistingDevice, R.string.deviceDetail_MSG_waitingUnregisterBody);

                        HHApiClient.getInstance().deleteIrDevice(_irDevice).subscribe(new Consumer<HttpResultBase>() {
                            @Override
                            public void accept(HttpResultBase httpResultBase) throws Exception {
                                dismissWaitDialog();
                                Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();
                                // Cache removal happens only after the server reports success. On
                                // failure both the cache and the list are left unchanged.
                                IrDeviceManager.sharedInstance().deleteIrDevice(_deviceModel.getDevice().getDsn(), _irDevice.getSubdevice_id());
                                _adapter.setData(IrDeviceManager.sharedInstance().irDevicesForDsn(_deviceModel.getDevice().getDsn()));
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
                .create();
        dialog.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so that repeated prepare calls do not stack
        // duplicate items.
        menu.clear();
        HHMainActivity.getInstance().getMenuInflater().inflate(R.menu.hh_menu_device_details, menu);

        boolean isNode = false;

        if (_deviceModel != null) {
            isNode = _deviceModel.getDevice().isNode();
        }

        // The item is picked by position, not by id. Reordering hh_menu_device_details changes
        // which item this toggles.
        MenuItem changeImage = menu.getItem(5);
        changeImage.setVisible(isNode);

        // hide scheduling
        MenuItem scheduling = menu.findItem(R.id.action_schedule);
        scheduling.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true. The schedule and set-image entries are consumed without doing
        // anything, and unknown ids go to the parent.
        switch(item.getItemId()) {
            case R.id.action_rename:
                titleClicked();
                break;
            case R.id.action_timezone:
                fetchTimeZones();
                break;
            case R.id.action_schedule:
                break;
            case android.R.id.home:
                HHMainActivity.getInstance().onBackPressed();
                break;
            case R.id.action_device_details:
                showDetails();
                break;
            case R.id.action_setimage:
                break;
            case R.id.action_unregister_device:
                // Unregistering is offered only when getGrant() returns null. Otherwise the
                // selection is consumed silently.
                if (_deviceModel.getDevice().getGrant() == null) {
                    unregisterDevice();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Confirms, then shows a wait dialog that stays open until refreshDevices or the unregister
     * error listener dismisses it.
     */
    private void unregisterDevice() {
        Resources resources = getActivity().getResources();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(resources.getString(R.string.App_BTN_confirm))
                .setMessage(resources.getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        HHMainActivity.getInstance().showWaitDialog(getString(R.string.deviceDetail_text_unregistingDevice), getString(R.string.deviceDetail_MSG_waitingUnregisterBody));
                        LogUtil.d("Unregister Device: " + _deviceModel);

                        doUnregisterDevice(_deviceModel.getDevice());
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialog.show();
    }

    /**
     * On success it shows a toast, starts removing the device's actions, stops the LAN session and
     * deletes the device on the HTTP backend. The action cleanup and the backend delete run
     * independently of each other.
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
                                // IR cache entries for the DSN are cleared only when the backend
                                // delete succeeds. A backend error is ignored and leaves them
                                // cached.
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
     * Fetches every geofence action and collects the IDs whose DSN matches this device, ignoring
     * case. For example, with actions A (DSN x1) and B (DSN y2), unregistering X1 yields {A}.
     * refreshDevices runs right after the deletion chain is started, and also when the fetch
     * fails, so the screen closes either way.
     */
    private void deleteActionsForDevice(final AylaDevice device) {
        AylaDeviceActions.fetchActions(new Response.Listener<Action[]>() {
            // The set belongs to the anonymous listener and is filled within a single response.
            final HashSet<String> actionIDSet = new HashSet<>();

            @Override
            public void onResponse(Action[] actions) {
                for (Action action : actions) {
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
     * Refreshes the device list, closes the wait dialog and pops this screen, because the gateway
     * it shows is no longer registered. It does not wait for the action cleanup callbacks to
     * finish.
     */
    private void refreshDevices () {
        AMAPCore.sharedInstance().getDeviceManager().fetchDevices ();
        HHMainActivity.getInstance().dismissWaitDialog();
        getFragmentManager().popBackStack();

    }

    /**
     * On success, the set returned by deleteActions, not the input set, is passed on to the batch
     * step. On error the chain stops here and batch actions and automations are left untouched.
     */
    private void deleteActionList(HashSet<String> actionIDSet) {
        AylaDeviceActions.deleteActions(actionIDSet, new Response.Listener<HashSet<String>>() {
            @Override
            public void onResponse(HashSet<String> deviceActionSet) {
                fetchBatchActions(deviceActionSet);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e("deleteAction: " + error);
            }
        });
    }

    /**
     * Splits batch actions into two groups. Those whose actions all belong to the deleted set are
     * removed whole. The rest have those IDs stripped. Example: with the deleted set {a1,a2}, a
     * batch [a1,a2] is deleted and a batch [a1,a3] is updated to [a3]. A batch with no action IDs
     * passes containsAll and is deleted.
     */
    private void fetchBatchActions(final HashSet<String> deviceActionSet) {
        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                final ArrayList<String> deleteActionList = new ArrayList<>();
                final ArrayList<BatchAction> updateActionList = new ArrayList<>();
                for (BatchAction batchAction : batchActions) {
                    ArrayList<String> array = new ArrayList<>(Arrays.asList(batchAction.getActionUuids()));
                    if (deviceActionSet.containsAll(array)) {
                        deleteActionList.add(batchAction.getUuid());
                    } else {
                        array.removeAll(deviceActionSet);
                        String[] actionArray = new String[array.size()];
                        batchAction.setActionUuids(array.toArray(actionArray));
                        updateActionList.add(batchAction);
                    }
                }
                // With nothing to update, the delete runs directly, even if its list is empty.
                // Otherwise the updates are sent first and the delete follows.
                if (updateActionList.isEmpty()) {
                    deleteBatchActions(deleteActionList);
                } else {
                    updateAndDeleteBatchActions(deleteActionList, updateActionList);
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
     * The delete runs after the update whether the update succeeded or failed. A failure also
     * shows a toast with the error text.
     */
    private void updateAndDeleteBatchActions(final ArrayList<String> deleteActionList, final ArrayList<BatchAction> updateActionList) {
        BatchManager.updateBatchActions(updateActionList, new Response.Listener<ArrayList<BatchAction>>() {
            @Override
            public void onResponse(ArrayList<BatchAction> actionList) {
                deleteBatchActions(deleteActionList);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                deleteBatchActions(deleteActionList);
                String errorMsg = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The IDs the server reports as deleted are the ones stripped from automations. If the delete
     * fails, automations are not touched.
     */
    private void deleteBatchActions(ArrayList<String> actionIDList) {
        BatchManager.deleteBatchActions(actionIDList, new Response.Listener<ArrayList<String>>() {
            @Override
            public void onResponse(ArrayList<String> deletedScenesList) {
                LogUtil.i("deleteBatchActions success");
                removeAutomatedActions(deletedScenesList);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                String errorMsg = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes the deleted batch IDs from every automation's action list. Automations with a null
     * list, or where nothing was removed, are skipped. For example, actions [s1,s2] with s1
     * deleted become [s2]. Only changed automations are sent, in one update, and no request is
     * made if none changed.
     */
    private void removeAutomatedActions(final ArrayList<String> actionIDsToRemove) {
        // Created once per call, outside the listener, and filled only inside onResponse.
        final ArrayList<Automation> automationList = new ArrayList<>();
        AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
            @Override
            public void onResponse(Automation[] automations) {
                for (Automation automation : automations) {
                    String[] actionsUuid = automation.getActions();
                    if (actionsUuid == null) {
                        continue;
                    }
                    List<String> actionsList = new ArrayList<>(Arrays.asList(actionsUuid));
                    if (actionsList.removeAll(actionIDsToRemove)) {
                        automation.setActions(actionsList.toArray(new String[actionsList.size()]));
                        automationList.add(automation);
                    }
                }
                if (!automationList.isEmpty()) {
                    updateAutomations(automationList);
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
     * The outcome is only logged, and nothing on screen changes.
     */
    private void updateAutomations(ArrayList<Automation> automationList) {
        AutomationManager.updateAutomations(automationList, new Response.Listener<ArrayList<Automation>>() {
            @Override
            public void onResponse(ArrayList<Automation> automationList) {
                LogUtil.i("updateAutomations success");
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e("updateAutomations: " + error.getMessage());
            }
        });
    }

    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        updateUI();
    }

    @Override
    public void deviceError(AylaDevice device, AylaError error) {
        LogUtil.i("Device error " + device + " " + error);
        Toast.makeText(getActivity(),
                HHErrorUtils.getUserMessage(getActivity(), error, R.string.unknown_error),
                Toast.LENGTH_SHORT).show();
        updateUI();
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error) {
        LogUtil.i("Device " + device + " LAN state changed to " + lanModeEnabled +
                (lanModeEnabled ? "" : ", disabled with error:" + error));
        updateUI();
    }

    /**
     * Validates the trimmed name in a fixed order: more than 32 characters, then empty, then
     * emoji, then special characters. The first failure shows a toast, and the dialog closes
     * because the positive button dismisses it. A valid name is checked for duplicates by
     * HHScenesAndDeviceNameHandler, which answers through iNameHandlerListeners.
     */
    protected void titleClicked() {
        // Create an edit text field to allow for device name input
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setText(_deviceModel.getDevice().getFriendlyName());
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_text_enterDeviceName)
                .setView(editText)
                .setPositiveButton(R.string.App_BTN_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newDeviceName = editText.getText().toString().trim();

                                // Length is counted after trimming, in Java chars. For example, "
                                // Lamp  " becomes "Lamp" with length 4 and passes.
                                if (newDeviceName.length() > 32) {
                                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                                } else if (newDeviceName.equals("")){
                                    Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                                } else if (EmojiFilter.containsEmoji(newDeviceName)) {
                                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                                } else if (CharacterUtils.isExistSpecialCharacters(newDeviceName)) {
                                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                                } else {
                                    HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(editText.getText().toString().trim(), iNameHandlerListeners);
                                }

                            }
                        })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialog.show();
        // Focus is requested again after show(), once the field is inside the dialog's window.
        editText.requestFocus();
    }

    /**
     * Handles the duplicate-name check result. Type 100 shows the device-name toast, 101 the
     * scene-name toast and 102 the IR-device-name toast. Any other type only dismisses the wait
     * dialog. A free name is passed to changeDeviceName.
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        @Override
        public void existSameName(String msg, int type) {
            dismissWaitDialog();
            if (type == 100) {
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
            } else if (type == 101) {
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
            } else if (type == 102) {
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notExistName(String msg) {
            changeDeviceName(msg);
        }

        @Override
        public void networkError(String msg) {
            dismissWaitDialog();
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Renames the gateway through updateProductName. On success the name is pushed to the scene
     * handler for this DSN and the title is refreshed. On failure a toast falls back to
     * change_name_fail when the error has no specific message.
     */
    private void changeDeviceName(String newDeviceName) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("productName", newDeviceName);
        _deviceModel.getDevice().updateProductName(newDeviceName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                updateSceneDeviceName(newDeviceName);
                updateUI();

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateSceneDeviceName(String newDeviceName) {
        // Scenes are matched by the gateway's DSN, so the scenes show the new name.
        SceneDefaultHandler.getInstance().updateSceneDeviceName(_deviceModel.getDevice().getDsn(), newDeviceName);
    }

    protected void updateUI() {
        // Any exception is printed rather than thrown, so a failed title update never propagates
        // into the device callbacks that call this method.
        try {
            if (!isAdded()) { // in case we get a change notification when the Fragment isn't active
                return;
            }
            HHMainActivity activity = HHMainActivity.getInstance();
            updateActionBarInfo(activity, _deviceModel.getDevice().getFriendlyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchTimeZones() {
        // The current zone is fetched first so the chooser can preselect it. A fetch failure shows
        // a toast and no dialog opens.
        _deviceModel.getDevice().fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(final AylaTimeZone currentTZ) {
                chooseTimezone(currentTZ);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.timezone_fetch_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void chooseTimezone(final AylaTimeZone currentTZ) {
        // Offers every Java time zone ID and finds the device's zone by exact string match with a
        // linear search. A null tzId or no match leaves -1, which means no preselection. For
        // example, a tzId of "Europe/Paris" preselects that ID's index.
        final String[] timezones = TimeZone.getAvailableIDs();

        int selectedItem = -1;
        String currentTZId = currentTZ.tzId;
        if (currentTZId != null) {
            for (int i = 0; i < timezones.length; i++) {
                if (timezones[i].equals(currentTZId)) {
                    selectedItem = i;
                    break;
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_chooseTimezone)
                .setSingleChoiceItems(timezones, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only logs it. The choice is read from the list view when
                        // OK is pressed.
                        LogUtil.d("Item selected: " + timezones[which]);
                    }
                })
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // getCheckedItemPosition returns -1 when no row is checked. In that case
                        // nothing is sent to the device.
                        if (selectedItem > -1) { // Item is selected
                            LogUtil.d("Selected item: " + timezones[selectedItem]);
                            setDeviceTimezone(timezones[selectedItem]);

                        } else {
                            LogUtil.d("No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialog.show();
    }

    /**
     * The chosen zone ID string is sent as is. The wait dialog is dismissed in both callbacks.
     */
    private void setDeviceTimezone(String item) {
        // User has selected a different time zone. Apply it to the device.
        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_MSG_updatingTimezoneTitle, R.string.deviceDetail_MSG_updatingTimezoneBody);
        _deviceModel.getDevice().updateTimeZone(item, new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone response) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), R.string.deviceDetail_MSG_timezoneUpdateSuccess, Toast.LENGTH_LONG).show();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.deviceDetail_MSG_timezoneUpdateFailure), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDetails() {
        // Launch the fragment
        LogUtil.d("showDetails");

        // The details screen receives the AylaDevice itself rather than the view model.
        HHDeviceDetailListFragment detailsFragment = HHDeviceDetailListFragment.newInstance(_deviceModel.getDevice());
        HHMainActivity.getInstance().pushFragment(detailsFragment);
    }
}
