/*
 * Drives the screen for adding or editing one cloud schedule of a device. The schedule, the device
 * serial, the time zone and the edit flag come from the fragment arguments. The schedule's actions
 * are fetched before the on/off, brightness and infrared controls are restored from them. For
 * infrared controllers the schedule's display name also holds the chosen sub-device: seven
 * '@'-separated fields, built in saveScheduleToServer(String) and split back into mSchNames on
 * load. Sub-device data comes from IrDeviceManager's cache, with network fetches only on a miss.
 * Saving an infrared schedule first sends the pulse to the hub and only on success renames the
 * schedule and writes its actions; one wait dialog on HHMainActivity spans these asynchronous
 * callbacks.
 */
package com.pelvelin.smarthome.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.uibeans.UISchedule;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.OEMInfo;
import com.pelvelin.OEMInfo.HHDeviceType;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.bean.KookongAcState;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.pelvelin.smarthome.fragments.IrControllerManage.IrSubDeviceCommonInfo;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the sub-device dialog's ChooseIRDevice callback, so a pick in that dialog arrives in
 * chooseIRDevice and is shown without applying any stored settings.
 */
public class HHScheduleAddFragment extends HHScheduleAddTipsFragment implements HHScheduleChooseSubDeviceDialog.ChooseIRDevice {
    private static final String LOG_TAG = "ScheduleAddFragment";
    /**
     * Argument key for the UISchedule being edited or added; onCreateView casts it without a null
     * check, so it must always be supplied.
     */
    public static final String SSCHEDULE = "SSCHEDULE";
    /**
     * Argument key for the edit flag; when absent it reads as false, which selects the
     * create-new-actions path on save.
     */
    public static final String SEDIT = "SEDIT";
    protected RelativeLayout as_irRl;
    protected TextView as_irTitletv;

    protected RelativeLayout as_irSubDeviceRl;
    protected ImageView as_irSubDeviceIv;
    protected TextView as_irSubDeviceTv;

    protected TextView si_modeContenTtv;
    protected TextView si_tempContenTtv;
    protected TextView si_sContenTtv;

    protected RelativeLayout hh_layout_schiritem;

    protected Button as_rSelectDeviceBtn;
    protected HHScheduleChooseSubDeviceDialog mHhScheduleChooseSubDeviceDialog;

    protected ImageView al_toprl_actioniv;
    /**
     * On/off choice for the schedule. It becomes "1"/"0" for ordinary devices, and "00"/"01" in
     * the name's sixth field for infrared controllers, where "00" means on.
     */
    protected boolean isActionON = false;
    protected RelativeLayout dcd_brightness_rl;
    protected SeekBar dcd_brightness_seekbar;
    protected TextView dcd_brightness_precenttv;
    /**
     * Brightness percent written to the "brightness" action; the seek bar always shows it as
     * progress + 1, so a progress of 0 is stored as 1.
     */
    protected int mBrightnessValue = 50;
    protected Button al_addbtn;

    protected AylaDevice _device;
    protected ViewModel _deviceModel;
    protected HHDeviceType mDeviceType = HHDeviceType.None;
    protected UISchedule mScheduleInfo;
    /**
     * Chooses between changing the existing actions in place (true) and creating new actions on
     * the server (false) when saving.
     */
    protected boolean isEdit;
    /**
     * '@'-separated fields of the schedule name: [0] original name, [1] sub-device type id, [2]
     * sub-device id, [3] IR data id, [4] sub-device name, [5] action code, [6] IR key or function
     * id, in the order they are written at save time.
     */
    protected String[] mSchNames;
    /**
     * Air-conditioner state of the chosen sub-device. Mode, temperature and fan picks write into
     * it, and its key is the code sent when an on schedule is saved for type 5.
     */
    protected AcStateBean _acStateBean;
    protected IrDeviceBean _irDevice;
    protected String mSDID;
    /**
     * Hub slot number taken from the schedule's name; pulses are sent to this slot, and infrared
     * schedule actions store the same number as their value.
     */
    protected int mIRDeviceSchIndex = 0;
    /**
     * Index into modes; index 2 is the auto entry, which hides the temperature and fan rows.
     */
    protected int mCurMode = 0;
    /**
     * Temperature in degrees. It must match one of the temps entries (16 to 30) to be shown.
     */
    protected int mCurTemp = 26;
    /**
     * Index into fans, from 0 (auto) to 3 (high).
     */
    protected int mCurS = 0;

    /**
     * Display labels for the mode, temperature and fan pickers, filled in onCreateView. The
     * positions match the indexes kept in mCurMode and mCurS.
     */
    protected String[] modes = null;
    protected String[] temps = null;
    protected String[] fans = null;
    protected RelativeLayout si_moderl;
    protected RelativeLayout si_temprl;
    protected RelativeLayout si_srl;
    protected String mIRDeviceName = "";
    protected String mIRDeviceID = "";
    protected String mIRDeviceStudyID = "";
    protected String mIRDeviceType = "";
    /**
     * "00" for an on schedule and "01" for off; set just before the pulse is sent and then written
     * into the schedule name.
     */
    protected String mIRAction = "";
    /**
     * Key name (type 5) or function id (type 10) whose pulse was sent; it becomes the last field
     * of the schedule name.
     */
    protected String mIRCode = "";
    protected TimeZone mTimeZone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads every argument before the view is built, because the device type and schedule
        // fields decide which rows initView shows.
        isEdit = getArguments().getBoolean(SEDIT, false);
        mTimeZone = (TimeZone) getArguments().getSerializable("deviceTZ");
        if (isEdit) {
            mScheduleInfo = (UISchedule) getArguments().getSerializable(SSCHEDULE);
        } else {
            mScheduleInfo = (UISchedule) getArguments().getSerializable(SSCHEDULE);
        }
        // Splitting an unconfigured name with no '@' yields one element, which leaves the infrared
        // restore steps below inactive.
        mSchNames = mScheduleInfo.getName().split("@");

