/*
 * Runs in one of two modes chosen in onCreate. A sub-device id in the arguments means re-learning
 * an existing remote; otherwise a new remote is built from a type and a brand. A tap on a fixed
 * key records its fid in learningFid and starts hub study mode behind a modal dialog.
 * deviceChanged then reads the pulse the hub reports, clears learningFid, and either adds the
 * pulse to IrDeviceManager's study list or saves it through saveLearnedKey. initAllState marks the
 * keys by the rule for the current mode after each change.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.change.PropertyChange;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.kookong.app.data.BrandList;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Learning screen for the keys of a TV or set-top box remote, on the TV remote layout. A tap on a
 * key puts the hub into study mode; the pulse it reports is kept under that key's fid. For a new
 * remote the pulses go to the manager's study list and Save moves on to the config screen; for an
 * existing sub-device each pulse is saved on the server as its custom key.
 */
public class HHTvInitStudyFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    /**
     * Index-aligned with HHTvControllerFragment.BUTTON_IDS and BUTTON_FIDS, and null until
     * onCreateView.
     */
    private final View[] buttons = new View[HHTvControllerFragment.BUTTON_IDS.length];
    /**
     * Built on the first key tap and reused for every later one.
     */
    private AlertDialog dialogLearn;
    /**
     * deviceType and brand are set only for a new remote, and Save passes them on.
     */
    private int deviceType;
    private BrandList.Brand brand;
    /**
     * Set when re-learning the keys of an existing sub-device, null for a new remote.
     */
    private IrDeviceBean _irDevice;
    /**
     * The fid waiting for a pulse, or 0 when no key is being learned, in which case a reported
     * pulse is dropped.
     */
    private int learningFid;

    /**
     * A new remote of type 1 (set-top box) or 2 (TV) of the given brand.
     */
    public static Fragment newInstance(ViewModel deviceModel, int deviceType, BrandList.Brand brand) {
        Fragment fragment = new HHTvInitStudyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        args.putInt(ARG_IR_TYPE, deviceType);
        args.putSerializable(ARG_IR_BRAND, brand);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-learning the keys of an existing sub-device.
     */
    public static Fragment newInstance(ViewModel deviceModel, IrDeviceBean irDevice) {
        Fragment fragment = new HHTvInitStudyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        // No type or brand is stored, so the sub-device id alone selects the re-learn mode in
        // onCreate.
        args.putString(ARG_IR_DEVICE_ID, irDevice.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String irDeviceId = args.getString(ARG_IR_DEVICE_ID);
        if (!TextUtils.isEmpty(irDeviceId)) {
            // The sub-device comes from the manager's cache, looked up by the hub's DSN and the
            // id.
            _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_deviceModel.getDevice().getDsn(), irDeviceId);
        } else {
            deviceType = args.getInt(ARG_IR_TYPE);
            brand = (BrandList.Brand) args.getSerializable(ARG_IR_BRAND);
            // initToStudy runs each time a new-remote screen is created, before any key is learned
            // into the manager's study list.
            IrDeviceManager.sharedInstance().initToStudy();
        }
        // Only a new remote has the Save menu.
        setHasOptionsMenu(_irDevice == null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_tv_controller, container, false);
        // The shared layout's key grid is hidden, so only the fixed keys can be learned here.
        view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = view.findViewById(HHTvControllerFragment.BUTTON_IDS[i]);
            buttons[i].setOnClickListener(this);
        }
        initAllState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_add_button);
    }

    @Override
    public void onClick(View v) {
        int fid = HHTvControllerFragment.fidForButton(v.getId());
        if (fid > 0) {
            // Taps on views other than the fixed keys give fid 0 and do nothing.
            showLearnDialog(fid);
        }
    }

    /**
     * The dialog is built once. Cancel stops study mode and clears learningFid, so a pulse that
     * arrives later is not stored.
     */
    private void showLearnDialog(int fid) {
        if (dialogLearn == null) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.mipmap.bg_dialog_learn);
            dialogLearn = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                    .setView(iv)
                    .setTitle(R.string.ir_TEXT_add_button)
                    .setMessage(R.string.ir_TEXT_guide_learn)
                    .setCancelable(false)
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A plain listener is passed, so the result of stopping study mode is
                            // not checked.
                            IrControllerDevice.stopStudyMode(_deviceModel, new ViewModel.SetDatapointListener());
                            learningFid = 0;
                        }
                    })
                    .create();
        }
        dialogLearn.show();
        // learningFid is set before study mode is requested, so a pulse reported as soon as the
        // hub enters study mode is matched to this key.
        learningFid = fid;
        IrControllerDevice.startStudyMode(_deviceModel, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                // A failed request to enter study mode closes the dialog and shows a toast.
                if (error != null && getActivity() != null) {
                    Toast.makeText(getContext(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                    dialogLearn.dismiss();
                }
            }
        });
    }

    /**
     * A learned pulse arrives as the hub's ifracmd_from_dev property (hex text of gzip data).
     */
    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        super.deviceChanged(device, change);
        // Reports from an offline hub, other change types and other properties are ignored, as is
        // any report that arrives before the dialog was first built.
        if (!AylaDevice.ConnectionStatus.Online.equals(device.getConnectionStatus())
                || change.getType() != Change.ChangeType.Property
                || !"ifracmd_from_dev".equals(((PropertyChange) change).getPropertyName())
                || dialogLearn == null) {
            return;
        }
        // The dialog closes on every report, including one that comes after Cancel cleared
        // learningFid.
        dialogLearn.dismiss();
        if (learningFid <= 0) {
            return;
        }
        String hex = (String) _deviceModel.getProperty("ifracmd_from_dev").getValue();
        // The property holds hex text, which is turned into bytes, unzipped and read as UTF-8 to
        // get the pulse string.
        String pulse = GzipUtils.uncompressToString(GzipUtils.hexToBytes(hex), "UTF-8");
        // learningFid is read and cleared before storing, so a second report for the same tap is
        // dropped.
        int fid = learningFid;
        learningFid = 0;
        if (_irDevice == null) {
            CustomButtonBean button = new CustomButtonBean();
            button.setButton_pulse(pulse);
            // A learned key is named after its fid, so fid 136 is stored under the name "136".
            button.setButton_name(String.valueOf(fid));
            button.setFid(fid);
            IrDeviceManager.sharedInstance().addButtonToStudyList(button);
            initAllState();
        } else {
            saveLearnedKey(fid, pulse);
        }
    }

    /**
     * Adds the key on the server, or updates the pulse of the key already learned for this fid.
     */
    private void saveLearnedKey(int fid, String pulse) {
        final String irDeviceId = _irDevice.getSubdevice_id();
        // Whether a key is already learned for this fid decides between add and update.
        final CustomButtonBean existing = IrDeviceManager.sharedInstance().buttonForFid(irDeviceId, fid);
        HHMainActivity.getInstance().showWaitDialog(null, null);
        // Shared by both branches: it closes the wait dialog and shows the error when the fragment
        // is still attached.
        final Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissWaitDialog();
                if (getContext() != null) {
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (existing == null) {
            CustomButtonBean button = new CustomButtonBean();
            button.setSubdevice_id(irDeviceId);
            button.setButton_pulse(pulse);
            button.setButton_name(String.valueOf(fid));
            button.setFid(fid);
            HHApiClient.getInstance().addCustomKey(button).subscribe(new Consumer<List<CustomButtonBean>>() {
                @Override
                public void accept(List<CustomButtonBean> added) throws Exception {
                    dismissWaitDialog();
                    // The bean the server returns is cached rather than the local one, and only
                    // its first entry is used.
                    IrDeviceManager.sharedInstance().addButton(irDeviceId, added.get(0));
                    initAllState();
                }
            }, onError);
        } else {
            // existing is changed in place before the request and set back to oldPulse on failure,
            // so the cached key keeps its previous pulse.
            final String oldPulse = existing.getButton_pulse();
            existing.setButton_pulse(pulse);
            HHApiClient.getInstance().updateCustomKey(existing).subscribe(new Consumer<HttpResultBase>() {
                @Override
                public void accept(HttpResultBase result) throws Exception {
                    dismissWaitDialog();
                    IrDeviceManager.sharedInstance().updateButton(irDeviceId, existing);
                    initAllState();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    existing.setButton_pulse(oldPulse);
                    onError.accept(throwable);
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first so the items from hh_menu_ir_study replace what was there.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.hh_menu_ir_study, menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Save hands the type and brand to HHConfigIrDeviceFragment; the learned keys are not
            // passed along and stay in the manager's study list.
            HHMainActivity.getInstance().pushFragment(HHConfigIrDeviceFragment.newInstance(_deviceModel, deviceType, brand, 0));
        }
        // Every item counts as handled, so no selection reaches the activity or the base class.
        return true;
    }

    /**
     * A key is activated once learned: in the study list for a new remote, or with a stored
     * pulse for an existing sub-device.
     */
    private void initAllState() {
        if (buttons[0] == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            int fid = HHTvControllerFragment.BUTTON_FIDS[i];
            // For a new remote a key counts as learned from the study list. For an existing one,
            // only a non-empty custom-button pulse counts, not the IR data.
            boolean learned = _irDevice == null ? IrDeviceManager.sharedInstance().isStudied(fid)
                    : !TextUtils.isEmpty(IrUtils.getPulseFromCustomButton(_irDevice, fid));
            buttons[i].setActivated(learned);
        }
    }
}
