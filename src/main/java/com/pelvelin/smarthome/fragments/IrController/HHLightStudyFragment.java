/*
 * Lets the user teach the IR controller the codes for a light's five buttons, and stores each
 * learned code as a custom button on the server and in the local cache. A click maps the button to
 * a fixed fid, shows a dialog and puts the device into study mode, with learningFid holding the
 * pending fid. When an online device reports a change to ifracmd_from_dev, the hex value is
 * unzipped to text and saved for that fid. It is saved as a new custom button when no pulse exists
 * for the fid yet, and otherwise as a new pulse on the cached button. After the server confirms,
 * the cache is updated and initAllState re-marks which buttons already have a learned code.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HHLightStudyFragment extends HHIrBaseFragment implements View.OnClickListener{
    /**
     * Built on the first click and reused for every later learning attempt. deviceChanged only
     * handles a report while this is non-null, so a report that arrives before any button was
     * clicked in this fragment is dropped.
     */
    private AlertDialog dialogLearn;
    /**
     * Fid waiting for a code from the device, where 0 means none. It is set just before study mode
     * starts and reset to 0 on cancel or once a report has been handled. The greater-than-zero
     * check in deviceChanged then ignores reports that no button is waiting for.
     */
    private int learningFid;
    // 开关按钮
    private View btnPower;
    // 开
    private View btnPowerOn;
    // 关
    private View btnPowerOff;
    // 温度加
    private View btnTemperatureUp;
    // 温度减
    private View btnTemperatureDown;
    /**
     * Only the DSN and the sub-device id travel in the arguments, as strings, so the rest of the
     * IrDeviceBean is not carried into the fragment. Keeping the state in the Bundle lets the
     * framework rebuild the fragment through the empty constructor.
     */
    public static Fragment newInstance(ViewModel deviceModel, IrDeviceBean irDeviceBean) {
        HHLightStudyFragment fragment = new HHLightStudyFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    public HHLightStudyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.hh_layout_light_controller, container, false);
        btnPower = view.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        btnPowerOff = view.findViewById(R.id.btn_power_off);
        btnPowerOff.setOnClickListener(this);
        btnPowerOn = view.findViewById(R.id.btn_power_on);
        btnPowerOn.setOnClickListener(this);

        btnTemperatureUp = view.findViewById(R.id.btn_temperature_up);
        btnTemperatureUp.setOnClickListener(this);
        btnTemperatureDown = view.findViewById(R.id.btn_temperature_down);
        btnTemperatureDown.setOnClickListener(this);
        // Runs only after all five buttons are found, because setButtonState calls setActivated on
        // each of them.
        initAllState();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each button learns one fixed fid, which later becomes both the stored button name and
        // its fid. Power, temperature up and temperature down are re-marked by initAllState with
        // the same numbers. Power on and power off are re-marked through the IrUtils arrays
        // instead. Clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.btn_power:
                learnFid(1);
                break;
            case R.id.btn_power_off:
                learnFid(5912);
                break;
            case R.id.btn_power_on:
                learnFid(5907);
                break;
            case R.id.btn_temperature_up:
                learnFid(2202);
                break;
            case R.id.btn_temperature_down:
                learnFid(2207);
                break;
        }
    }

    /**
     * 学习指定fid按钮的红外信息
     *
     * @param fid
     */
    private void learnFid(int fid) {
        showLearnDialog(fid);
    }

    /**
     * 显示对话弹窗 并下发命令
     * @param fid
     */
    private void showLearnDialog(int fid) {
        // setCancelable(false) means the negative button is the only way the user can close the
        // dialog. Closing it stops study mode and clears learningFid, so a code that arrives late
        // is not saved.
        if(dialogLearn == null){
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.mipmap.bg_dialog_learn);
            dialogLearn = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                    .setView(imageView)
                    .setTitle(R.string.ir_TEXT_add_button)
                    .setMessage(R.string.ir_TEXT_guide_learn)
                    .setCancelable(false)
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IrControllerDevice.stopStudyMode(_deviceModel, new ViewModel.SetDatapointListener());
                            learningFid = 0;
                        }
                    })
                    .create();
        }
        // learningFid is set before the study-mode command goes out, so any report produced by
        // that command finds the fid already pending.
        dialogLearn.show();
        learningFid = fid;
        IrControllerDevice.startStudyMode(_deviceModel, new ViewModel.SetDatapointListener(){
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                // The toast and dismissal run only on a failed command while the fragment still
                // has an activity. If the fragment is detached, the failure is passed to the
                // parent listener only.
                if(error != null && getActivity() != null){
                    Toast.makeText(getContext(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT)
                            .show();
                    dialogLearn.dismiss();
                }
            }
        });
    }

    /**
     * 监听设备属性变化
     * 判断ifracmd_from_dev属性是否有改变
     * 如果有改变，判断学习是哪一个Fid
     * @param device
     * @param change
     */
    @Override
    public void deviceChanged(final AylaDevice device, final Change change) {
        super.deviceChanged(device, change);
        // Only changes from an online device are handled. Change types other than Property fall
        // through the switch with no effect.
        if (AylaDevice.ConnectionStatus.Online.equals(device.getConnectionStatus())) {
            switch (change.getType()) {
                case Property:
                    PropertyChange propertyChange = (PropertyChange) change;
                    String name = propertyChange.getPropertyName();
                    if ("ifracmd_from_dev".equals(name)) {
                        // The value is read from the device model, not from the change object. It
                        // is a hex string that hexToBytes turns into gzip bytes, and those bytes
                        // are uncompressed as UTF-8 into the pulse text that gets stored.
                        String value = (String) _deviceModel.getProperty("ifracmd_from_dev").getValue();
                        String buf = GzipUtils.uncompressToString(GzipUtils.hexToBytes(value), "UTF-8");
                        // The dialog is dismissed on every ifracmd_from_dev report once it exists,
                        // even when learningFid is 0, for example after a cancel.
                        if (dialogLearn != null) {
                            dialogLearn.dismiss();
                            if (learningFid > 0) {
                                // The cached pulse decides the path: a null or empty pulse adds a
                                // new button, and any other value updates the existing cached
                                // button and keeps the old pulse for rollback.
                                final String pulse = IrUtils.getPulseFromCustomButton(_irDevice, learningFid);
                                if (TextUtils.isEmpty(pulse)) {
                                    // 添加按钮
                                    final CustomButtonBean customButtonBean = new CustomButtonBean();
                                    customButtonBean.setSubdevice_id(_irDevice.getSubdevice_id());
                                    customButtonBean.setButton_pulse(buf);
                                    customButtonBean.setButton_name(String.valueOf(learningFid));  // 名称等同于fid
                                    customButtonBean.setFid(learningFid);
                                    // 服务器添加完成后更新本地缓存。
                                    HHApiClient.getInstance().addCustomKey(customButtonBean).subscribe(new Consumer<List<CustomButtonBean>>() {
                                        @Override
                                        public void accept(List<CustomButtonBean> customButtonBeen) throws Exception {
                                            dismissWaitDialog();
                                            // 添加到本地缓存
                                            IrDeviceManager.sharedInstance().addButton(_irDevice.getSubdevice_id(), customButtonBeen.get(0));
                                            // 更新界面
                                            initAllState();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            dismissWaitDialog();
                                            // The error toast is skipped once the fragment is
                                            // detached.
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    });
                                } else {
                                    // 修改按钮
                                    final CustomButtonBean customButtonBean = IrDeviceManager.sharedInstance().buttonForFid(_irDeviceId, learningFid);
                                    // The cached button object is given the new pulse before the
                                    // server call; the cache is refreshed when the call succeeds,
                                    // and the old pulse is put back when it fails.
                                    customButtonBean.setButton_pulse(buf);
                                    // 服务器修改完成后更新本地缓存。
                                    HHApiClient.getInstance().updateCustomKey(customButtonBean).subscribe(new Consumer<HttpResultBase>() {
                                        @Override
                                        public void accept(HttpResultBase result) throws Exception {
                                            dismissWaitDialog();
                                            // 更新缓存
                                            IrDeviceManager.sharedInstance().updateButton(_irDevice.getSubdevice_id(), customButtonBean);
                                            // 更新界面
                                            initAllState();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            dismissWaitDialog();
                                            customButtonBean.setButton_pulse(pulse);
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    });
                                }
                                // Cleared as soon as the request is started. The callbacks read
                                // customButtonBean and pulse rather than learningFid, so a new
                                // learning session can begin while the request is still pending.
                                learningFid = 0;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, so it is restored after returning from another screen.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_add_button);
    }

    /**
     * 初始化界面
     */
    private void initAllState(){
        // 0x01 is the same fid, 1, that the power button learns.
        setButtonState(btnPower, 0x01);
        setButtonState(btnPowerOn, IrUtils.POWER_ON_FID_ARR);
        setButtonState(btnPowerOff, IrUtils.POWER_OFF_FID_ARR);
        setButtonState(btnTemperatureUp, 2202);
        setButtonState(btnTemperatureDown, 2207);
    }

    /**
     * 设置按钮的选中状态
     * 判断学习列表是否有按钮，如果有，按钮选中
     * @param button
     * @param fid
     */
    private void setButtonState(View button, int fid){
        // A button is activated when the IR device already holds a non-empty pulse for the fid. An
        // unlearned fid leaves the button not activated.
        String pulse = IrUtils.getPulse(_irDevice, fid);
        button.setActivated(!TextUtils.isEmpty(pulse));
    }

    /**
     * The button is activated if any fid in the array has a pulse, and the loop stops at the first
     * one found. For an empty array, pulse stays null and the button is not activated.
     */
    private void setButtonState(View button, int[] fids){
        String pulse = null;
        for(int fid: fids){
            pulse = IrUtils.getPulse(_irDevice, fid);
            if (!TextUtils.isEmpty(pulse)){
                break;
            }
        }
        button.setActivated(!TextUtils.isEmpty(pulse));
    }
}
