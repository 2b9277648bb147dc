/*
 * Lets the user teach an IR controller the five keys shown in the fan layout. Each key button maps
 * to a fixed fid. Tapping a key shows a blocking learn dialog, stores that fid in learningFid and
 * puts the controller into study mode. When the online device reports a change to
 * "ifracmd_from_dev", the learned code is decoded into a pulse string. If a fid is pending, the
 * pulse is saved to the server as a new custom button or as an update of the existing one, and the
 * IrDeviceManager cache is changed to match. After a successful save, initAllState marks each key
 * activated when a pulse exists for its fid.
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
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

public class HHFanStudyFragment extends HHIrBaseFragment implements View.OnClickListener {


    private View btnTiming;
    private View btnWindSwing;
    private View btnWindLevel;
    private View btnWindMode;
    private View btnPower;
    private int learningFid;
    private AlertDialog dialogLearn;

    /**
     * Only the gateway DSN and the IR sub-device id are passed. HHIrBaseFragment.onCreate reads
     * "arg_ir_device_id" to look up _irDevice, so the two keys must match.
     */
    public static Fragment newInstance(ViewModel viewModel, IrDeviceBean irDevice) {
        Fragment f = new HHFanStudyFragment();

        Bundle args = new Bundle();
        args.putString("DeviceDSN", viewModel.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDevice.getSubdevice_id());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which had enabled the menu, so the base class's rename,
        // study and delete menu is not offered on this screen.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_layout_fan_controller, container, false);

        btnPower = view.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);

        btnTiming = view.findViewById(R.id.btn_timing);
        btnTiming.setOnClickListener(this);

        btnWindSwing = view.findViewById(R.id.btn_wind_swing);
        btnWindSwing.setOnClickListener(this);

        btnWindLevel = view.findViewById(R.id.btn_wind_level);
        btnWindLevel.setOnClickListener(this);

        btnWindMode = view.findViewById(R.id.btn_wind_mode);
        btnWindMode.setOnClickListener(this);

        // This must come after all five views are assigned, because setButtonState calls a method
        // on each of them.
        initAllState();
        return view;
    }

    @Override
    public void onClick(View v) {

        // The same five fids are repeated in initAllState, so a key's number has to be changed in
        // both places.
        switch (v.getId()) {
            case R.id.btn_power:
                learnFid(1);
                break;
            case R.id.btn_timing:
                learnFid(23);
                break;
            case R.id.btn_wind_swing:
                learnFid(9362);
                break;
            case R.id.btn_wind_level:
                learnFid(9367);
                break;
            case R.id.btn_wind_mode:
                learnFid(9372);
                break;
        }

    }

    private void learnFid(int fid) {
        showLearnDialog(fid);
    }

    /**
     * The dialog is created on the first tap and reused after that; only its cancel handler and
     * deviceChanged close it.
     */
    private void showLearnDialog(int fid) {
        if (dialogLearn == null) {
            ImageView view = new ImageView(getActivity());
            view.setImageResource(R.mipmap.bg_dialog_learn);
            dialogLearn = new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.icon_sunhome)
                    .setView(view)
                    .setTitle(R.string.ir_TEXT_add_button)
                    .setMessage(R.string.ir_TEXT_guide_learn)
                    .setCancelable(false)
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IrControllerDevice.stopStudyMode(_deviceModel, new ViewModel.SetDatapointListener());
                            // With learningFid at 0, a code that arrives later still closes the
                            // dialog but is not saved.
                            learningFid = 0;
                        }
                    })
                    .create();
        }

        dialogLearn.show();

        // This is set on every tap, so a later tap replaces whichever fid was pending.
        learningFid = fid;

        // A successful call leaves the dialog open until the learned code arrives in
        // deviceChanged. Only an error closes it, and the toast is skipped once the fragment has
        // no activity.
        IrControllerDevice.startStudyMode(_deviceModel, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                if (error != null && getActivity() != null) {
                    Toast.makeText(getContext(),
                            R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                    dialogLearn.dismiss();
                }
            }
        });
    }

    //device changed
    @Override
    public void deviceChanged(final AylaDevice device, final Change change) {
        super.deviceChanged(device, change);

        // Reports from a device that is not online are dropped before the change type is looked
        // at.
        if (!AylaDevice.ConnectionStatus.Online.equals(device.getConnectionStatus())) {
            return;
        }

        switch (change.getType()) {
            case Property:
                // The property value is hex text of gzip-compressed bytes. It is turned back into
                // bytes and decompressed as UTF-8, and the result is the pulse text stored on the
                // button.
                if ("ifracmd_from_dev".equals(((PropertyChange) change).getPropertyName())) {
                        String hex = (String) _deviceModel.getProperty("ifracmd_from_dev").getValue();
                        final String pulse = GzipUtils.uncompressToString(GzipUtils.hexToBytes(hex), "UTF-8");
                        // dialogLearn stays null until some key has been tapped, so codes reported
                        // before that are ignored.
                        if (dialogLearn != null) {

                            dialogLearn.dismiss();

                            // Zero means no key is waiting, either at the start or after a cancel
                            // or a save.
                            if (learningFid > 0) {
                                //判断是否存在相同fid 存在则更新 否则添加
                                final String oldPulse = IrUtils.getPulseFromCustomButton(_irDevice, learningFid);
                                if (TextUtils.isEmpty(oldPulse)) {

                                    CustomButtonBean button = new CustomButtonBean();
                                    button.setSubdevice_id(_irDevice.getSubdevice_id());
                                    button.setButton_pulse(pulse);
                                    // The button name is just the fid as text; for example, the
                                    // swing key gets the name "9362".
                                    button.setButton_name(String.valueOf(learningFid));
                                    button.setFid(learningFid);

                                    HHApiClient.getInstance().addCustomKey(button).subscribe(new Consumer<List<CustomButtonBean>>() {
                                        @Override
                                        public void accept(List<CustomButtonBean> customButtonBeen) throws Exception {
                                            dismissWaitDialog();
                                            // The server replies with a list, and its first
                                            // element is cached as the new button for this IR
                                            // device.
                                            IrDeviceManager.sharedInstance().addButton(_irDevice.getSubdevice_id(), customButtonBeen.get(0));
                                            initAllState();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            dismissWaitDialog();
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    //更新
                                    final CustomButtonBean button = IrDeviceManager.sharedInstance().buttonForFid(_irDeviceId, learningFid);
                                    button.setButton_pulse(pulse);

                                    HHApiClient.getInstance().updateCustomKey(button)
                                            .subscribe(new Consumer<HttpResultBase>() {
                                                @Override
                                                public void accept(HttpResultBase httpResultBase) throws Exception {
                                                    dismissWaitDialog();
                                                    IrDeviceManager.sharedInstance().updateButton(_irDevice.getSubdevice_id(), button);
                                                    initAllState();
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    button.setButton_pulse(oldPulse);
                                                    dismissWaitDialog();
                                                    if (getContext() != null) {
                                                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                                // This is cleared as soon as the request starts, not when it
                                // finishes, so another code reported before the reply is not saved
                                // a second time.
                                learningFid = 0;
                            }
                        }
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is set again on every resume, because other screens in the same
        // activity change it.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_add_button);
    }

    private void initAllState() {
        setButtonState(btnPower, 1);

        setButtonState(btnTiming, 23);

        setButtonState(btnWindSwing, 9362);

        setButtonState(btnWindLevel, 9367);

        setButtonState(btnWindMode, 9372);

    }

    /**
     * A key is activated only when a non-empty pulse is stored for its fid; for example, once fid
     * 1 is saved, the power button shows as activated.
     */
    private void setButtonState(View button, int fid) {
        button.setActivated(!TextUtils.isEmpty(IrUtils.getPulse(_irDevice, fid)));
    }
}
