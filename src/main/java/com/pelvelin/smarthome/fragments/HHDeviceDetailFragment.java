/*
 * Drives a device's detail screen around one ViewModel found by serial number: onCreate resolves
 * it, onCreateView inflates FRAGMENT_RESOURCE_ID and calls initView then bindingListener, and
 * onResume registers for device and device-list changes before the first updateUI. Every device
 * change, error or LAN change redraws through updateUI, whose empty hooks updateOtherPropertyUI
 * and updatePlugDeviceUI let subclasses draw their own properties. Switch taps write a datapoint
 * under a progress popup, which delayClose dismisses before redrawing. Menu items and clicks lead
 * to the rename, share, schedule, time zone, details, notifications and delete flows; most of them
 * show a wait dialog on HHMainActivity and close it in both their success and error callbacks.
 */
package com.pelvelin.smarthome.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.NotificationsTabFragment;
import com.mitenia.agilelink.fragments.ProgressPW;
import com.mitenia.agilelink.fragments.ShareDevicesFragment;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.AylaShare;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHDeviceChangeIconActivity;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.handler.DeleteDeviceHandler;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.sunvalley.sunhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the device detail screens. It looks the device up by the "DeviceDSN" argument, inflates
 * FRAGMENT_RESOURCE_ID, follows the device's changes while resumed, and offers the device menu:
 * rename, change icon, share, notifications, timers, time zone, details and delete.
 */
