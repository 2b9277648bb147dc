/*
 * Shows the remote-control screen for one IR light sub-device, with a grid of generic keys and
 * five fixed buttons, each sending its stored pulse string to the hub. Custom buttons and key data
 * are read from IrDeviceManager's cache. When either is missing it is fetched through HHApiClient,
 * merged into that cache and then shown. initAllState recomputes which fixed buttons are
 * activated, first from what is already cached and again after each fetch succeeds. Some fids,
 * among them 1, 2202 and 2207 that fixed buttons send, are filtered out of the grid through
 * EXCLUDE_FID_ARR.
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

public class HHLightControllerFragment extends HHIrBaseFragment implements View.OnClickListener {
    // Fids left out of the generic key list
    private static final int[] EXCLUDE_FID_ARR = new int[]{
            288, 297,
            5907, 5912,
            379,
            1,
            2202, 2207};
    /**
     * View references are set in onCreateView and stay null before it runs.
     */
    private View btnPower;

    private View btnPowerOn;
    private View btnPowerOff;
    private View btnTemperatureUp;
    private View btnTemperatureDown;

    /**
     * Grid layout with four columns, built in onCreateView.
     */
    protected RecyclerView.LayoutManager _layoutManager;
    private ButtonListAdapter _adapter;
    private RecyclerView recyclerView;

    /**
     * Only the device DSN and the sub-device id go into the arguments, under "DeviceDSN" and
     * "arg_ir_device_id". The _irDevice, _irDeviceId and _deviceModel fields used below are not
     * declared here and come from the superclass.
     */
    public static Fragment newInstance(ViewModel device, IrDeviceBean irDevice) {
        Fragment f = new HHLightControllerFragment();
        Bundle b = new Bundle();
        b.putString("DeviceDSN", device.getDevice().getDsn());
        b.putString("arg_ir_device_id", irDevice.getSubdevice_id());
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is the sub-device name, set again on every resume.
        updateActionBarInfo(HHMainActivity.getInstance(), _irDevice.getSubdevice_name());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null result means no buttons are cached for this device, so the screen shows a wait
        // dialog and fetches them. An empty list counts as cached and skips the fetch. On success
        // the buttons are merged into the cache before the button states are refreshed. On failure
        // the message is toasted and the dialog is closed.
        List<CustomButtonBean> buttons = IrDeviceManager.sharedInstance().buttonsForIrDeviceId(_irDeviceId);
        if (buttons == null) {
            HHMainActivity.getInstance().showWaitDialog(null, null);
            HHApiClient.getInstance().getCustomKeys(_irDeviceId).subscribe(new Consumer<List<CustomButtonBean>>() {
                        @Override
                        public void accept(List<CustomButtonBean> buttons) throws Exception {
                            IrDeviceManager.sharedInstance().mergeButtons(_irDeviceId, buttons);
                            dismissWaitDialog();
                            initAllState();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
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
        View rootView = inflater.inflate(R.layout.hh_fragment_light_controller, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        int spanCount = 4;
        _layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(_layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        _adapter = new ButtonListAdapter();
        _adapter.setOnItemClickListener(new OnItemClickListener<IrDataBean.Key>() {
            @Override
            public void onItemClick(IrDataBean.Key item, int position) {
                sendPulse(item.getPulse());
            }
        });
        recyclerView.setAdapter(_adapter);


        btnPower = rootView.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        btnPowerOff = rootView.findViewById(R.id.btn_power_off);
        btnPowerOff.setOnClickListener(this);
        btnPowerOn = rootView.findViewById(R.id.btn_power_on);
        btnPowerOn.setOnClickListener(this);
        btnTemperatureUp = rootView.findViewById(R.id.btn_temperature_up);
        btnTemperatureUp.setOnClickListener(this);
        btnTemperatureDown = rootView.findViewById(R.id.btn_temperature_down);
        btnTemperatureDown.setOnClickListener(this);
        // The key grid is filled only when the device has a positive irdata id; otherwise it stays
        // empty. Cached key data is used directly, and otherwise it is fetched, merged into the
        // cache and then shown.
        if (_irDevice.getIrdata_id() > 0) {
            IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
            if (irDataBean == null) {
                HHMainActivity.getInstance().showWaitDialog(null, null);
                HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id())
                        .subscribe(
                                new Consumer<IrDataBean>() {
                                    @Override
                                    public void accept(IrDataBean irDataBean) throws Exception {
                                        dismissWaitDialog();
                                        IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                                        _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), EXCLUDE_FID_ARR));
                                        initAllState();
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        dismissWaitDialog();
                                        throwable.printStackTrace();
                                        // After a failed fetch the fragment leaves the screen by
                                        // popping the back stack. The isAdded check stops
                                        // getFragmentManager and getContext from being used once
                                        // the fragment is detached.
                                        if (!isAdded()) return;
                                        getFragmentManager().popBackStack();
                                        Toast.makeText(getContext(),
                                                throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
            } else {
                _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), EXCLUDE_FID_ARR));
            }

        }

        // Runs right away with whatever is cached. The fetch callbacks above call it again when
        // their data arrives.
        initAllState();
        return rootView;
    }

    /**
     * Opens the study screen for the same hub and sub-device after the superclass step.
     */
    @Override
    protected void toStudy() {
        super.toStudy();
        Fragment fragment = HHLightStudyFragment.newInstance(_deviceModel, _irDevice);
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    /**
     * Each fixed button looks up its pulse in _irDevice: btn_power uses fid 1, the two temperature
     * buttons use 2202 and 2207, and on/off search IrUtils's fid arrays. A button with no pulse
     * sends nothing, because sendPulse ignores empty strings.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_power:
                sendPulse(IrUtils.getPulse(_irDevice, 1));
                break;
            case R.id.btn_power_on:
                sendPulse(IrUtils.getPulse(_irDevice, IrUtils.POWER_ON_FID_ARR));
                break;
            case R.id.btn_power_off:
                sendPulse(IrUtils.getPulse(_irDevice, IrUtils.POWER_OFF_FID_ARR));
                break;
            case R.id.btn_temperature_up:
                sendPulse(IrUtils.getPulse(_irDevice, 2202));
                break;
            case R.id.btn_temperature_down:
                sendPulse(IrUtils.getPulse(_irDevice, 2207));
                break;
        }
    }

    /**
     * A null or empty pulse is ignored with no message. Otherwise progress is shown until the
     * hub's datapoint callback returns. dismissProgress runs on both success and error. The
     * failure toast appears only while an activity is still attached.
     */
    private void sendPulse(String pulse) {
        if (!TextUtils.isEmpty(pulse)) {
            showProgress();
            IrControllerDevice.sendPulseToHub(_deviceModel, pulse,
                    /*listener*/new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint newDatapoint, AylaError error) {
                            super.setDatapointComplete(newDatapoint, error);
                            if (error != null && getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                            }
                            dismissProgress();
                        }
                    });
        }
    }


    /**
     * The activated state marks the buttons that have a pulse. Each call recomputes every state
     * from _irDevice, so repeated calls just overwrite the previous result.
     */
    private void initAllState() {
        setButtonState(btnPower, 1);
        setButtonState(btnPowerOn, IrUtils.POWER_ON_FID_ARR);
        setButtonState(btnPowerOff, IrUtils.POWER_OFF_FID_ARR);
        setButtonState(btnTemperatureUp, 2202);
        setButtonState(btnTemperatureDown, 2207);

    }

    /**
     * Activated exactly when the fid has a non-empty pulse, e.g. fid 1 with no stored pulse leaves
     * btnPower deactivated.
     */
    private void setButtonState(View btn, int fid) {
        String pulse = IrUtils.getPulse(_irDevice, fid);
        btn.setActivated(!TextUtils.isEmpty(pulse));
    }

    /**
     * Scans the fids in order and stops at the first one with a non-empty pulse. For example, if
     * the first fid has none but the second does, the button is activated. An empty array leaves
     * pulse null, so the button is deactivated.
     */
    private void setButtonState(View btn, int[] fidArr) {
        String pulse = null;
        for (int fid : fidArr) {
            pulse = IrUtils.getPulse(_irDevice, fid);
            if (!TextUtils.isEmpty(pulse)) {
                break;
            }
        }
        btn.setActivated(!TextUtils.isEmpty(pulse));
    }
}
