/*
 * Lets the user step through candidate air-conditioner remote codes one at a time and test each
 * against the real unit. For the selected remote id, searchACRemote fetches IR data from the
 * Kookong SDK and loads it into a shared KKACManagerV2, which holds the AC state shown on a
 * simulated panel. Panel buttons change that state and send the resulting IR pattern to the hub,
 * so the user can see whether the AC reacts. Confirm makes sure the chosen remote's IR data is on
 * the app server, uploading it from Kookong if needed, then pushes the configuration fragment. The
 * panel buttons do nothing until one search has succeeded.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.ApiException;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.pelvelin.smarthome.utilview.GifView;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Holds the wizard's position in remoteList plus the IR data and AC state of the remote being
 * tried; onClick routes both navigation and panel buttons.
 */
public class HHOneByOneMatchFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    private View mView;

    private View btnPrev;
    private View btnNext;
    private View btnConfirm;
    private TextView tvIdentify;
    private View btnPower;
    private View btnFanLevel;
    private View btnTemperatureUp;
    private View btnTemperatureDown;
    private View btnMode;


    private TextView tvTemperature;
    private TextView tvMode;
    private TextView tvFanLevel;
    private TextView tvPowerState;
    private ImageView bgAcState;
    private GifView bgAcDynamic;

    /**
     * Index into remoteList.rids of the last remote whose data loaded. It is set only in the
     * success callback, so after a failed request prev/next still step from the last good index.
     */
    private int currentIndex = 0;

    private int deviceType;
    private BrandList.Brand brand;
    private RemoteList remoteList;

    private KKACManagerV2 mKKACManager;
    /**
     * Stays null until the first successful search; onClick uses it to ignore panel buttons before
     * then.
     */
    private IrData mIrData;

    {
        // Created once per fragment instance, before any lifecycle callback, so onPause, onResume
        // and onStop can call it even if no remote data has loaded yet.
        mKKACManager = new KKACManagerV2();
    }

    /**
     * The list order of remoteList.rids becomes the order the user steps through. Brand and remote
     * list travel as Serializable arguments so onCreate can read them back.
     */
    public static HHOneByOneMatchFragment newInstance(ViewModel viewModel, int deviceType, BrandList.Brand brand, RemoteList remoteList) {
        HHOneByOneMatchFragment fragment = new HHOneByOneMatchFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", viewModel.getDevice().getDsn());
        args.putInt("arg_ir_type", deviceType);
        args.putSerializable("arg_ir_brand", brand);
        args.putSerializable("arg_ir_remote_list", remoteList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values newInstance stored, under the same keys.
        Bundle args = getArguments();
        if (args != null) {
            deviceType = args.getInt("arg_ir_type");
            brand = (BrandList.Brand) args.getSerializable("arg_ir_brand");
            remoteList = (RemoteList) args.getSerializable("arg_ir_remote_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_match_one_by_one, container, false);
        initView(mView);
        // Loads the first candidate right away. It must run after initView because searchACRemote
        // changes btnPrev and btnNext.
        searchACRemote(0);
        return mView;
    }

    private void initView(View view) {
        btnPrev = view.findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(this);
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        tvIdentify = (TextView) view.findViewById(R.id.tv_identify);

        btnPower = view.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        btnFanLevel = view.findViewById(R.id.btn_fan_level);
        btnFanLevel.setOnClickListener(this);
        btnTemperatureUp = view.findViewById(R.id.btn_temperature_up);
        btnTemperatureUp.setOnClickListener(this);
        btnTemperatureDown = view.findViewById(R.id.btn_temperature_down);
        btnTemperatureDown.setOnClickListener(this);
        btnMode = view.findViewById(R.id.btn_mode);
        btnMode.setOnClickListener(this);

        tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
        tvMode = (TextView) view.findViewById(R.id.tv_mode);
        tvFanLevel = (TextView) view.findViewById(R.id.tv_fan_level);
        tvPowerState = (TextView) view.findViewById(R.id.tv_power_state);
        bgAcState = (ImageView) view.findViewById(R.id.bg_ac_state);
        bgAcDynamic = (GifView) view.findViewById(R.id.bg_ac_dynamic);
        // This animation is the background shown while the simulated AC is on; bgAcState is the
        // off-state image.
        bgAcDynamic.setMovieResource(R.mipmap.bg_ac_dynamic);
    }

    private void searchACRemote(final int index) {
        // Out-of-range requests are ignored. Pressing prev at index 0 asks for -1, and with 5 rids
        // pressing next at 4 asks for 5; both return here without a request. With an empty list,
        // size minus one is -1, so every index is rejected.
        if (index < 0 || index > (remoteList.rids.size() - 1)) {
            return;
        }
        // The arrows are set for the requested index before the request finishes. With 3 rids,
        // index 0 hides prev, index 2 hides next, index 1 shows both, and a single rid hides both.
        if (index == 0) {
            btnPrev.setVisibility(View.INVISIBLE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (index == (remoteList.rids.size() - 1)) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
        final int rid = remoteList.rids.get(index);
        HHMainActivity.getInstance().showWaitDialog(null, null);
        KookongSDK.testIRDataById(String.valueOf(rid), 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList data) {
                dismissWaitDialog();
                // The index is committed only once the data has arrived, keeping currentIndex in
                // step with the data loaded in mKKACManager.
                currentIndex = index;
                // Shows the position counted from one, for example index 2 of 7 rids gives "3/7".
                tvIdentify.setText((currentIndex + 1) + "/" + remoteList.rids.size());
                List<IrData> irDatas = data.getIrDataList();
                // Only the first entry of the returned list is used.
                mIrData = irDatas.get(0);
                // Replaces the previous remote's codes in the manager with this remote's, so later
                // state changes and IR patterns belong to the new candidate.
                mKKACManager.initIRData(mIrData.rid, mIrData.exts, mIrData.keys);
                mKKACManager.setACStateV2FromString("");
                updateACDisplay();
            }

            @Override
            public void onFail(Integer errno, String errMsg) {
                dismissWaitDialog();
                KookongErrorHandler.onError(errno, errMsg);
            }
        });
    }

    /**
     * Pass-through to updatePanelDisplay; onClick calls this one after power and mode changes.
     */
    private void updateACDisplay() {
        updatePanelDisplay();
    }

    /**
     * Rebuilds every panel widget from the manager's current state. Control buttons are activated
     * only while on. While off, the static background and power text show and temperature, mode
     * and fan labels hide.
     */
    private void updatePanelDisplay() {
        // power state 0 means the AC is on
        boolean isOn = mKKACManager.getPowerState() == 0;
        btnFanLevel.setActivated(isOn);
        btnTemperatureUp.setActivated(isOn);
        btnTemperatureDown.setActivated(isOn);
        btnMode.setActivated(isOn);
        bgAcState.setVisibility(isOn ? View.INVISIBLE : View.VISIBLE);
        bgAcDynamic.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);

        if (isOn) {
            tvPowerState.setVisibility(View.INVISIBLE);
            tvTemperature.setVisibility(View.VISIBLE);
            tvMode.setVisibility(View.VISIBLE);
            int modeStringID = 0;
            // Maps the manager's mode codes 0 to 4 to cool, heat, auto, fan and dry labels.
            switch (mKKACManager.getCurModelType()) {
                case 0:
                    modeStringID = R.string.ir_ac_mode_cold;
                    break;
                case 1:
                    modeStringID = R.string.ir_ac_mode_warm;
                    break;
                case 2:
                    modeStringID = R.string.ir_ac_mode_auto;
                    break;
                case 3:
                    modeStringID = R.string.ir_ac_mode_fan;
                    break;
                case 4:
                    modeStringID = R.string.ir_ac_mode_dry;
                    break;
            }
            tvMode.setText(modeStringID);
            updateWindSpeedDisplay();
            updateTmpDisplay();
        } else {
            tvPowerState.setVisibility(View.VISIBLE);
            tvTemperature.setVisibility(View.INVISIBLE);
            tvMode.setVisibility(View.INVISIBLE);
            tvFanLevel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateWindSpeedDisplay() {
        // The fan label appears only if this remote supports wind-speed control. Codes 0 to 3 map
        // to auto, low, medium and high, and any other value leaves the text empty.
        if (mKKACManager.isWindSpeedCanControl()) {
            tvFanLevel.setVisibility(View.VISIBLE);
            String speedString = "";
            switch (mKKACManager.getCurWindSpeed()) {
                case 0:
                    speedString = getString(R.string.ir_TEXT_fan_level_auto);
                    break;
                case 1:
                    speedString = getString(R.string.ir_TEXT_level_low);
                    break;
                case 2:
                    speedString = getString(R.string.ir_TEXT_level_medium);
                    break;
                case 3:
                    speedString = getString(R.string.ir_TEXT_level_high);
                    break;
            }
            tvFanLevel.setText(speedString);
        } else {
            tvFanLevel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTmpDisplay() {
        // Made visible again here because the off branch of updatePanelDisplay hides it. Shows
        // "--" when the remote has no temperature control.
        tvTemperature.setVisibility(View.VISIBLE);
        if (mKKACManager.isTempCanControl()) {
            tvTemperature.setText("" + mKKACManager.getCurTemp());
        } else {
            tvTemperature.setText("--");
        }
    }

    @Override
    public void onClick(View v) {
        // Prev, next and confirm are handled first and return, so they work before any remote data
        // has loaded. All other ids fall through to the state guard below.
        switch (v.getId()) {
            case R.id.btn_prev:
                searchACRemote(currentIndex - 1);
                return;
            case R.id.btn_next:
                searchACRemote(currentIndex + 1);
                return;
            case R.id.btn_confirm:
                HHMainActivity.getInstance().showWaitDialog(null, null);
                // Confirm first asks the app server for stored IR data for the selected rid.
                // Success means the server already has it, so the flow goes straight to the
                // configuration screen.
                HHApiClient.getInstance().getIrData(remoteList.rids.get(currentIndex)).subscribe(new Consumer<IrDataBean>() {
                    @Override
                    public void accept(IrDataBean irDataBean) throws Exception {
                        dismissWaitDialog();
                        Fragment nextFragment = HHConfigIrDeviceFragment.newInstance(
                                _deviceModel,
                                deviceType,
                                brand,
                                remoteList.rids.get(currentIndex)
                        );
                        HHMainActivity.getInstance().pushFragment(nextFragment);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any server error, fetches stateless IR data for the rid and device
                        // type from Kookong, converts it to a bean, merges it into the local IR
                        // cache and uploads it to the server before moving on.
                        KookongSDK.getNoStateIRDataById(String.valueOf(remoteList.rids.get(currentIndex)), deviceType, new IRequestResult<IrDataList>() {
                            @Override
                            public void onSuccess(String msg, IrDataList data) {
                                IrData irData = data.getIrDataList().get(0);
                                IrDataBean irDataBean = IrUtils.irDataToBean(irData);
                                IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                                HHApiClient.getInstance().uploadIrData(irDataBean).subscribe(new Consumer<HttpResultBase>() {
                                    @Override
                                    public void accept(HttpResultBase httpResultBase) throws Exception {
                                        dismissWaitDialog();
                                        Fragment nextFragment = HHConfigIrDeviceFragment.newInstance(
                                                _deviceModel,
                                                deviceType,
                                                brand,
                                                remoteList.rids.get(currentIndex)
                                        );
                                        HHMainActivity.getInstance().pushFragment(nextFragment);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        dismissWaitDialog();
                                        // Upload error code 223 is treated like success and still
                                        // opens the configuration screen. Any other upload error
                                        // is shown as a toast and the user stays on this screen.
                                        if (((ApiException) throwable).getErrorCode() == 223) {
                                            Fragment nextFragment = HHConfigIrDeviceFragment.newInstance(
                                                    _deviceModel,
                                                    deviceType,
                                                    brand,
                                                    remoteList.rids.get(currentIndex)
                                            );
                                            HHMainActivity.getInstance().pushFragment(nextFragment);
                                        } else {
                                            throwable.printStackTrace();
                                            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(Integer errno, String errMsg) {
                                dismissWaitDialog();
                                KookongErrorHandler.onError(errno, errMsg);
                            }
                        });
                    }
                });
                return;
            default:
                break;
        }
        // Panel buttons are ignored until a search has loaded remote data into the manager.
        if (mKKACManager.stateIsEmpty() || mIrData == null) {
            return;
        }
        // Power toggles in either state. Every other control is refused with a toast while the
        // power state is 1, the off value used throughout this method.
        if (v.getId() == R.id.btn_power) {
            mKKACManager.changePowerState();
            updateACDisplay();
        } else {
            switch (v.getId()) {
                case R.id.btn_mode:
                    if (mKKACManager.getPowerState() == 1) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_unavailable_in_shutdown, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    mKKACManager.changeACModel();
                    updateACDisplay();
                    break;
                case R.id.btn_temperature_up:
                    if (mKKACManager.getPowerState() == 1) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_unavailable_in_shutdown, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    // Temperature changes are refused for remotes without temperature control, so
                    // increaseTmp and decreaseTmp only run when the panel can show a number.
                    if (!mKKACManager.isTempCanControl()) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_nonsupport_temperature_adjust,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mKKACManager.increaseTmp();
                    // Refreshes the panel directly. This has the same effect as updateACDisplay,
                    // which only forwards to it.
                    updatePanelDisplay();
                    break;
                case R.id.btn_temperature_down:
                    if (mKKACManager.getPowerState() == 1) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_unavailable_in_shutdown, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    if (!mKKACManager.isTempCanControl()) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_nonsupport_temperature_adjust,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mKKACManager.decreaseTmp();
                    updatePanelDisplay();
                    break;
                case R.id.btn_fan_level:
                    if (mKKACManager.getPowerState() == 1) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_unavailable_in_shutdown, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    // Fan changes are refused for remotes without wind-speed control, matching
                    // updateWindSpeedDisplay, which hides the label in that case.
                    if (!mKKACManager.isWindSpeedCanControl()) {
                        Toast.makeText(getContext(), R.string.ir_ac_MSG_nonsupport_fan_level, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    mKKACManager.changeWindSpeed();
                    updatePanelDisplay();
                    break;
                default:
            }
        }
        // Reached only after the manager's state changed; every refused action returns earlier.
        // The IR pattern for the new state goes to the hub so the user can check whether the real
        // AC follows.
        sendIr();
    }

    private void sendIr() {
        showProgress();
        // Progress stays shown until the hub callback arrives. The failure toast appears only if
        // the fragment is still attached to an activity, but progress is always dismissed.
        IrControllerDevice.sendPulseToHub(_deviceModel, mKKACManager.getACIRPattern(), new ViewModel
                .SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                if (error != null && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
        });
    }

    @Override
    public void onPause() {
        // Passes the pause to the manager before the fragment pauses.
        mKKACManager.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mKKACManager.onResume();
        super.onResume();
        // Sets the action-bar title on each resume, so it is restored when returning from the next
        // screen.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_rc_code_match);
    }

    @Override
    public void onStop() {
        // Saves the manager's current AC state as a string under "AC_STATE" in the Kookong data
        // store whenever the fragment stops.
        final String key = mKKACManager.getACStateV2InString();
        DataStoreUtil.i().putString("AC_STATE", key);
        super.onStop();
    }

}