public class HHDeviceDetailFragment extends Fragment implements AylaDevice.DeviceChangeListener,
        View.OnClickListener,
        ShareDevicesFragment.ShareDevicesListener,
        HHScenesAndDeviceNameHandler.INameHandlerListeners,
        ProgressPW.IProgressFinish {

    /**
     * Used only by onClick, to log views that have no handler here.
     */
    private static final String LOG_TAG = "HHDeviceDetailFragment";
    /**
     * Argument key holding the device serial number. onCreate reads it, so whoever builds this
     * fragment must put the serial in the arguments under this key.
     */
    public static final String ARG_DEVICE_DSN = "DeviceDSN";

    /**
     * Layout inflated by createView. Subclasses set it before the view is created.
     */
    protected int FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailnew;

    /**
     * Null when the device could not be resolved. onResume then shows an error and pops the
     * screen, so the menu and click handlers reached afterwards use it without checking.
     */
    protected ViewModel _deviceModel;
    /**
     * Root inflated by createView; updateUI returns early while it is still null.
     */
    protected View view;
    protected Context mContext;
    /**
     * Covers the page while a datapoint write is pending. initView creates it with this fragment
     * as its finish callback.
     */
    protected ProgressPW progressPW;

    /**
     * Filled by initView from the inflated layout. Any of these may be null when the layout lacks
     * that id, so every use below checks first.
     */
    protected RelativeLayout fderl;
    protected RelativeLayout _deviceContainer;
    protected RelativeLayout bottom_button_row;
    protected TextView _titleView;
    protected TextView _dsnView;
    protected TextView device_conStatusTv;
    protected TextView dcd_action_tv;
    protected ImageView _imageView;
    protected ImageView _dcd_action_btn;

    /**
     * Last switch state read by updateUI: true only when the switch property's value is the
     * integer 1. actionClicked writes the opposite value.
     */
    protected boolean isSwitchValue = false;
    /**
     * Name of the switch property found, "switch1" or "switch". It stays empty when the device has
     * neither, and actionClicked then does nothing.
     */
    protected String mSwitchName = "";
    /**
     * Taken as online until updateUI reads the device; isOffline compares against this value.
     */
    protected AylaDevice.ConnectionStatus mConnectionStatus = AylaDevice.ConnectionStatus.Online;
    /**
     * True while a brightness write is pending, so device updates leave the brightness bar alone.
     */
    protected boolean isSettingBrightness = false;
    /**
     * True while a brightness drag on a switched-off lamp first turns the lamp on.
     */
    protected boolean isBrightnessCloseToOpen = false;

    /**
     * Bound to the main looper, so delayCloseHandler always runs on the UI thread, whatever thread
     * calls delayClose.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Share list last opened by sharingClicked; mShareListener forwards the create form's results
     * to it.
     */
    private HHShareDeviceFragment mShareFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);

        // _deviceModel stays null without arguments, core or device manager.
        AMAPCore core = AMAPCore.sharedInstance();
        if (getArguments() == null || core == null || core.getDeviceManager() == null) {
            return;
        }
        String dsn = getArguments().getString(ARG_DEVICE_DSN);
        // Null when the manager does not know the serial; the model then stays null as well.
        AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
        if (device != null) {
            // The session's view model for the device later writes datapoints and supplies the
            // schedule fragment.
            _deviceModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView leaves the inflated root in the view field, which is what gets returned.
        createView(inflater, container, savedInstanceState);
        return view;
    }

    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);
        // initView must run before bindingListener, since listeners are attached to the views it
        // finds.
        initView();
        bindingListener();
    }

    /**
     * Finds the views every detail layout shares. Layouts without one of them leave it null.
     */
    protected void initView() {
        // Passing this as the finish callback means a popup that finishes by itself goes through
        // pwFinishHandler, which closes it and redraws.
        progressPW = new ProgressPW(getContext(), R.layout.hh_popup_process, this);
        fderl = (RelativeLayout) view.findViewById(R.id.fderl);
        _deviceContainer = (RelativeLayout) view.findViewById(R.id.top_layout_container);
        _titleView = (TextView) view.findViewById(R.id.device_name);
        _imageView = (ImageView) view.findViewById(R.id.device_image);
        device_conStatusTv = (TextView) view.findViewById(R.id.device_conStatusTv);
        _dcd_action_btn = (ImageView) view.findViewById(R.id.dcd_action_btn);
        dcd_action_tv = (TextView) view.findViewById(R.id.dcd_action_tv);
        bottom_button_row = (RelativeLayout) view.findViewById(R.id.bottom_button_row);
    }

    protected void bindingListener() {
        if (_dcd_action_btn != null) {
            _dcd_action_btn.setOnClickListener(this);
        }
        if (bottom_button_row != null) {
            bottom_button_row.setOnClickListener(this);
        }
        // The schedule and sharing buttons are looked up here rather than kept in fields; only
        // some layouts have them.
        View scheduleButton = view.findViewById(R.id.schedule_button);
        if (scheduleButton != null) {
            scheduleButton.setOnClickListener(this);
        }
        View sharingButton = view.findViewById(R.id.sharing_button);
        if (sharingButton != null) {
            sharingButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no device model there is nothing to show, so an error toast and a back-stack pop
        // remove the screen before any listener is added.
        if (_deviceModel == null) {
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            return;
        }
        // Listeners are added here and removed in onPause, so updates arrive only while the screen
        // is in front.
        _deviceModel.getDevice().addListener(this);
        AMAPCore.sharedInstance().getDeviceManager().addListener(mDeviceListListener);
        // Draws the current state at once, without waiting for the first change event.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: nothing was registered when the model is null.
        if (_deviceModel != null) {
            _deviceModel.getDevice().removeListener(this);
            AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
            if (deviceManager != null) {
                deviceManager.removeListener(mDeviceListListener);
            }
        }
    }

    /**
     * Once the device is gone from the list (deleted, or its share removed) the screen closes.
     */
    private final AylaDeviceManager.DeviceManagerListener mDeviceListListener = new AylaDeviceManager.DeviceManagerListener() {
        @Override
        public void deviceListChanged() {
            AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
            // isResumed keeps the back stack from being popped after onPause. A null lookup by
            // this device's serial means the device has left the list.
            if (isResumed() && deviceManager != null && deviceManager.deviceWithDSN(_deviceModel.getDevice().getDsn()) == null) {
                getFragmentManager().popBackStack();
            }
        }
    };

    /**
     * Reads the switch and connection state and hands every other property to
     * updateOtherPropertyUI, then lets updatePlugDeviceUI draw the result.
     */
    protected void updateUI() {
        if (!isAdded() || view == null || _deviceModel == null) {
            return;
        }
        for (AylaProperty property : _deviceModel.getDevice().getProperties()) {
            String name = property.getName();
            // Both names count as the switch. If a device reported both, the one that comes later
            // in the property list wins.
            if (name.equals("switch1") || name.equals("switch")) {
                // The value is cast to Integer: 1 means on, and null or any other number means
                // off.
                isSwitchValue = property.getValue() != null && ((Integer) property.getValue()) == 1;
                mSwitchName = name;
            } else {
                updateOtherPropertyUI(property);
            }
        }
        // Read before the views below and updatePlugDeviceUI use isOffline. Hooks called inside
        // the loop above still see the previous status.
        mConnectionStatus = _deviceModel.getDevice().getConnectionStatus();
        if (_titleView != null) {
            _titleView.setText(_deviceModel.getDevice().getFriendlyName());
        }
        if (device_conStatusTv != null) {
            device_conStatusTv.setText(isOffline() ? getString(R.string.deviceDetail_MSG_deviceIsOffline) : "");
        }
        if (_dcd_action_btn != null) {
            // The selected state shows the switch as on. The label names the action a tap would
            // take: close while on, open while off.
            _dcd_action_btn.setSelected(isSwitchValue);
        }
        if (dcd_action_tv != null) {
            dcd_action_tv.setText(isSwitchValue ? R.string.deviceDetail_text_close : R.string.deviceDetail_text_open);
        }
        // Hook for subclasses, called once after every property and the connection state have been
        // read.
        updatePlugDeviceUI();
    }

    protected void updateOtherPropertyUI(AylaProperty property) {
    }

    protected void updatePlugDeviceUI() {
    }

    protected boolean isOffline() {
        // Any status other than Offline, null included, counts as online here.
        return AylaDevice.ConnectionStatus.Offline.equals(mConnectionStatus);
    }

    /**
     * False, with a toast, while the device is offline.
     */
    protected boolean isCanSetValueToDeviceHandler() {
        if (isOffline()) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Writes the opposite of the last reported switch value.
     */
    protected void actionClicked() {
        // Nothing is written while the device is offline or when it has no switch property.
        if (!isCanSetValueToDeviceHandler() || mSwitchName.isEmpty()) {
            return;
        }
        // The popup sits over the page root when the layout has one, otherwise over the whole
        // view.
        progressPW.showPW(fderl != null ? fderl : view);
        // Sends 0 when the switch is on and 1 when it is off; the view model reports back in
        // setDatapointComplete.
        _deviceModel.setDatapoint(mSwitchName, isSwitchValue ? 0 : 1, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error != null) {
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + error.getMessage());
                }
                // Whether the write succeeded or failed, the popup closes at once and updateUI
                // redraws from the device's values, so after a failed write the old state shows
                // again.
                delayClose(0);
            }
        });
    }

    /**
     * Closes the progress popup on the main thread after time ms.
     */
    protected void delayClose(int time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayCloseHandler();
            }
        }, time);
    }

    protected void delayCloseHandler() {
        // Clears the pending flag so that the next updateUI may move the brightness bar again.
        isSettingBrightness = false;
        if (progressPW != null) {
            progressPW.dismissPW();
        }
        // Redraws after the popup is gone, so the screen shows what the device now reports.
        updateUI();
    }

    /**
     * 300 ms for every 10 steps of brightness change, rounded: 25 against 10 gives 600 ms.
     */
    protected int accpetDalayTime(int a, int b) {
        // Changes under 5 give 0 ms: a change of 4 is 0.4 steps, which rounds to 0. Math.round
        // rounds halves up, so a change of 35 is 3.5 steps, rounded to 4, giving 1200 ms.
        float steps = Math.abs(b - a) / 10.0f;
        return Math.round(steps) * 300;
    }

    @Override
    public void pwFinishHandler() {
        // The popup's own finish goes through the same delayed close, so the flag reset and the
        // redraw happen on this path as well.
        delayClose(0);
    }

    //============================================== device changes ======================================================>

    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        // Any change, whether to a property or to the connection, redraws everything from the
        // device.
        updateUI();
    }

    @Override
    public void deviceError(AylaDevice device, AylaError error) {
        // The SDK error becomes a user message, with unknown_error as the fallback, and the screen
        // is then redrawn.
        Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getActivity(), error, R.string.unknown_error), Toast.LENGTH_SHORT).show();
        updateUI();
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error) {
        updateUI();
    }

    //============================================== menu ======================================================>

    /**
     * The set-image item (index 5 of hh_menu_device_details) starts hidden; screens that offer
     * the icon change show it. Rename and share are for owned devices only.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared first because this runs each time the menu is shown; without it the items added
        // in code would pile up.
        menu.clear();
        HHMainActivity.getInstance().getMenuInflater().inflate(R.menu.hh_menu_device_details, menu);
        // The size check keeps getItem from throwing when the menu resource has fewer than six
        // items.
        if (menu.size() > 5) {
            menu.getItem(5).setVisible(false);
        }
        // A null grant marks a device this account owns; a device shared to it carries a grant.
        boolean owned = _deviceModel != null && _deviceModel.getDevice().getGrant() == null;
        if (owned) {
            // Share is added in code rather than in the resource, so it appears only for owned
            // devices.
            menu.add(Menu.NONE, R.id.app_action_share, Menu.NONE, R.string.app_menu_share);
        }
        menu.add(Menu.NONE, R.id.dev_action_notifications, Menu.NONE, R.string.dev_menu_notifications);
        if (!owned) {
            MenuItem rename = menu.findItem(R.id.action_rename);
            if (rename != null) {
                rename.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a model no device action can run, so every item falls through to the default
        // handling.
        if (_deviceModel == null) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();
        if (id == R.id.action_rename) {
            titleClicked();
        } else if (id == R.id.action_setimage) {
            // The change-icon screen closes its own activity when it has saved the icon
            Intent intent = new Intent(getActivity(), HHDeviceChangeIconActivity.class);
            intent.putExtra(HHDeviceChangeIconActivity.EXTRA_DEVICE_DSN, _deviceModel.getDevice().getDsn());
            startActivity(intent);
        } else if (id == R.id.dev_action_notifications) {
            HHMainActivity.getInstance().pushFragment(NotificationsTabFragment.newInstance(_deviceModel));
        } else if (id == R.id.app_action_share) {
            sharingClicked();
        } else if (id == R.id.action_schedule) {
            scheduleClicked();
        } else if (id == R.id.action_timezone) {
            fetchTimeZones();
        } else if (id == R.id.action_device_details) {
            HHMainActivity.getInstance().pushFragment(HHDeviceDetailListFragment.newInstance(_deviceModel.getDevice()));
        } else if (id == R.id.action_unregister_device || id == R.id.action_factory_reset_device) {
            // Unregister and factory reset both go to the same removal handler. The device-list
            // listener closes this screen once the device has gone.
            new DeleteDeviceHandler(getActivity()).removeDevice(_deviceModel.getDevice());
        } else if (id == android.R.id.home) {
            HHMainActivity.getInstance().onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.schedule_button) {
            scheduleClicked();
        } else if (id == R.id.sharing_button) {
            sharingClicked();
        } else if (id == R.id.dcd_action_btn || id == R.id.bottom_button_row) {
            actionClicked();
        } else {
            Log.d(LOG_TAG, "Unhandled click: " + v);
        }
    }

    protected void scheduleClicked() {
        // The view model returns null for device types that have no timer screen.
        Fragment fragment = _deviceModel.getScheduleFragment();
        if (fragment == null) {
            Toast.makeText(getContext(), R.string.app_msg_no_timer, Toast.LENGTH_SHORT).show();
            return;
        }
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    /**
     * Opens the share list of this device. Its create form reports back here, and the share list
     * does the sharing.
     */
    protected void sharingClicked() {
        // The fragment is kept so that mShareListener can hand the create form's result back to
        // it.
        mShareFragment = HHShareDeviceFragment.newInstance(mShareListener, _deviceModel.getDevice());
        HHMainActivity.getInstance().pushFragment(mShareFragment);
    }

    private final HHShareCreateFragment.ShareDevicesListener mShareListener = new HHShareCreateFragment.ShareDevicesListener() {
        @Override
        public void shareDevices(String email, String role, Calendar startDate, Calendar endDate, boolean readOnly, List<AylaDevice> devices) {
            if (mShareFragment != null) {
                // The share list does the sharing; a result that arrives before any list was
                // opened is dropped.
                mShareFragment.shareDevices(email, role, startDate, endDate, readOnly, devices);
            }
        }
    };

    /**
     * Share request from the framework's share form: one share of this device, then back.
     */
    @Override
    public void shareDevices(String recipientEmail, String note, Calendar startDate, Calendar endDate, boolean readOnly, List<AylaDevice> devices) {
        // Dates are formatted in UTC with a literal Z. A start of 14:30 local time in a zone two
        // hours ahead of UTC is sent with the time 12:30:00Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A missing start or end date is sent as null.
        String start = startDate != null ? format.format(startDate.getTime()) : null;
        String end = endDate != null ? format.format(endDate.getTime()) : null;
        // readOnly selects READ, otherwise WRITE, and the level is sent as its string value.
        String access = (readOnly ? AylaShare.ShareAccessLevel.READ : AylaShare.ShareAccessLevel.WRITE).stringValue();
        // An empty note is sent as null. The share object built here is sent by createShare below.
        AylaShare share = _deviceModel.getDevice().shareWithEmail(recipientEmail, access,
                (note == null || note.isEmpty()) ? null : note, start, end);
        HHMainActivity.getInstance().showWaitDialog(R.string.creating_share_title, R.string.creating_share_body);
        AMAPCore.sharedInstance().getSessionManager().createShare(share, null, new Response.Listener<AylaShare>() {
            @Override
            public void onResponse(AylaShare response) {
                HHMainActivity.getInstance().dismissWaitDialog();
                // On success the form is popped, so the user goes back to the previous screen.
                HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                // A failure leaves the form open, with share_device_fail as the fallback message.
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.share_device_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    //============================================== rename ======================================================>

    /**
     * The trimmed name must be 1 to 32 characters without emoji or special characters; then the
     * name handler checks it against devices, scenes and IR devices.
     */
    protected void titleClicked() {
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setText(_deviceModel.getDevice().getFriendlyName());
        editText.setSelectAllOnFocus(true);

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.rename_device_text)
                .setView(editText)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so a name made only of spaces counts as empty.
                        String name = editText.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                        } else if (name.length() > 32 || EmojiFilter.containsEmoji(name)
                                || CharacterUtils.isExistSpecialCharacters(name)) {
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                        } else {
                            // The wait dialog stays up until the name handler answers through
                            // existSameName, notExistName or networkError, and each of those
                            // dismisses it.
                            HHMainActivity.getInstance().showWaitDialog(null, null);
                            HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(name, HHDeviceDetailFragment.this);
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
        // Focus is requested after show; with select-all-on-focus, the old name is selected and
        // gets overwritten by typing.
        editText.requestFocus();
    }

    @Override
    public void existSameName(String name, int type) {
        HHMainActivity.getInstance().dismissWaitDialog();
        // Each clash type has its own message. Any other type only closes the dialog.
        if (type == HHScenesAndDeviceNameHandler.EXIST_DEVICENAME) {
            Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
        } else if (type == HHScenesAndDeviceNameHandler.EXIST_SCENENAME) {
            Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
        } else if (type == HHScenesAndDeviceNameHandler.EXIST_IRDEVIENAME) {
            Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notExistName(final String name) {
        // Reached only when no clash was found. The wait dialog opened in titleClicked is still
        // showing, and both callbacks close it.
        _deviceModel.getDevice().updateProductName(name, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                HHMainActivity.getInstance().dismissWaitDialog();
                // Scenes keep the device name too.
                SceneDefaultHandler.getInstance().updateSceneDeviceName(_deviceModel.getDevice().getDsn(), name);
                // The action bar title and updateUI both show the new name.
                HHMainActivity.getInstance().getSupportActionBar().setTitle(name);
                updateUI();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void networkError(String message) {
        HHMainActivity.getInstance().dismissWaitDialog();
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    //============================================== time zone ======================================================>

    protected void fetchTimeZones() {
        // The device's current zone is fetched first so that the chooser can mark it.
        _deviceModel.getDevice().fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone timeZone) {
                chooseTimezone(timeZone);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.timezone_fetch_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A single-choice list of the JVM's zones with the device's current zone checked.
     */
    private void chooseTimezone(AylaTimeZone current) {
        final String[] timezones = TimeZone.getAvailableIDs();
        // Stays -1, leaving nothing checked, when the device has no zone or its zone is not among
        // the JVM's IDs.
        int checked = -1;
        for (int i = 0; current != null && current.tzId != null && i < timezones.length; i++) {
            if (timezones[i].equals(current.tzId)) {
                checked = i;
                break;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_chooseTimezone)
                .setSingleChoiceItems(timezones, checked, null)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is read from the list when OK is pressed. The items' own
                        // listener is null, so tapping an item only moves the check.
                        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // When nothing is checked, no update is sent.
                        if (selected > -1) {
                            setDeviceTimezone(timezones[selected]);
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    private void setDeviceTimezone(String timeZone) {
        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_MSG_updatingTimezoneTitle, R.string.deviceDetail_MSG_updatingTimezoneBody);
        _deviceModel.getDevice().updateTimeZone(timeZone, new Response.Listener<AylaTimeZone>() {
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
}
