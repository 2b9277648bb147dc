/*
 * Lists the shares the current user owns for one device, lets the user remove one after a
 * confirmation dialog, and creates new shares for a list of devices. onCreateView finds the device
 * and wires up the list, then calls fetchShares. fetchShares keeps only the owned shares whose
 * resource id matches the device's DSN and refreshes the adapter. The add button pushes a
 * share-creation fragment. shareDevices sends one create request per device in a chain, starting
 * each request from the previous one's success, and refetches the list when the chain finishes.
 * Removing and creating both show a wait dialog, which the success and error callbacks dismiss.
 */
package com.pelvelin.smarthome.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.ErrorUtils;
import com.mitenia.agilelink.fragments.adapters.ShareListAdapter;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaShare;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;

public class HHShareDeviceFragment extends HHAppFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,HHShareCreateFragment.ShareDevicesListener {
    private static final String LOG_TAG = "HHSharesFragment";
    /**
     * Arguments key for the device DSN; onCreateView uses it to look the device up again when the
     * _device field is null.
     */
    private static final String ARG_DEVICE_DSN = "device_dsn";

    private ListView _listViewSharedByMe;
    private ShareListAdapter _ownedShareAdapter;

    /**
     * Rebuilt from scratch on every fetch, and holds only shares for this fragment's device.
     */
    private ArrayList<AylaShare> _ownedShares;
    private HHShareCreateFragment.ShareDevicesListener _listener;
    private AylaDevice _device;
    /**
     * The listener is held in a field only and the device's DSN is also kept in the arguments, so
     * they must be set through this factory before the view is created.
     */
    public static HHShareDeviceFragment newInstance(HHShareCreateFragment.ShareDevicesListener listener,
                                                    AylaDevice _device) {
        HHShareDeviceFragment fragment = new HHShareDeviceFragment();
        fragment._listener = listener;
        fragment._device = _device;
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, _device.getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is reset on every resume, so it is restored when the user returns
        // to this fragment.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.share_BTN_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_fragment_share_sharedevices, container, false);
        // The device manager lookup runs only when the field is empty, so a device passed through
        // newInstance is used as given.
        if (_device == null && getArguments() != null) {
            _device = AMAPCore.sharedInstance().getDeviceManager()
                    .deviceWithDSN(getArguments().getString(ARG_DEVICE_DSN));
        }

        _listViewSharedByMe = (ListView) v.findViewById(R.id.listview_devices_i_share);
        _listViewSharedByMe.setOnItemLongClickListener(this);
        _listViewSharedByMe.setOnItemClickListener(this);
        // Set up empty view for listview
        _listViewSharedByMe.setEmptyView(v.findViewById(R.id.my_shares_empty));
        // The list must exist before fetchShares, because the response callback clears and fills
        // it.
        _ownedShares = new ArrayList<>();
        // Set up 'add' buttons
        ImageButton addButton = (ImageButton) v.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTapped();
            }
        });

        // Shares are fetched again each time the view is created.
        fetchShares();

        return v;
    }

    private void fetchShares() {
        AMAPCore.sharedInstance().getSessionManager().fetchOwnedShares(new Response.Listener<AylaShare[]>() {
            @Override
            public void onResponse(AylaShare[] response) {
                // Filtering by DSN: if the session returns three owned shares and two have this
                // device's DSN as their resource id, the list ends up with two entries.
                _ownedShares.clear();
                for (AylaShare share:response) {
                    if(share.getResourceId().equals(_device.getDsn())) {
                        _ownedShares.add(share);
                    }
                }
                // make sure we are still attached to an activity
                if (!isAdded()) return;

                // The first response creates the adapter, and later responses reuse the existing
                // adapter instead of building a new one.
                if (_ownedShareAdapter == null) {
                    _ownedShareAdapter = new ShareListAdapter(getContext(), _ownedShares);
                    _listViewSharedByMe.setAdapter(_ownedShareAdapter);
                } else {
                    _ownedShareAdapter.clear();
                    _ownedShareAdapter.addAll(_ownedShares);
                    _listViewSharedByMe.setAdapter(_ownedShareAdapter);
                    _ownedShareAdapter.notifyDataSetChanged();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // The error toast uses the main activity, not the fragment, as its context.
                Toast.makeText(HHMainActivity.getInstance(),
                        HHErrorUtils.getUserMessage(getContext(), error, R.string.error_fetching_shares),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addTapped() {
        Log.d(LOG_TAG, "Add button tapped");
        HHShareCreateFragment shareDevicesFragment = HHShareCreateFragment.newInstance(_listener,_device);
        HHMainActivity.getInstance().pushFragment(shareDevicesFragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == _listViewSharedByMe) {
            // Looks the share up by its position in the adapter, so the adapter's order must match
            // what the list shows.
            AylaShare share = (AylaShare) _listViewSharedByMe.getAdapter().getItem(i);
            confirmRemoveShare(share, true);
        }

        // Returning true marks the long press as handled even when it came from another view.
        return true;
    }
    /**
     * A plain tap on a share does nothing; shares are removed only through a long press.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
    private void confirmRemoveShare(final AylaShare share, boolean isOwnedItem) {

        // For an owned share, the other party is the share's user profile; otherwise it is the
        // owner profile. This fragment only ever passes true.
        String sharedUser = isOwnedItem ? share.getUserProfile().email :
                share.getOwnerProfile().email;

        AylaDevice shareDevice = AMAPCore.sharedInstance().getDeviceManager()
                .deviceWithDSN(share.getResourceId());
        // Falls back to a fixed label when the device manager does not know the shared resource.
        String deviceName = shareDevice != null ? shareDevice.getFriendlyName() : "[unknown device]";

        int msgRes = isOwnedItem ? R.string.share_MSG_confirmRemoveDeviceMessageShort :
                R.string.share_MSG_confirmRemoveSharedDevice;

        // The device name and then the user's email fill the format arguments of the chosen
        // string.
        String message = getActivity().getString(msgRes, deviceName, sharedUser);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.share_MSG_confirmRemoveTitle)
                .setMessage(message)
                .setPositiveButton(R.string.App_BTN_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d(LOG_TAG, "Removing share " + share);
                        HHMainActivity.getInstance().showWaitDialog(R.string.share_MSG_confirmRemoveTitle,
                                R.string.share_MSG_removingShareBody);

                        // On success the wait dialog closes and the list is fetched again, so the
                        // removed share disappears from it.
                        AMAPCore.sharedInstance().getSessionManager().deleteShare(share.getId(),
                                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        HHMainActivity.getInstance().dismissWaitDialog();
                                        fetchShares();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        HHMainActivity.getInstance().dismissWaitDialog();

                                        Toast.makeText(HHMainActivity.getInstance(),
                                                HHErrorUtils.getUserMessage(getContext(), error,
                                                        R.string.error_deleting_share),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.App_BTN_no, null).create();
        dialog.show();
    }

    @Override
    public void shareDevices(String shareWithEmail, String accessRole, Calendar shareStartDate, Calendar shareEndDate, boolean readOnlyAccess, List<AylaDevice> devices) {
        // The creation screen is popped first, even when no devices were chosen.
        getFragmentManager().popBackStack();
        // Track the devices we're still sharing with
        final Queue<AylaDevice> sharingQueue = new LinkedList<AylaDevice>(devices);
        // An empty device list returns before the wait dialog is shown, so no dialog is left open.
        if (sharingQueue.isEmpty()) {
            return;
        }

        HHMainActivity.getInstance().showWaitDialog(R.string.share_BTN_create, R.string.share_MSG_creatingShareBody);

        // Check to see if we're setting a start and/or end date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Each date is formatted in UTC as yyyy-MM-dd'T'HH:mm:ss with a Z on the end; a null date
        // stays null and is passed as null.
        final String strShareStartDate = (shareStartDate != null) ? dateFormat.format(shareStartDate.getTime()) : null;
        final String strShareEndDate = (shareEndDate != null) ? dateFormat.format(shareEndDate.getTime()) : null;
        // An empty role string is sent as null.
        final String shareRole = accessRole.equals("") ? null : accessRole;
        // Final copies captured by the response listener, which builds each following share with
        // the same settings.
        final String sharewithEmail = shareWithEmail;
        final boolean readonlyAccess = readOnlyAccess;

        // The first device is taken off the queue before the listener exists, so an empty queue
        // seen in the listener means the request that just finished was the last. For devices A, B
        // and C: A is sent here; A's response sends B; B's response sends C; C's response finds
        // the queue empty, closes the dialog and refetches.
        AylaDevice firstDevice = sharingQueue.remove();
        AylaShare share = firstDevice.shareWithEmail(shareWithEmail,
                (readOnlyAccess ? AylaShare.ShareAccessLevel.READ : AylaShare.ShareAccessLevel.WRITE).stringValue(),
                shareRole, strShareStartDate, strShareEndDate);

        // One error listener serves every request in the chain. The first failure closes the
        // dialog and stops the chain, so devices still in the queue are not shared. This path uses
        // ErrorUtils rather than HHErrorUtils for the message.
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();

                Toast.makeText(HHMainActivity.getInstance(),
                        ErrorUtils.getUserMessage(getContext(), error, R.string.error_creating_share),
                        Toast.LENGTH_LONG).show();
            }
        };

        final Response.Listener<AylaShare> deviceShareResponse = new Response.Listener<AylaShare>() {
            @Override
            public void onResponse(AylaShare response) {
                // If the queue is empty, we are done sharing; cleanup and end now
                if (sharingQueue.isEmpty()) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    fetchShares();
                } else {
                    // Share the next device
                    AylaDevice nextDevice = sharingQueue.remove();
                    AylaShare share = nextDevice.shareWithEmail(sharewithEmail,
                            (readonlyAccess ? AylaShare.ShareAccessLevel.READ : AylaShare.ShareAccessLevel.WRITE).stringValue(),
                            shareRole, strShareStartDate, strShareEndDate);
                    // Passing this listener again makes the next response continue the same chain.
                    AMAPCore.sharedInstance().getSessionManager().createShare(share, null, this, errorListener);
                }
            }
        };

        // Starts the chain with the first device's share.
        AMAPCore.sharedInstance().getSessionManager().createShare(share, null, deviceShareResponse, errorListener);
    }
}
