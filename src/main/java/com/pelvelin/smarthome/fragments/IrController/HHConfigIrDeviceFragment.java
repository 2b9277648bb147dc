/*
 * Lets the user name a new infrared sub-device of a hub and register it with the server. The
 * arguments from newInstance give the device type, the brand and the IR data id, and onCreateView
 * builds a title and a prefilled name from them. checkName validates every edit locally and
 * enables the continue button only for a valid name. Tapping continue asks
 * HHScenesAndDeviceNameHandler to check the name remotely, and its notExistName callback registers
 * the sub-device and adds it to IrDeviceManager. It then either uploads the stored air-conditioner
 * state or opens the success screen and uploads the learned buttons.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.google.gson.Gson;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.BatchBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.bean.KookongAcState;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHAddDeviceSuccessFragment;
import com.pelvelin.smarthome.fragments.HHScenesAndDeviceNameHandler;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.BrandList;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Relies on the inherited _deviceModel for the hub DSN, which is used for the local conflict
 * check, the registration call and the success screen.
 */
public class HHConfigIrDeviceFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
    /**
     * Key for the IR data id argument; it is written with putSerializable and read back with
     * getInt.
     */
    public static final String ARG_IR_DATA_ID = "arg_ir_data_id";

    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * Set to 0 when the argument is absent; a value of 0 or below lets notExistName upload the
     * learned buttons for non-AC types.
     */
    private int irDataId;

    private TextView tvSetNameTitle;
    private EditText editName;
    private Button btnContinue;
    private TextView tvMsg;
    /**
     * May be null; when set, its ename prefills the name field and is sent as the brand name on
     * registration.
     */
    private BrandList.Brand brand;

    /**
     * Stores the hub DSN under "DeviceDSN", the type code, the brand (which may be null) and the
     * IR data id; the code here reads the hub through the inherited _deviceModel, not through this
     * DSN argument.
     */
    public static Fragment newInstance(ViewModel _deviceModel, int objType, BrandList.Brand brand, int id) {
        Fragment fragment = new HHConfigIrDeviceFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", _deviceModel.getDevice().getDsn());
        args.putInt("arg_ir_type", objType);
        args.putSerializable("arg_ir_brand", brand);
        args.putSerializable(ARG_IR_DATA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them deviceType and irDataId stay 0 and brand stays
        // null, so the default switch branches below are taken.
        Bundle args = getArguments();
        if(args != null) {
            deviceType = args.getInt("arg_ir_type");
            brand = (BrandList.Brand) args.getSerializable("arg_ir_brand");
            irDataId = args.getInt(ARG_IR_DATA_ID, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_fragment_add_ir_device_setname, container, false);
        // tmpTitle is a template that SelectDeviceType.replaceValue fills with the type name; type
        // 5 uses the save-AC string here but the plain AC type string for the prefilled name, and
        // unknown codes get the literal "device".
        String titleValue = "";
        String tmpTitle = getString(R.string.CND_text_showDeviceName);
        switch (deviceType) {
            case 1:
                // 电视机顶盒
                titleValue = SelectDeviceType.replaceValue(tmpTitle, getString(R.string.ir_TEXT_type_stb));
                break;
            case 2:
                // 电视
                titleValue = SelectDeviceType.replaceValue(tmpTitle, getString(R.string.ir_TEXT_type_tv));
                break;
            case 5:
                // 空调
                titleValue = SelectDeviceType.replaceValue(tmpTitle, getString(R.string.ir_TEXT_save_ac));
                break;
            case 8:
                // 风扇
                titleValue = SelectDeviceType.replaceValue(tmpTitle, getString(R.string.ir_TEXT_type_fan));
                break;
            case 10:
                titleValue = SelectDeviceType.replaceValue(tmpTitle, getString(R.string.ir_TEXT_type_light));
                break;
            default:
                titleValue = SelectDeviceType.replaceValue(tmpTitle, "device");
                break;
        }
        tvSetNameTitle = (TextView) v.findViewById(R.id.setnamerl_titletv);
        tvSetNameTitle.setText(titleValue);
        editName = (EditText) v.findViewById(R.id.setnamerl_nameet);
        tvMsg = (TextView) v.findViewById(R.id.tv_msg);
        btnContinue = (Button) v.findViewById(R.id.setnamerl_nextBtn);
        btnContinue.setOnClickListener(this);
        // The watcher is attached before the name is prefilled, so the setText calls further down
        // already run checkName and set the message and button state for the initial name.
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validates the trimmed text, the same form that onClick sends for the remote
                // check.
                String text = editable.toString().trim();
                checkName(text);
            }
        });
        // A brand's English name takes priority; otherwise the type's generic name is used, and an
        // unknown type leaves the field empty, so no check runs until the user types.
        if (brand != null) {
            editName.setText(brand.ename);
        } else {
            switch (deviceType) {
                case 1:
                    // 电视机顶盒
                    editName.setText(R.string.ir_TEXT_type_stb);
                    break;
                case 2:
                    // 电视
                    editName.setText(R.string.ir_TEXT_type_tv);
                    break;
                case 5:
                    // 空调
                    editName.setText(R.string.ir_TEXT_type_ac);
                    break;
                case 8:
                    // 风扇
                    editName.setText(R.string.ir_TEXT_type_fan);
                    break;
                case 10:
                    editName.setText(R.string.ir_TEXT_type_light);
                    break;
                default:
                    break;
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the action bar to the save-device title each time the fragment returns to the
        // foreground.
        HHMainActivity mainActivity = HHMainActivity.getInstance();
        updateActionBarInfo(mainActivity, R.string.ir_TEXT_save_device);
    }

    /**
     * Runs every check instead of stopping at the first failure, so when several fail the message
     * of the last failing one is shown. Example: a 40-character name already used on this hub
     * shows the name-exists text, not the length tip. It returns false and disables continue on
     * any failure.
     */
    private boolean checkName(String name) {
        boolean result = true;
        // An empty name also raises a toast on every edit that clears the field; the remaining
        // checks still run on the empty string.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
            result = false;
            tvMsg.setText(R.string.addConfig_text_enterDeviceName);
        }
        // The limit applies to the trimmed name: 32 characters pass and 33 fail.
        if(name.length() > 32) {
            result = false;
            tvMsg.setText(R.string.deviceDetail_MSG_deviceNameTips);
        }
        // 包含emoji
        if(EmojiFilter.containsEmoji(name)) {
            result = false;
            tvMsg.setText(R.string.deviceDetail_MSG_deviceNameTips);
        }

        //包含有特殊符号
        if( CharacterUtils.isExistSpecialCharacters(name)){
            result = false;
            tvMsg.setText(R.string.deviceDetail_MSG_deviceNameTips);
        }
        // Compares only against the sub-device names cached for this hub; the server check in
        // onClick covers the rest.
        boolean existName = IrDeviceManager.sharedInstance().checkConflictSubdeviceName(_deviceModel.getDevice().getDsn(), name);
        if (existName) {
            tvMsg.setText(R.string.scenes_text_deviceNameExists);
            result = false;
        }
        // The message is hidden only when every check passed.
        tvMsg.setVisibility(result ? View.GONE : View.VISIBLE);
        btnContinue.setEnabled(result);
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only emptiness is checked here, because checkName already gates the button; the remote
        // result arrives in iNameHandlerListeners.
        if (id == R.id.setnamerl_nextBtn) {
            String name = editName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                HHMainActivity.getInstance().showWaitDialog(null, null);
                HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(name, iNameHandlerListeners);
            } else {
                Toast.makeText(getContext(), R.string.ir_MSG_tip_input_device_info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the outcome of the remote name check that onClick starts while the wait dialog is
     * showing.
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        @Override
        public void existSameName(String name, int tag) {
            dismissWaitDialog();
            // Tag 100 is a device name, 101 a scene name and 102 an IR device name; any other tag
            // only closes the wait dialog.
            if (tag == 100) {
                // 设备名已存在
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
            } else if (tag == 101) {
                // 场景名已存在
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
            } else if (tag == 102) {
                // 红外设备名已存在
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notExistName(String name) {
            // With no signed-in user nothing is registered; otherwise the user's email becomes the
            // userid of the new sub-device.
            if (AMAPCore.sharedInstance().getCurrentUser() == null) {
                return;
            }

            // The request carries the type code, the brand name when known, the hub DSN, the
            // chosen name and the IR data id.
            IrDeviceBean irDeviceBean = new IrDeviceBean();
            irDeviceBean.setSubdevice_typeID(deviceType);
            if (brand != null) {
                irDeviceBean.setBand_name(brand.ename);
            }

            irDeviceBean.setDevice_id(_deviceModel.getDevice().getDsn());
            irDeviceBean.setSubdevice_name(name);
            irDeviceBean.setIrdata_id(irDataId);
            irDeviceBean.setUserid(AMAPCore.sharedInstance().getCurrentUser().getEmail());

            // On success the server's copy, which holds the new subdevice_id, is cached and used
            // for every step that follows.
            HHApiClient.getInstance().registerIrDevice(_deviceModel.getDevice().getDsn(), irDeviceBean).subscribe(new Consumer<IrDeviceBean>() {
                @Override
                public void accept(final IrDeviceBean irDeviceBean) throws Exception {
                    //返回数据
                    IrDeviceManager.sharedInstance().addIrDevice(_deviceModel.getDevice().getDsn(), irDeviceBean);

                    // For air conditioners, the last AC state stored under "AC_STATE" is uploaded
                    // for the new sub-device, and navigation waits for that upload to succeed. With
                    // no stored state it navigates at once.
                    if (deviceType == 5) {
                        // 空调上传状态值
                        String stateStr = DataStoreUtil.i().getString("AC_STATE", "");
                        if (!TextUtils.isEmpty(stateStr)) {
                            Gson gson = new Gson();
                            KookongAcState state = gson.fromJson(stateStr, KookongAcState.class);
                            // Copies the index, power state and mode list from the stored state
                            // into a bean tied to the new subdevice id.
                            final AcStateBean acBean = new AcStateBean();
                            acBean.setCurIndex(state.getCurIndex());
                            acBean.setCurPowerState(state.getCurPowerState());
                            acBean.setMode_list(state.getModelList());
                            acBean.setSubdevice_id(irDeviceBean.getSubdevice_id());

                            HHApiClient.getInstance().uploadAcState(acBean).subscribe(new Consumer<HttpResultBase>() {
                                @Override
                                public void accept(HttpResultBase httpResultBase) throws Exception {
                                    // The success screen opens only after the upload succeeds, and
                                    // the cache is merged after navigation.
                                    dismissWaitDialog();
                                    HHMainActivity.getInstance().popBackstackToRoot();
                                    HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance(irDeviceBean.getSubdevice_name(), true, true, _deviceModel.getDevice().getDsn()));
                                    IrDeviceManager.sharedInstance().mergeAcState(irDeviceBean.getSubdevice_id(), acBean);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure only the dialog closes; the sub-device stays
                                    // registered and cached, and the user remains on this screen.
                                    dismissWaitDialog();
                                }
                            });
                        } else {
                            dismissWaitDialog();
                            HHMainActivity.getInstance().popBackstackToRoot();
                            HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance(irDeviceBean.getSubdevice_name(), true, true, _deviceModel.getDevice().getDsn()));
                        }
                    } else {
                        // Other types open the success screen at once; the button upload below
                        // keeps running and closes the dialog when it finishes.
                        HHMainActivity.getInstance().popBackstackToRoot();
                        HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance(irDeviceBean.getSubdevice_name(), true, true, _deviceModel.getDevice().getDsn()));

                        // 上传常用按键
                        List<CustomButtonBean> list = IrDeviceManager.sharedInstance().getStudyList();
                        // Uploads only when no IR data id was given (0 or less) and
                        // IrDeviceManager holds learned buttons; each button first gets the new
                        // subdevice id so the batch creates it under that sub-device.
                        if (irDataId <= 0 && !list.isEmpty()) {
                            for (CustomButtonBean item : list) {
                                item.setSubdevice_id(irDeviceBean.getSubdevice_id());
                            }
                            BatchBean<CustomButtonBean> bean = new BatchBean<>();
                            bean.setCreate(list);
                            HHApiClient.getInstance().batchAddCustomKey(irDeviceBean.getSubdevice_id(), bean).subscribe(new Consumer<BatchBean<CustomButtonBean>>() {
                                @Override
                                public void accept(BatchBean<CustomButtonBean> customButtonBeanBatchBean) throws Exception {
                                    // Caches the buttons the server returns as created, not the
                                    // local list that was sent.
                                    for (CustomButtonBean item : customButtonBeanBatchBean.getCreate()) {
                                        IrDeviceManager.sharedInstance().addButton(irDeviceBean.getSubdevice_id(), item);
                                    }
                                    dismissWaitDialog();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    dismissWaitDialog();
                                }
                            });
                        } else {
                            dismissWaitDialog();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Registration failed, so nothing was cached: the error is logged, its message
                    // is shown and the dialog closes, leaving the user free to retry.
                    throwable.printStackTrace();
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    dismissWaitDialog();
                }
            });

        }

        @Override
        public void networkError(String msg) {
            // Called by the name handler when the remote check cannot complete; its message is
            // shown for the long toast duration.
            dismissWaitDialog();
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    };
}