        String dsn = getArguments().getString("deviceDSN");
        _device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
        _deviceModel = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(_device);
        // The OEM model of the device chosen by deviceDSN decides every IrController branch in
        // this class.
        mDeviceType = OEMInfo.deviceTypeFromOEMMode(_device.getOemModel());

        String schName = mScheduleInfo.getSchedule().getName();
        // Everything after the first three characters must be an integer: a name like "abc4" gives
        // slot 4. Any other suffix makes parseInt throw.
        mIRDeviceSchIndex = Integer.parseInt(schName.substring(3, schName.length()));

        modes = new String[5];
        temps = new String[15];
        fans = new String[4];
        modes[0] = getString(R.string.ir_ac_mode_cold);
        modes[1] = getString(R.string.ir_ac_mode_warm);
        modes[2] = getString(R.string.ir_ac_mode_auto);
        modes[3] = getString(R.string.ir_ac_mode_fan);
        modes[4] = getString(R.string.ir_ac_mode_dry);
        // Fills temps with "16" through "30", so index i holds i + 16; for example index 10 is
        // "26", the default mCurTemp.
        for (int i = 0; i <= 14; i++) {
            temps[i] = "" + (i + 16);
        }
        fans[0] = getString(R.string.ir_TEXT_fan_level_auto);
        fans[1] = getString(R.string.ir_TEXT_level_low);
        fans[2] = getString(R.string.ir_TEXT_level_medium);
        fans[3] = getString(R.string.ir_TEXT_level_high);
        // Delegates view creation only after the fields above are set.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        as_irRl = (RelativeLayout) view.findViewById(R.id.as_irRl);
        as_irTitletv = (TextView) view.findViewById(R.id.as_irTitletv);
        as_irSubDeviceRl = (RelativeLayout) view.findViewById(R.id.as_irSubDeviceRl);
        as_irSubDeviceIv = (ImageView) view.findViewById(R.id.as_irSubDeviceIv);
        as_irSubDeviceTv = (TextView) view.findViewById(R.id.as_irSubDeviceTv);
        hh_layout_schiritem = (RelativeLayout) view.findViewById(R.id.hh_layout_schiritem);
        as_rSelectDeviceBtn = (Button) view.findViewById(R.id.as_rSelectDeviceBtn);
        // Until a sub-device is chosen, only the select button is visible; chooseIRDeviceHandler
        // swaps these two views once one is known.
        as_irSubDeviceRl.setVisibility(View.GONE);
        as_rSelectDeviceBtn.setVisibility(View.VISIBLE);
        as_rSelectDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog exists only for infrared controllers, being created in the
                // IrController branch below.
                mHhScheduleChooseSubDeviceDialog.show(
                        getActivity().getSupportFragmentManager(),
                        "add schedule");
            }
        });
        //模式
        si_moderl = (RelativeLayout) view.findViewById(R.id.si_moderl);
        si_moderl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectModeHandler();
            }
        });
        //温度
        si_temprl = (RelativeLayout) view.findViewById(R.id.si_temprl);
        si_temprl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTempHandler();
            }
        });
        //速度
        si_srl = (RelativeLayout) view.findViewById(R.id.si_srl);
        si_srl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSHandler();
            }
        });
        //模式
        si_modeContenTtv = (TextView) view.findViewById(R.id.si_modeContenTtv);
        //温度
        si_tempContenTtv = (TextView) view.findViewById(R.id.si_tempContenTtv);
        //速度
        si_sContenTtv = (TextView) view.findViewById(R.id.si_sContenTtv);
        // Infrared controllers get a taller container and the sub-device row. Other devices hide
        // both infrared sections entirely.
        if (mDeviceType == HHDeviceType.IrController) {
            RelativeLayout as_layout = (RelativeLayout) view.findViewById(R.id.as_layout);
            ViewGroup.LayoutParams lp2 = as_layout.getLayoutParams();
            // Converts 420dp to pixels for the current screen density before setting the height.
            lp2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, getResources().getDisplayMetrics());
            as_layout.setLayoutParams(lp2);

            as_irRl.setVisibility(View.VISIBLE);
            // The dialog is bound to this device's serial and reports the picked sub-device back
            // through chooseIRDevice.
            mHhScheduleChooseSubDeviceDialog = HHScheduleChooseSubDeviceDialog.newInstance(_device.getDsn());
            mHhScheduleChooseSubDeviceDialog.setListener(this);
        } else {
            as_irRl.setVisibility(View.GONE);
            hh_layout_schiritem.setVisibility(View.GONE);
        }
        as_irRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHhScheduleChooseSubDeviceDialog.show(
                        getActivity().getSupportFragmentManager(),
                        "add schedule");
            }
        });
        al_toprl_actioniv = (ImageView) view.findViewById(R.id.al_toprl_actioniv);
        al_toprl_actioniv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An infrared schedule cannot be toggled until a sub-device is chosen, because
                // irControlView and the later save both read _irDevice.
                if (mDeviceType == HHDeviceType.IrController) {
                    if (_irDevice == null) {
                        Toast.makeText(getContext(), R.string.ir_text_selectDevice, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (isActionON) {
                    isActionON = false;
                } else {
                    isActionON = true;
                }
                // After toggling, both dependent sections are refreshed: the AC settings and
                // brightness rows appear only while the action is on.
                al_toprl_actioniv.setSelected(isActionON);
                irControlView();
                brightnessView();
            }
        });

        dcd_brightness_rl = (RelativeLayout) view.findViewById(R.id.dcd_brightness_rl);
        dcd_brightness_seekbar = (SeekBar) view.findViewById(R.id.dcd_brightness_seekbar);
        dcd_brightness_precenttv = (TextView) view.findViewById(R.id.dcd_brightness_precenttv);
        dcd_brightness_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dcd_brightness_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 滑动条进度改变时调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts the 0-based progress by one, so a progress of 0 shows "1%" and stores 1.
                int scanProgress = progress + 1;
                //显示百分比
                dcd_brightness_precenttv.setText(scanProgress + "%");
                mBrightnessValue = scanProgress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the same shift when the drag ends, so the stored value matches the final
                // thumb position.
                int scanProgress = seekBar.getProgress() + 1;
                dcd_brightness_precenttv.setText(scanProgress + "%");
                mBrightnessValue = scanProgress;
            }
        });

        al_addbtn = (Button) view.findViewById(R.id.al_addbtn);
        al_addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSchedule();
            }
        });

        // Runs last so that every view above is bound before initActionStatus, reached through
        // this call, starts reading them.
        obtainScheduleActions();

    }

    protected void initActionStatus() {
        //控制状态
        if (mDeviceType == HHDeviceType.IrController) {
            // The on/off state is read from the sixth name field only when the name has more than
            // five fields; otherwise it keeps its false default.
            if (mSchNames.length > 5) {
                if (mSchNames[5].equals("00")) {
                    isActionON = true;
                } else {
                    isActionON = false;
                }
            }
        } else {
            // Ordinary devices take the on/off state from the action for the model's first
            // schedulable property.
            if (mScheduleInfo.isActionOn(_deviceModel.getSchedulablePropertyNames()[0]) == true) {
                isActionON = true;
            } else {
                isActionON = false;
            }
        }
        al_toprl_actioniv.setSelected(isActionON);

        // Only an edited schedule carries a stored brightness; a new one keeps the default of 50.
        if (isEdit) {
            mBrightnessValue = mScheduleInfo.getBrightnessValue("brightness");
        }
        //亮度状态
        dcd_brightness_seekbar.setProgress(mBrightnessValue - 1);
        dcd_brightness_precenttv.setText(mBrightnessValue + "%");

        // Visibility is refreshed before values are shown. The infrared code is loaded last, and
        // it may replace the AC values asynchronously.
        brightnessView();
        irControlView();
        irControlShowValue();

        //获取红外数据
        obtainScheduleIrDeviceCode();

    }

    protected void irControlView() {
        // Hides the AC settings first and shows them again only for an AC sub-device (type 5)
        // while the action is on. Type 10 and all other types keep them hidden.
        if (mDeviceType == HHDeviceType.IrController) {
            hh_layout_schiritem.setVisibility(View.GONE);
            if (_irDevice != null) {
                if (_irDevice.getSubdevice_typeID() == 5) {
                    if (isActionON) {
                        hh_layout_schiritem.setVisibility(View.VISIBLE);
                    } else {
                        hh_layout_schiritem.setVisibility(View.GONE);
                    }
                } else if (_irDevice.getSubdevice_typeID() == 10) {
                    hh_layout_schiritem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only lamp and floor lamp models show the brightness row, and only while the action is on.
     */
    protected void brightnessView() {
        //非调光灯不显示
        if (OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel()) != OEMInfo.HHDeviceType.FloorLamp &&
                OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel()) != OEMInfo.HHDeviceType.Lamp) {
            dcd_brightness_rl.setVisibility(View.GONE);
        } else {
            if (isActionON) {
                dcd_brightness_rl.setVisibility(View.VISIBLE);
            } else {
                dcd_brightness_rl.setVisibility(View.GONE);
            }
        }

    }

    private void irControlShowValue() {
        //模式
        String mode = modes[mCurMode];
        // Reads all three values by index, so mCurMode and mCurS must be within the array bounds.
        si_modeContenTtv.setText(mode);
        //温度
        if (mCurTemp > 0) {
            // A temperature of 0 or less skips this row. A positive value is looked up in temps,
            // for example 26 gives index 10.
            int index = getTempIndex("" + mCurTemp);
            String temp = temps[index];
            si_tempContenTtv.setText(temp);
        }
        String fan = fans[mCurS];
        si_sContenTtv.setText(fan);
    }

    private void chooseIRDevcieMode(int index) {
        // Index 2 is the auto mode, which hides the fan speed and temperature rows. Every other
        // mode shows them.
        if (index == 2) {
            si_srl.setVisibility(View.GONE);
            si_temprl.setVisibility(View.GONE);
        } else {
            si_srl.setVisibility(View.VISIBLE);
            si_temprl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Actions are fetched once and cached on mScheduleInfo. initActionStatus must run after that,
     * because it reads the action values. If the fetch fails, the dialog is dismissed, the error is
     * shown and the view is left uninitialised.
     */
    protected void obtainScheduleActions() {
        // The fetched array is stored on the schedule, so a second call, or an edit of a schedule
        // whose actions are already loaded, goes straight to initActionStatus.
        if (mScheduleInfo.getScheduleActions() == null) {
            ErrorListener errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)),
                            Toast.LENGTH_LONG).show();
                }
            };
            HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                    R.string.schedule_MSG_updatingScheduleBody);
            mScheduleInfo.getSchedule().fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                @Override
                public void onResponse(AylaScheduleAction[] data) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    mScheduleInfo.setScheduleActions(data);
                    // The wait dialog is dismissed before initActionStatus, so
                    // obtainScheduleIrDeviceCode can see it is no longer showing and reopen it.
                    initActionStatus();
                }
            }, errorListener);

        } else {
            // With actions already present no dialog is shown here, and initActionStatus runs at
            // once.
            initActionStatus();
        }
    }

    /**
     * Loads the stored sub-device only for infrared controllers whose name carries extra fields.
     * The branch on the fourth field and the type field picks between the library code path and
     * the custom button path.
     */
    protected void obtainScheduleIrDeviceCode() {
        //是红外，并且有code
        if (mDeviceType == HHDeviceType.IrController && mSchNames.length > 1) {
            // The dialog is shown only if it has never been created or is not currently showing.
            if (HHMainActivity.getInstance()._progressDialog == null) {
                HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                        R.string.schedule_MSG_updatingScheduleBody);
            } else if (!HHMainActivity.getInstance()._progressDialog.isShowing()) {
                HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                        R.string.schedule_MSG_updatingScheduleBody);
            }
            // A fourth field of "0", or a type field of 5 (AC), goes to the code and AC state
            // path. Any other type with a nonzero IR data id loads custom buttons first.
            if (mSchNames[3].equals("0")) {//获取公有库信息
                acceptIRDeviceSubCode();
            } else if (Integer.parseInt(mSchNames[1]) == 5) {
                acceptIRDeviceSubCode();
            } else {//获取自定义按键
                acceptIRDeviceSubCustomerCode();
            }
        }
    }

    private void acceptIRDeviceSubCustomerCode() {
        // The third name field is the sub-device id used as the cache key.
        final String subIrDeviceId = mSchNames[2];
        // The buttons are fetched only when the cache has none for this id, either null or empty.
        if (IrDeviceManager.sharedInstance().buttonsForIrDeviceId(subIrDeviceId) == null ||
                IrDeviceManager.sharedInstance().buttonsForIrDeviceId(subIrDeviceId).size() == 0) {
            HHApiClient.getInstance().getCustomKeys(subIrDeviceId).subscribe(new Consumer<List<CustomButtonBean>>() {
                @Override
                public void accept(List<CustomButtonBean> data) throws Exception {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    // Fetched buttons are merged into the shared cache before the sub-device is
                    // shown with its stored settings.
                    IrDeviceManager.sharedInstance().mergeButtons(subIrDeviceId, data);
                    showChooseIRDeviceInfo(subIrDeviceId, true);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                    HHMainActivity.getInstance().dismissWaitDialog();
                }
            });
        } else {
            // With buttons already cached, it goes through the same lookup as the library code
            // path.
            acceptIRDeviceSubCode();
        }
    }

    private void acceptIRDeviceSubCode() {
        // An empty id skips everything, including the dialog dismissal.
        final String _irDeviceId = mSchNames[2];
        if (!TextUtils.isEmpty(_irDeviceId)) {
            // The sub-device must already be in the cache for this device's serial; when it is
            // missing, the dialog is dismissed and nothing is shown.
            _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_device.getDsn(), _irDeviceId);
            if (_irDevice != null) {
                //获取遥控码
                if (_irDevice.getIrdata_id() > 0 && IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id()) == null) {
                    // IR data is fetched only for a positive data id that is not yet cached. After
                    // merging it, AC devices continue to their state and others are shown at once.
                    HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id()).subscribe(new Consumer<IrDataBean>() {
                        @Override
                        public void accept(IrDataBean data) throws Exception {
                            IrDeviceManager.sharedInstance().mergeIrDatas(data);
                            // AC sub-devices (type 5) also need their state before display, so the
                            // dialog stays up until refreshState finishes.
                            if (_irDevice.getSubdevice_typeID() == 5) {
                                refreshState(_irDeviceId);
                            } else {
                                HHMainActivity.getInstance().dismissWaitDialog();
                                showChooseIRDeviceInfo(_irDeviceId, true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            HHMainActivity.getInstance().dismissWaitDialog();
                            throwable.printStackTrace();
                            Toast.makeText(getContext(), "getIrData err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (_irDevice.getSubdevice_typeID() == 5) {
                    refreshState(_irDeviceId);
                } else {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    showChooseIRDeviceInfo(_irDeviceId, true);
                }
            } else {
                // No cached sub-device matches the stored id, so the screen stays on the select
                // button.
                HHMainActivity.getInstance().dismissWaitDialog();
            }
        }
    }

    /**
     * Uses the cached AC state when present; otherwise it fetches the list for _irDevice and keeps
     * its first element in both the cache and _acStateBean.
     */
    private void refreshState(final String _irDeviceId) {
        //获取空调状态
        _acStateBean = IrDeviceManager.sharedInstance().acStateForIrDeviceId(_irDeviceId);
        if (_acStateBean == null) {
            if (!TextUtils.isEmpty(_irDeviceId)) {
                HHApiClient.getInstance().getAcState(_irDevice).subscribe(new Consumer<List<AcStateBean>>() {
                    @Override
                    public void accept(List<AcStateBean> data) throws Exception {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        // Takes the first element of the returned list as the state for this
                        // sub-device.
                        _acStateBean = data.get(0);
                        IrDeviceManager.sharedInstance().updateAcState(_irDeviceId, _acStateBean);
                        showChooseIRDeviceInfo(_irDeviceId, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        throwable.printStackTrace();
                        Toast.makeText(getContext(), "get ac state err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            HHMainActivity.getInstance().dismissWaitDialog();
            showChooseIRDeviceInfo(_irDeviceId, true);
        }
    }

    /**
     * Blocks saving an infrared schedule with no sub-device. Past that check this method only
     * opens the wait dialog.
     */
    protected void saveSchedule() {
        if (mDeviceType == HHDeviceType.IrController) {
            if (_irDevice == null) {
                Toast.makeText(getContext(), R.string.ir_text_selectDevice, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        HHMainActivity.getInstance().showWaitDialog(R.string.schedule_MSG_updatingScheduleTitle,
                R.string.schedule_MSG_updatingScheduleBody);
    }

    protected boolean checkSchedule() {
        // Show error
        int errorMsg = 0;
        // Checks are made in order and each overwrites errorMsg, so when both fail, the start time
        // message is the one shown.
        if (mScheduleInfo.isActive() && mScheduleInfo.getActions().size() == 0) {
            errorMsg = R.string.no_actions_set;
        }
        // Make sure they've configured the start time
        if (!mScheduleInfo.isTimer()) {
            if (mScheduleInfo.getStartTimeEachDay() == null) {
                errorMsg = R.string.configure_schedule_times;
            }
        }
        if (errorMsg != 0) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
        // True only when neither check set a message.
        return (errorMsg == 0);
    }

    private boolean isExistBrightness() {
        boolean isExist = false;
        AylaScheduleAction[] _scheduleActions = mScheduleInfo.getScheduleActions();
        // Scans the cached action array for an action named "brightness"; it expects that array to
        // be loaded, since it iterates without a null check.
        for (AylaScheduleAction _scheduleAction : _scheduleActions) {
            if (_scheduleAction.getName().equals("brightness")) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Infrared schedules first send the on or off pulse to the hub slot; the send callbacks then
     * call saveScheduleToServer(String). Other devices go straight to it.
     */
    protected void saveScheduleToServer() {
        if (mDeviceType == HHDeviceType.IrController) {
            if (_irDevice == null) {
                return;
            }
            // Off maps to "01". AC sub-devices send their "power_off" key; type 10 sends the first
            // power-off function that has a pulse.
            if (!isActionON) {
                mIRAction = "01";
                if (_irDevice.getSubdevice_typeID() == 5) {
                    mIRCode = "power_off";
                    sendIR("power_off");
                } else if (_irDevice.getSubdevice_typeID() == 10) {
                    String _pulseStr = null;
                    // Function ids are tried in array order, and the first with a non-empty pulse
                    // becomes mIRCode.
                    for (int fid : IrUtils.POWER_OFF_FID_ARR) {
                        _pulseStr = IrUtils.getPulse(_irDevice, fid);
                        if (!TextUtils.isEmpty(_pulseStr)) {
                            mIRCode = "" + fid;
                            break;
                        }
                    }
                    // A null pulse means no power-off function is available, so the dialog closes
                    // and the user is told that off is not supported.
                    if (_pulseStr != null) {
                        sendPulse(_pulseStr);
                    } else {

                        dismissWaitDialog();
                        Toast.makeText(HHScheduleAddFragment.this.getContext(), R.string.ir_MSG_irSubDeviceNoSupportOff, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // On maps to "00". AC sub-devices send the key from the current AC state, which
                // holds the mode, temperature and fan chosen on this screen.
                mIRAction = "00";
                if (_irDevice.getSubdevice_typeID() == 5) {
                    // The AC state must be loaded here, because its key is read without a null
                    // check.
                    mIRCode = _acStateBean.getKey();
                    sendIR(_acStateBean.getKey());
                } else if (_irDevice.getSubdevice_typeID() == 10) {
                    String _pulseStr = null;
                    // Same search as the off case, but over the power-on function ids.
                    for (int fid : IrUtils.POWER_ON_FID_ARR) {
                        _pulseStr = IrUtils.getPulse(_irDevice, fid);
                        if (!TextUtils.isEmpty(_pulseStr)) {
                            mIRCode = "" + fid;
                            break;
                        }
                    }
                    if (_pulseStr != null) {
                        sendPulse(_pulseStr);
                    } else {

                        dismissWaitDialog();
                        Toast.makeText(HHScheduleAddFragment.this.getContext(), R.string.ir_MSG_irSubDeviceNoSupportOn, Toast.LENGTH_LONG).show();
                    }

                }
            }
        } else {
            saveScheduleToServer("");
        }
    }

    /**
     * Runs after a successful pulse send for infrared controllers, and directly for other devices.
     * It rewrites the name, then edits or creates the actions.
     */
    protected void saveScheduleToServer(String sendIRResult) {
        if (mDeviceType == HHDeviceType.IrController) {
            if (_irDevice == null) {
                return;
            }
            // Only the first field of the current name is kept, and the six infrared fields are
            // rebuilt from _irDevice and the chosen action. Example: base "sch" with type 5, id
            // "abc", data id 12, name "AC", on, key "k1" gives "sch@5@abc@12@AC@00@k1".
            String srcName = mScheduleInfo.getName().split("@")[0];
            mIRDeviceID = _irDevice.getSubdevice_id();
            mIRDeviceStudyID = "" + _irDevice.getIrdata_id();
            mIRDeviceName = _irDevice.getSubdevice_name();
            mIRDeviceType = _irDevice.getSubdevice_typeID() + "";
            String name = srcName + "@" + mIRDeviceType + "@" + mIRDeviceID + "@" + mIRDeviceStudyID + "@" + mIRDeviceName + "@" + mIRAction + "@" + mIRCode;
            mScheduleInfo.getSchedule().setDisplayName(name);
        }

        // Editing changes the values of the fetched actions in place. Adding builds new action
        // objects and creates them on the server.
        if (this.isEdit) {//对于编辑这边只需要改值
            if (mScheduleInfo.getScheduleActions() != null) {
                isExistBrightness();
                AylaScheduleAction[] _scheduleActions = mScheduleInfo.getScheduleActions();
                for (AylaScheduleAction _scheduleAction : _scheduleActions) {
                    if (mDeviceType == HHDeviceType.IrController) {
                        // For infrared controllers the property action's value is the hub slot
                        // number, whatever the on/off choice; on/off lives in the name instead.
                        if (_scheduleAction.getName().equals(_deviceModel.getSchedulablePropertyNames()[0])) {
                            _scheduleAction.setValue("" + mIRDeviceSchIndex);
                        }
                    } else {
                        // Ordinary devices write "1" or "0" to the first schedulable property. A
                        // "brightness" action takes the percent value and is active only when the
                        // action is on.
                        if (_scheduleAction.getName().equals(_deviceModel.getSchedulablePropertyNames()[0])) {
                            if (isActionON) {
                                _scheduleAction.setValue("1");
                            } else {
                                _scheduleAction.setValue("0");
                            }
                        } else if (_scheduleAction.getName().equals("brightness")) {
                            _scheduleAction.setValue("" + mBrightnessValue);
                            if (isActionON) {
                                _scheduleAction.setActive(true);
                            } else {
                                _scheduleAction.setActive(false);
                            }
                        }
                    }
                }
            }
            saveScheduleALL();
        } else {//对于添加这边需要新增
            // New actions are built only when the fetch in obtainScheduleActions succeeded;
            // otherwise nothing is saved and the dialog stays open.
            if (mScheduleInfo.getScheduleActions() != null) {
                mScheduleInfo.setActive(true);//给定活动
                // The shared list is cleared so that a repeated save does not create duplicate
                // actions.
                actions.clear();
                if (mDeviceType == HHDeviceType.IrController) {
                    // Infrared schedules get one integer action holding the slot number, applied
                    // at the end of the schedule.
                    AylaScheduleAction schedule = new AylaScheduleAction();
                    schedule.setName(_deviceModel.getSchedulablePropertyNames()[0]);
                    schedule.setActive(true);
                    schedule.setType("SchedulePropertyAction");//设置类型
                    schedule.setBaseType("integer");//设置基本类型，属性是什么，该值就是什么
                    schedule.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                    schedule.setValue("" + mIRDeviceSchIndex);
                    actions.add(schedule);

                } else {
                    // Ordinary devices get one boolean on/off action, plus a brightness action for
                    // lamps only, so at most two actions are built.
                    AylaScheduleAction schedule = new AylaScheduleAction();
                    schedule.setName(_deviceModel.getSchedulablePropertyNames()[0]);
                    schedule.setActive(true);
                    schedule.setType("SchedulePropertyAction");//设置类型
                    schedule.setBaseType("boolean");//设置基本类型，属性是什么，该值就是什么
                    schedule.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                    if (isActionON) {
                        schedule.setValue("1");
                    } else {
                        schedule.setValue("0");
                    }
                    actions.add(schedule);

                    //非调光灯不保存亮色值
                    if (OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel()) == OEMInfo.HHDeviceType.FloorLamp ||
                            OEMInfo.deviceTypeFromOEMMode(_deviceModel.getDevice().getOemModel()) == OEMInfo.HHDeviceType.Lamp) {
                        // The brightness action is always created for lamps, but it is active only
                        // when the action is on, so an off schedule keeps the value without
                        // applying it.
                        AylaScheduleAction schedule2 = new AylaScheduleAction();
                        schedule2.setName("brightness");
                        if (isActionON) {
                            schedule2.setActive(true);//给定活动
                        } else {
                            schedule2.setActive(false);//给定活动
                        }
                        schedule2.setType("SchedulePropertyAction");//设置类型
                        schedule2.setBaseType("integer");//设置基本类型，属性是什么，该值就是什么
                        schedule2.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                        schedule2.setValue("" + mBrightnessValue);
                        actions.add(schedule2);
                    }
                }
                // Starts creating the built actions on the server one after another.
                startAddAction();
            }
        }

    }

    /**
     * Actions built by saveScheduleToServer(String) and waiting to be created on the server.
     */
    List<AylaScheduleAction> actions = new ArrayList<>();
    /**
     * Server copies of the created actions, indexed like actions.
     */
    AylaScheduleAction[] aylaScheduleActions;

    /**
     * The result array has two slots, which matches the largest number of actions built above.
     */
    private void startAddAction() {
        currObtainIndex = -1;
        // Resetting the index to -1 makes the first obtainNextScheduleAction call return element
        // 0.
        aylaScheduleActions = new AylaScheduleAction[2];
        obtainNextScheduleActions();
    }

    private int currObtainIndex = -1;
    private AylaScheduleAction currObtainSchedule = null;

    /**
     * Each completed create calls this again, so the actions are created strictly one at a time in
     * list order. When the list is used up, the results replace the schedule's actions and the
     * schedule is saved.
     */
    private void obtainNextScheduleActions() {
        currObtainSchedule = obtainNextScheduleAction();
        if (currObtainSchedule == null) {
            mScheduleInfo.setScheduleActions(aylaScheduleActions);
            saveScheduleALL();
        } else {
            obtainActionsInfo(currObtainSchedule);
        }
    }

    /**
     * Advances the shared index and returns null past the end of the list. For two actions the
     * index goes 0, 1, 2, and 2 ends the chain.
     */
    private AylaScheduleAction obtainNextScheduleAction() {
        currObtainIndex++;
        if (currObtainIndex >= actions.size()) {
            return null;
        }
        AylaScheduleAction currSchedule = actions.get(currObtainIndex);
        return currSchedule;
    }

    /**
     * The returned action is stored at the current index before the next create starts, so the
     * results keep the list's order.
     */
    private void obtainActionsInfo(AylaScheduleAction scheduleAction) {

        mScheduleInfo.getSchedule().createAction(scheduleAction, new Response.Listener<AylaScheduleAction>() {
            @Override
            public void onResponse(AylaScheduleAction data) {
                aylaScheduleActions[currObtainIndex] = data;
                obtainNextScheduleActions();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // On failure the chain stops: the dialog closes, the error is shown, and any
                // remaining actions are not created.
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the schedule active and updates it on the device. An edit then pushes the changed
     * actions; a new schedule already has its actions created.
     */
    private void saveScheduleALL() {
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(error, getString(R.string.unknown_error)),
                        Toast.LENGTH_LONG).show();
            }
        };
        mScheduleInfo.setActive(true);//给定活动
        _device.updateSchedule(mScheduleInfo.getSchedule(), new Response.Listener<AylaSchedule>() {
            @Override
            public void onResponse(AylaSchedule aylaSchedule) {
                // Only edits send the action values afterwards, because a new schedule's actions
                // were already created by obtainActionsInfo.
                if (isEdit) {
                    AylaScheduleAction[] actions = mScheduleInfo.getScheduleActions();
                    int priority = actions.length;
                    aylaSchedule.updateActions(
                            actions,
                            new Response.Listener<AylaScheduleAction[]>() {
                                @Override
                                public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                                    HHMainActivity.getInstance().dismissWaitDialog();
                                    Toast.makeText(getActivity(), R.string.schedule_MSG_updated, Toast.LENGTH_SHORT).show();
                                    HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
                                }
                            }, errorListener);
                } else {
                    // After an add, the screen closes as soon as the schedule update succeeds.
                    HHMainActivity.getInstance().dismissWaitDialog();
                    HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
                }
            }
        }, errorListener);
    }

    /**
     * Called by the sub-device dialog; the stored name fields are not applied, so the cached AC
     * state is shown unchanged.
     */
    @Override
    public void chooseIRDevice(String _irDeviceId) {
        showChooseIRDeviceInfo(_irDeviceId, false);
    }

    /**
     * Loads the cached AC state and sub-device for the id. When isSet is true, the stored seventh
     * name field first overrides the mode index, and the temperature and fan speed unless they
     * decode as -1.
     */
    private void showChooseIRDeviceInfo(String _irDeviceId, boolean isSet) {
        _acStateBean = IrDeviceManager.sharedInstance().acStateForIrDeviceId(_irDeviceId);
        if (isSet) {
            if (_acStateBean != null) {
                int[] currInfo = IrSubDeviceCommonInfo.acceptCurDeviceACInfo(mSchNames[6]);
                _acStateBean.setCurIndex(currInfo[0]);
                if (currInfo[1] != -1) {
                    _acStateBean.getCurMode().setCurTmp(currInfo[1]);
                }
                if (currInfo[2] != -1) {
                    _acStateBean.getCurMode().setCurWindSpeed(currInfo[2]);
                }
            }
        }
        // The sub-device must be cached for this device's serial, because chooseIRDeviceHandler
        // reads it without a null check.
        _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_device.getDsn(), _irDeviceId);
        chooseIRDeviceHandler();
    }

    /**
     * Swaps the select button for the sub-device row and, for AC sub-devices, copies the mode,
     * temperature and fan from the AC state into the pickers.
     */
    private void chooseIRDeviceHandler() {
        as_irSubDeviceRl.setVisibility(View.VISIBLE);
        as_rSelectDeviceBtn.setVisibility(View.GONE);
        // An empty name is replaced with "" so the row never shows a stale value.
        as_irSubDeviceTv.setText(_irDevice.getSubdevice_name());

        if (TextUtils.isEmpty(_irDevice.getSubdevice_name())) {
            as_irSubDeviceTv.setText("");
        } else {
            as_irSubDeviceTv.setText(_irDevice.getSubdevice_name());
        }
        int resId = IrSubDeviceCommonInfo.imageByDeviceID(_irDevice);
        as_irSubDeviceIv.setImageResource(resId);

        if (_irDevice.getSubdevice_typeID() == 5) {
            irControlView();
            // The AC state must be loaded, which the type 5 load path ensures through refreshState
            // before reaching here.
            KookongAcState.Mode mode = _acStateBean.getCurMode();
            mCurMode = _acStateBean.getCurIndex();
            chooseIRDevcieMode(mCurMode);
            mCurTemp = mode.getCurTmp();
            mCurS = mode.getCurWindSpeed();
            irControlShowValue();

        } else if (_irDevice.getSubdevice_typeID() == 10) {//10 型号没有模式,温度,速度
            // Type 10 sub-devices have no mode, temperature or fan settings, so the panel stays
            // hidden.
            hh_layout_schiritem.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one pulse string to the hub slot mIRDeviceSchIndex. An empty pulse sends nothing and
     * leaves the wait dialog open.
     */
    private void sendPulse(String pulse) {
        if (!TextUtils.isEmpty(pulse)) {
            IrControllerDevice.sendPulseToHubSchedule(mIRDeviceSchIndex, _deviceModel, pulse,
                    new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError err) {
                            super.setDatapointComplete(aylaDatapoint, err);
                            // A send error shows a failure message only while the fragment is
                            // still attached. Any other outcome goes on to save the schedule.
                            if (err != null && getActivity() != null) {
                                HHMainActivity.getInstance().dismissWaitDialog();
                                Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                saveScheduleToServer("");
                            }
                        }
                    });
        }
    }

    //发送红外
    private void sendIR(String... fkeys) {
        // Does nothing for no keys. Keys with no cached pulse are skipped, and if none resolve,
        // nothing is sent.
        if (fkeys == null || fkeys.length <= 0) {
            return;
        }
        List<String> pulses = new ArrayList<>();
        for (String fkey : fkeys) {
            String pulse = getPulse(fkey);
            if (!TextUtils.isEmpty(pulse)) {
                pulses.add(pulse);
            }
        }
        if (pulses.isEmpty()) {
            return;
        }
        // All resolved pulses go to the hub slot in one call, and the schedule is saved only once
        // that completes without error.
        IrControllerDevice.sendPulseListToHubSchedule(mIRDeviceSchIndex, _deviceModel, pulses,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError err) {
                        super.setDatapointComplete(aylaDatapoint, err);
                        if (err != null && getActivity() != null) {
                            HHMainActivity.getInstance().dismissWaitDialog();
                            Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            saveScheduleToServer("");
                        }
                    }
                });
    }


    /**
     * Looks up the pulse for a key name in the cached IR data of the chosen sub-device. It returns
     * null when the data is not cached or no key matches.
     */
    private String getPulse(String fkey) {
        IrDataBean bean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
        if (bean != null) {
            for (IrDataBean.Key key : bean.getKeys()) {
                if (key.getFkey().equals(fkey)) {
                    return key.getPulse();
                }
            }
        }
        return null;
    }

    /**
     * The preselected row is the current mode's index, found by matching the label. Tapping a row
     * only logs it; the choice is applied when OK is pressed.
     */
    private void selectModeHandler() {
        String currentModeName = modes[mCurMode];
        int currentModeIndex = -1;
        if (currentModeName != null) {
            for (int i = 0; i < modes.length; i++) {
                if (modes[i].equals(currentModeName)) {
                    currentModeIndex = i;
                    break;
                }
            }
        }
        // Bring up a single selection list dialog containing all of the device modes
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.ir_text_selectMode)
                .setSingleChoiceItems(modes, currentModeIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(LOG_TAG, "Item selected: " + modes[item]);
                    }
                })
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The checked row is read when OK is pressed; -1 means nothing was checked
                        // and the mode is left unchanged.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition > -1) {
                            Log.d(LOG_TAG, "Selected item: " + modes[selectedPosition]);
                            setDeviceMode(selectedPosition);
                        } else {
                            Log.d(LOG_TAG, "No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    /**
     * Infrared controllers also write the mode into the AC state so the saved key reflects it, and
     * update which rows auto mode hides.
     */
    private void setDeviceMode(int index) {
        mCurMode = index;
        String currentModeName = modes[mCurMode];
        si_modeContenTtv.setText(currentModeName);
        if (mDeviceType == HHDeviceType.IrController) {
            _acStateBean.setCurIndex(index);
            chooseIRDevcieMode(index);
        }
    }

    /**
     * Returns the position of the label in temps, or -1 when there is no match. For example "26"
     * gives 10 and "31" gives -1.
     */
    private int getTempIndex(String currenTemp) {
        int currentTempIndex = -1;
        if (currenTemp != null) {
            for (int i = 0; i < temps.length; i++) {
                if (temps[i].equals(currenTemp)) {
                    currentTempIndex = i;
                    break;
                }
            }
        }
        return currentTempIndex;
    }

    private void selectTempHandler() {
        //温度
        String currentTemp = "" + mCurTemp;
        // Preselects the row for the current temperature, or none if it is outside 16 to 30.
        int currentTempIndex = getTempIndex(currentTemp);
        // Bring up a single selection list dialog containing all of the temperatures
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.ir_text_selectTemperature)
                .setSingleChoiceItems(temps, currentTempIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(LOG_TAG, "Item selected: " + temps[item]);
                    }
                })
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition > -1) {
                            Log.d(LOG_TAG, "Selected item: " + temps[selectedPosition]);
                            setDeviceTemp(temps[selectedPosition]);
                        } else {
                            Log.d(LOG_TAG, "No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    /**
     * The label is looked up again and parsed back to an integer, so mCurTemp always holds one of
     * the listed degrees.
     */
    private void setDeviceTemp(String temp) {
        int tempIndex = getTempIndex(temp);
        temp = temps[tempIndex];
        mCurTemp = Integer.parseInt(temp);
        si_tempContenTtv.setText(temp);

        if (mDeviceType == HHDeviceType.IrController) {
            _acStateBean.getCurMode().setCurTmp(mCurTemp);
        }
    }

    private void selectSHandler() {
        //速度
        String currentSpeed = fans[mCurS];
        // Preselects the current fan speed by matching its label, in the same way as the mode
        // picker.
        int speedIndex = -1;
        if (currentSpeed != null) {
            for (int i = 0; i < fans.length; i++) {
                if (fans[i].equals(currentSpeed)) {
                    speedIndex = i;
                    break;
                }
            }
        }
        // Bring up a single selection list dialog containing all of the fan speeds
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.ir_text_selectWindSpeed)
                .setSingleChoiceItems(fans, speedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(LOG_TAG, "Item selected: " + fans[item]);
                    }
                })
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition > -1) {
                            Log.d(LOG_TAG, "Selected item: " + fans[selectedPosition]);
                            setDeviceFan(selectedPosition);
                        } else {
                            Log.d(LOG_TAG, "No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    /**
     * Stores the chosen fan index, and for infrared controllers writes it into the AC state whose
     * key is sent on save.
     */
    private void setDeviceFan(int fan) {
        mCurS = fan;
        String strFan = fans[mCurS];
        si_sContenTtv.setText(strFan);

        if (mDeviceType == HHDeviceType.IrController) {
            _acStateBean.getCurMode().setCurWindSpeed(mCurS);
        }
    }

}
