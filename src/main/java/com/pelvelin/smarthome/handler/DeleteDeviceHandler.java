/*
 * Removes a device from the user's account after a confirm dialog in the given Activity, then
 * cleans up what refers to it. A device without a grant is unregistered. The chain then deletes
 * its actions, trims or deletes the batch actions that used them, removes deleted batches from
 * automations, asks HHApiClient to delete the IoT device and deletes its IR sub devices. A shared
 * device instead has the user's received share for its DSN deleted. Each step is an async callback
 * that starts the next, and refreshDevices reloads devices and closes the wait dialog shown
 * through HHMainActivity.
 */
package com.pelvelin.smarthome.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.automation.Automation;
import com.mitenia.agilelink.framework.automation.AutomationManager;
import com.mitenia.agilelink.framework.batch.BatchAction;
import com.mitenia.agilelink.framework.batch.BatchManager;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaShare;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DeleteDeviceHandler {
    private static final String LOG_TAG = "DeleteDeviceHandler";

    /**
     * Used for dialogs, string resources and some toasts; the wait dialog and other toasts go
     * through HHMainActivity's instance instead.
     */
    private Activity mActivity;

    public DeleteDeviceHandler(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity (){
        return mActivity;
    }

    /**
     * A null grant is taken to mean the user owns the device; otherwise only the user's share is
     * removed and the device is not unregistered.
     */
    public void removeDevice(AylaDevice device) {
        // Check whether this device is shared
        if (device.getGrant() == null) {
            unregisterDevice(device);
        } else {
            // this is a shared device. Remove the corresponding AylaShare from the user. First
            // fetch the list of shares, then find the matching one and remove it.
            removeShare(device);
        }
    }

    private void unregisterDevice(AylaDevice device) {
        final Resources res = getActivity().getResources();
        // Nothing happens until the user presses OK; Cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(res.getString(R.string.App_BTN_confirm))
                .setMessage(res.getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
                .setPositiveButton(R.string.App_BTN_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wait dialog stays up until refreshDevices runs after the
                                // action fetch, or until unregistering fails.
                                HHMainActivity.getInstance().showWaitDialog(getActivity().getString(R.string.deviceDetail_text_unregistingDevice), getActivity().getString(R.string.deviceDetail_MSG_waitingUnregisterBody));
                                Log.i(LOG_TAG, "Unregister Device: " + String.valueOf(device));
                                doUnregisterDevice(device);
                            }
                        })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .show();
    }

    private void doUnregisterDevice(final AylaDevice device) {
        // The cleanup steps below run only after the unregister call succeeds; on failure nothing
        // else is removed.
        device.unregister(
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        Log.i(LOG_TAG, "Device unregistered: " + String.valueOf(device));
                        Toast.makeText(getActivity(),
                                R.string.deviceDetail_MSG_unregisterSuccess,
                                Toast.LENGTH_SHORT)
                                .show();
                        // Starts the action cleanup chain asynchronously, so the LAN session and
                        // server calls below do not wait for it.
                        deleteActionsForDevice(device);

                        device.stopLanSession();

                        // IR sub devices stored for this DSN are deleted only when this server
                        // call succeeds; the error consumer does nothing, so on failure they stay.
                        HHApiClient.getInstance().deleteIotDevice(device.getDsn()).subscribe(new Consumer<HttpResultBase>() {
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
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // Closing the wait dialog here matters because refreshDevices never runs
                        // on this path.
                        HHMainActivity.getInstance().dismissWaitDialog();
                        Toast.makeText(HHMainActivity.getInstance(),
                                HHErrorUtils.getUserMessage(getActivity(), error,
                                        R.string.deviceDetail_MSG_unregisterFailed),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
        );
    }

    private void deleteActionsForDevice(AylaDevice device) {
        // Retrieve the list of configured actions and look for ones that target this device
        AylaDeviceActions.fetchActions(new Response.Listener<Action[]>() {
                // Created with the listener, so each fetch starts from an empty set; being a set,
                // it queues each action ID once.
                final HashSet<String> actionIDSet = new HashSet<>();

            @Override
            public void onResponse(Action[] actions) {
                    // Add each action that targets this device to a list of actions to delete
                    for (Action action : actions) {
                        // DSNs are compared ignoring case here, while removeCurrentShare compares
                        // them with equals.
                        if (device.getDsn().equalsIgnoreCase(action.getDSN())) {
                            actionIDSet.add(action.getId());
                        }
                    }

                    // If there are actions for this device, delete them. Then refresh the cache
                    if (!actionIDSet.isEmpty()) {
                        deleteActionList(actionIDSet);
                    }
                    // Runs as soon as deleteActionList has started its request, so the device list
                    // reloads and the wait dialog closes without waiting for the batch and
                    // automation cleanup.
                    refreshDevices();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "fetchActions: " + error);
                // A failed action fetch still refreshes so that the wait dialog closes; no batches
                // or automations are touched then.
                refreshDevices();
            }
        });
    }

    private void deleteActionList(HashSet<String> actionIDSet) {
        // Delete all the actions with the IDs given
        AylaDeviceActions.deleteActions(actionIDSet, new Response.Listener<HashSet<String>>() {
            @Override
            public void onResponse(HashSet<String> deletedActionsIDs) {
                // Passes the set the delete call returns rather than the requested set, so batches
                // are trimmed only of actions reported deleted.
                fetchBatchActions(deletedActionsIDs);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // On failure the chain stops here, and batches and automations keep their
                // references to the device's actions.
                Log.e(LOG_TAG, "deleteAction: " + error);
            }
        });
    }

    private void fetchBatchActions(final HashSet<String> deviceActionSet) {

        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                ArrayList<String> deleteActionList = new ArrayList<String>();
                ArrayList<BatchAction> updateActionList = new ArrayList<BatchAction>();

                // For example, with deleted IDs {a1, a2}, a batch [a1, a2] is deleted, a batch
                // [a1, a3] is updated to [a3], and a batch [a3] is also sent for update with its
                // list unchanged; a batch with no action IDs counts as fully deleted, because
                // containsAll of an empty list is true.
                for (BatchAction action : batchActions) {
                    // Copied into an ArrayList because Arrays.asList gives a fixed-size list on
                    // which removeAll would throw.
                    ArrayList<String> batchActionList = new ArrayList<String>(Arrays.asList(action.getActionUuids()));

                    // if all the actions in the batch action is deleted, so delete the batch action
                    // if only part of actions in the batch action is deleted, update the batch action
                    if (deviceActionSet.containsAll(batchActionList)) {
                        deleteActionList.add(action.getUuid());
                    }
                    else {
                        batchActionList.removeAll(deviceActionSet);
                        action.setActionUuids(batchActionList.toArray(new String[batchActionList.size()]));
                        updateActionList.add(action);
                    }
                }

                // When no batch needs updating the deletes go straight out; otherwise the updates
                // go first and the deletes follow in their callbacks.
                if (updateActionList.isEmpty()) {
                    deleteBatchActions(deleteActionList);
                }
                else {
                    updateAndDeleteBatchActions(deleteActionList, updateActionList);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(AylaError aylaError) {
                // A failed fetch ends the chain, and no batch or automation is changed.
                Log.e(LOG_TAG, "fetchBatchActions: " + aylaError);
            }
        });
    }

    private void updateAndDeleteBatchActions(final ArrayList<String> deleteActionList,
                                             ArrayList<BatchAction> updateActionList) {
        BatchManager.updateBatchActions(updateActionList, new Response.Listener<ArrayList<BatchAction>>() {
            @Override
            public void onResponse(ArrayList<BatchAction> updatedActions) {
                deleteBatchActions(deleteActionList);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // The deletes are still sent when the update fails, so fully deleted batches are
                // removed even if trimming the others did not go through.
                deleteBatchActions(deleteActionList);
                String errormsg = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errormsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void deleteBatchActions(final ArrayList<String> deleteActionList) {
        // Called even when the list is empty, for example when every batch only needed trimming.
        BatchManager.deleteBatchActions(deleteActionList, new Response.Listener<ArrayList<String>>() {
            @Override
            public void onResponse(ArrayList<String> deletedActions) {
                Log.i(LOG_TAG, "deleteBatchActions success");
                // Uses the UUIDs the delete call returns, so automations lose only batches
                // reported deleted.
                removeAutomatedActions(deletedActions);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                String errormsg = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(), errormsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Remove the deleted batch actions from every automation that references them
    private void removeAutomatedActions(final ArrayList<String> actionIDsToRemove) {
        final ArrayList<Automation> automationList = new ArrayList<Automation>();

        AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
            @Override
            public void onResponse(Automation[] automations) {
                for (Automation automation : automations) {
                    String[] automatedActions = automation.getActions();
                    // Automations without an action array are skipped.
                    if (automatedActions != null) {
                        List<String> automatedActionList = new ArrayList<>(Arrays.asList(automatedActions));
                        // removeAll returns true only when at least one ID was removed, so only
                        // automations that referred to a deleted batch are collected.
                        if (automatedActionList.removeAll(actionIDsToRemove)) {
                            automation.setActions(automatedActionList.toArray(new String[automatedActionList.size()]));
                            automationList.add(automation);
                        }
                    }
                }

                // No update request is sent when no automation changed.
                if (!automationList.isEmpty()) {
                    updateAutomations(automationList);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // A failed fetch is only logged, and automations keep the deleted batch IDs.
                Log.e(LOG_TAG, error.getMessage());
            }
        });
    }

    private void updateAutomations(ArrayList<Automation> automations) {
        // Sends only the changed automations collected above; the outcome is only logged.
        AutomationManager.updateAutomations(automations, new Response.Listener<ArrayList<Automation>>() {
            @Override
            public void onResponse(ArrayList<Automation> automations) {
                Log.i(LOG_TAG, "updateAutomations success");
        }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "updateAutomations: " + error.getMessage());
            }
        });
    }

    private void removeShare(AylaDevice device) {
        final Resources res = getActivity().getResources();
        // As with unregistering, nothing runs until the user answers yes.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(res.getString(R.string.share_MSG_confirmRemoveTitle))
                .setMessage(res.getString(R.string.share_MSG_confirmRemoveDeviceMessageShort))
                .setPositiveButton(R.string.App_BTN_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Log.i(LOG_TAG, "Un-share Device: " + String.valueOf(device));

                                fetchReceivedSharesAndRemoveCurrent(device);
                            }
                        })
                .setNegativeButton(R.string.App_BTN_no, null)
                .show();
    }

    private void removeCurrentShare(AylaShare[] shares, AylaDevice device) {
        // Remove the corresponding share for the current device
        String dsn = device.getDsn();

        // Only the first share whose resource ID equals the DSN exactly is deleted, and the break
        // stops the loop after that request starts. With no match, nothing is deleted and no
        // message is shown.
        for ( AylaShare share : shares ) {
            if ( share.getResourceId().equals(dsn) ) {
                String shareID = share.getId();
                AMAPCore.sharedInstance().getSessionManager().deleteShare(shareID,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                Toast.makeText(HHMainActivity.getInstance(),
                                        R.string.share_MSG_removed, Toast.LENGTH_LONG)
                                        .show();

                                // Reloads devices so the unshared device drops out of the list;
                                // this also calls dismissWaitDialog, though this path shows no
                                // wait dialog itself.
                                refreshDevices();

                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Toast.makeText(HHMainActivity.getInstance(),
                                        HHErrorUtils.getUserMessage(getActivity(), error,
                                                R.string.share_MSG_removeFailure),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                break;
            }
        }
    }

    private void fetchReceivedSharesAndRemoveCurrent(final AylaDevice device) {
        // Fetches the shares received by the signed-in user; the match against the device happens
        // in removeCurrentShare.
        AMAPCore
                .sharedInstance()
                .getSessionManager()
                .fetchReceivedShares(
                        new Response.Listener<AylaShare[]>() {
                            @Override
                            public void onResponse(AylaShare[] shares) {
                                removeCurrentShare(shares, device);
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Toast.makeText(HHMainActivity.getInstance(),
                                        HHErrorUtils.getUserMessage(getActivity(), error,
                                                R.string.share_MSG_removeFailure),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
    }

    /**
     * Starts a device reload through the device manager and closes the wait dialog shown during
     * unregistering.
     */
    private void refreshDevices() {
        AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
        HHMainActivity.getInstance().dismissWaitDialog();
    }

}
