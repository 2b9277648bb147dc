/*
 * Drives a fan's infrared remote screen: five fixed buttons and a four-column grid of extra keys
 * each send a stored pulse string to the hub through IrControllerDevice.sendPulseToHub. Key data
 * and custom buttons are fetched from HHApiClient only when IrDeviceManager has no cached copy,
 * and are then merged into that shared cache. After each load, initAllState marks a fixed button
 * activated when IrUtils.getPulse finds a non-empty pulse for its FID, so the button fields must
 * already be bound in onCreateView when it runs. toStudy pushes HHFanStudyFragment for the same
 * device.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.adapters.ButtonListAdapter;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

public class HHFanControllerFragment extends HHIrBaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    private ButtonListAdapter _adapter;
    /**
     * 过滤掉的FID列表
     */
    private static final int[] EXCLUDE_FID_ARR = {1, 23, 5907, 9362, 9367, 9372};

    private View btnPower;
    private View btnTiming;
    private View btnWindSwing;

    private View btnWindMode;

    private View btnWindLevel;

    /**
     * Only the hub's DSN and the sub-device id go into the arguments, under the keys "DeviceDSN"
     * and "arg_ir_device_id"; the model and bean objects themselves are not kept.
     */
    public static Fragment newInstance(ViewModel deviceModel, IrDeviceBean irDeviceBean) {
        HHFanControllerFragment fragment = new HHFanControllerFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the IR sub-device name and is set again on every resume, so it comes back
        // after returning from a pushed screen.
        updateActionBarInfo(HHMainActivity.getInstance(), _irDevice.getSubdevice_name());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-key request runs only while the shared manager returns null for this device
        // id; a non-null list, even an empty one, skips both the wait dialog and the request.
        if (IrDeviceManager.sharedInstance().buttonsForIrDeviceId(_irDeviceId) == null) {
            HHMainActivity.getInstance().showWaitDialog(null, null);
            // 获取自定义键值
            HHApiClient.getInstance().getCustomKeys(_irDeviceId)
                    .subscribe(new Consumer<List<CustomButtonBean>>() {
                        @Override
                        public void accept(List<CustomButtonBean> customButtonBeans) throws Exception {
                            // Custom buttons are merged into the shared cache before initAllState,
                            // so the button refresh sees any pulses they add.
                            IrDeviceManager.sharedInstance().mergeButtons(_irDeviceId, customButtonBeans);
                            dismissWaitDialog();
                            initAllState();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the wait dialog is dismissed and the screen stays open,
                            // unlike the IR data failure in onCreateView, which leaves the screen.
                            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            throwable.printStackTrace();
                            dismissWaitDialog();
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_fragment_fan_controller, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        _layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(_layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        _adapter = new ButtonListAdapter();
        // A grid tap sends that key's own pulse; sendPulse ignores keys whose pulse is null or
        // empty.
        _adapter.setOnItemClickListener(new OnItemClickListener<IrDataBean.Key>() {
            @Override
            public void onItemClick(IrDataBean.Key item, int position) {
                sendPulse(item.getPulse());
            }
        });
        recyclerView.setAdapter(_adapter);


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
        // IR data is requested only when the sub-device has an irdata id above zero; with 0 or
        // less, the grid is never given data.
        if (_irDevice.getIrdata_id() > 0) {
            IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
            if (irDataBean == null) {
                HHMainActivity.getInstance().showWaitDialog(null, null);
                HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id())
                        .subscribe(new Consumer<IrDataBean>() {
                            @Override
                            public void accept(IrDataBean irDataBean) throws Exception {
                                dismissWaitDialog();
                                IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                                // Keys are filtered by EXCLUDE_FID_ARR before they reach the
                                // adapter, and initAllState runs again because the merged data may
                                // now give pulses to the fixed buttons.
                                _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), EXCLUDE_FID_ARR));
                                initAllState();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissWaitDialog();
                                throwable.printStackTrace();
                                // If the fragment is already detached, nothing more is done;
                                // otherwise the screen is popped, because it cannot work without
                                // IR data, and the error message is shown.
                                if (!isAdded()) return;
                                getFragmentManager().popBackStack();
                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), EXCLUDE_FID_ARR));
            }
        }
        // Runs at once with whatever is cached; when a request is still pending, its success
        // handler repeats this once the data arrives.
        initAllState();
        return view;
    }

    @Override
    protected void toStudy() {
        super.toStudy();
        Fragment studyFragment = HHFanStudyFragment.newInstance(_deviceModel, _irDevice);
        HHMainActivity.getInstance().pushFragment(studyFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power:
                // Each fixed button looks up its pulse by FID at tap time, so pulses merged after
                // the view was built are used without rebuilding it.
                sendPulse(IrUtils.getPulse(_irDevice, 1));
                break;
            case R.id.btn_timing:
                sendPulse(IrUtils.getPulse(_irDevice, 23));
                break;
            case R.id.btn_wind_swing:
                sendPulse(IrUtils.getPulse(_irDevice, 9362));
                break;
            case R.id.btn_wind_mode:
                sendPulse(IrUtils.getPulse(_irDevice, 9372));
                break;
            case R.id.btn_wind_level:
                sendPulse(IrUtils.getPulse(_irDevice, 9367));
                break;
        }
    }

    /**
     * A null or empty pulse does nothing: no progress indicator and no command. Otherwise the
     * progress indicator is dismissed in the callback on both success and failure, and the failure
     * toast is shown only while an activity is attached.
     */
    private void sendPulse(String pulseInfo) {
        if (!TextUtils.isEmpty(pulseInfo)) {
            showProgress();
            IrControllerDevice.sendPulseToHub(_deviceModel, pulseInfo, new ViewModel.SetDatapointListener() {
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
    }


    private void initAllState() {
        setButtonState(btnPower, 1);
        setButtonState(btnTiming, 23);
        setButtonState(btnWindSwing, 9362);
        setButtonState(btnWindLevel, 9367);
        setButtonState(btnWindMode, 9372);
    }

    private void setButtonState(View v, int fid) {
        // A button is activated exactly when a non-empty pulse exists for its FID. For example, if
        // FID 23 has no pulse, the timing button shows as inactive but stays clickable, and
        // tapping it sends nothing.
        v.setActivated(!TextUtils.isEmpty(IrUtils.getPulse(_irDevice, fid)));
    }

    /**
     * Tries the FIDs in array order and stops at the first one that has a pulse. For {9362, 9367}
     * where only 9367 has a pulse, 9362 gives empty, 9367 gives a pulse and the loop breaks, so
     * the view is activated. With an empty array, pulse stays null and the view is inactive.
     */
    private void setButtonState(View v, int[] fids) {
        String pulse = null;
        for (int fid : fids) {
            pulse = IrUtils.getPulse(_irDevice, fid);
            if (!TextUtils.isEmpty(pulse)) break;
        }
        v.setActivated(!TextUtils.isEmpty(pulse));
    }
}
