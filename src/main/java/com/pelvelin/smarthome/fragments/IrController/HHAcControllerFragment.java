/*
 * Shows a remote-control screen for an air conditioner driven through an IR hub, and turns button
 * taps into infrared pulse sends. On creation it loads the device's IR key table into the shared
 * IrDeviceManager cache if it is missing, shows any cached AC state, and starts a poll that
 * refreshes that state from the server every minute. Each tap edits the in-memory AcStateBean
 * first, writes it back to the cache and redraws the panel. sendIR then looks up the pulse for the
 * state's key, pushes it to the hub, and uploads the new state once the hub replies.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.bean.KookongAcState;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.utilview.GifView;
import com.sunvalley.sunhome.R;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the AC state shared by the poller, the click handler and the send callback. All RxJava
 * subscriptions are gathered in compositeDisposable so the view's lifecycle can stop them.
 */
public class HHAcControllerFragment extends HHIrBaseFragment implements View.OnClickListener {
    private AcStateBean acStateBean;
    private View btnPower;
    private View btnFanLevel;
    private View btnTemperatureUp;
    private View btnTemperatureDown;
    private View btnMode;
    private TextView tvTemperature;
    private TextView tvMode;
    private TextView tvFanLevel;
    private TextView tvPowerState;
    private GifView bgAcDynamic;
    private ImageView bgAcState;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Only two strings go into the arguments: the hub's DSN and the IR sub-device id. Their keys
     * must match the ones used when the fragment is rebuilt, or the device cannot be resolved.
     */
    public static Fragment newInstance(ViewModel model, IrDeviceBean irDeviceBean) {
        HHAcControllerFragment fragment = new HHAcControllerFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", model.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the IR sub-device's name as the action bar title each time the fragment returns to
        // the foreground.
        updateActionBarInfo(HHMainActivity.getInstance(), _irDevice.getSubdevice_name());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hh_fragment_ac_controller, container, false);
        btnPower = rootView.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);

        btnFanLevel = rootView.findViewById(R.id.btn_fan_level);
        btnFanLevel.setOnClickListener(this);

        btnTemperatureUp = rootView.findViewById(R.id.btn_temperature_up);
        btnTemperatureUp.setOnClickListener(this);

        btnTemperatureDown = rootView.findViewById(R.id.btn_temperature_down);
        btnTemperatureDown.setOnClickListener(this);

        btnMode = rootView.findViewById(R.id.btn_mode);
        btnMode.setOnClickListener(this);

        tvTemperature = (TextView) rootView.findViewById(R.id.tv_temperature);
        tvMode = (TextView) rootView.findViewById(R.id.tv_mode);
        tvFanLevel = (TextView) rootView.findViewById(R.id.tv_fan_level);
        tvPowerState = (TextView) rootView.findViewById(R.id.tv_power_state);
        bgAcState = (ImageView) rootView.findViewById(R.id.bg_ac_state);

        bgAcDynamic = (GifView) rootView.findViewById(R.id.bg_ac_dynamic);
        bgAcDynamic.setMovieResource(R.mipmap.bg_ac_dynamic);

        // An irdata id of zero or below means there is no key table, so no fetch is tried and
        // getPulse later finds nothing to send.
        if (_irDevice.getIrdata_id() > 0) {
            IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
            if (irDataBean == null) {
                HHMainActivity.getInstance().showWaitDialog(null, null);
                // The fetched table only goes into the cache and nothing is redrawn. getPulse
                // reads the cache at send time, so buttons start working as soon as the merge is
                // done.
                HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id()).subscribe(new Consumer<IrDataBean>() {
                    @Override
                    public void accept(IrDataBean irDataBean) throws Exception {
                        dismissWaitDialog();
                        IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissWaitDialog();
                        throwable.printStackTrace();
                        if (getContext() != null) Toast.makeText(getContext(), "getIrData err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Shows the last known state at once, before the first poll answers. If nothing is cached,
        // the panel keeps its layout defaults and taps are ignored until a poll fills acStateBean.
        acStateBean = IrDeviceManager.sharedInstance().acStateForIrDeviceId(_irDeviceId);
        if (acStateBean != null) updateStatusPanel();

        // An initial delay of 0 fires the first poll right away, then once a minute. Each tick
        // opens its own request, and that request is added to the same composite so it is
        // cancelled with the timer.
        Disposable d = Flowable.interval(0, 1, TimeUnit.MINUTES).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Disposable getAcStateDisp = HHApiClient.getInstance().getAcState(_irDevice).subscribe(new Consumer<List<AcStateBean>>() {
                    @Override
                    public void accept(List<AcStateBean> acStateBeanList) throws Exception {
                        // An empty reply leaves the current state untouched. Otherwise only the
                        // first entry is used, and it replaces both the field and the cached copy.
                        if (acStateBeanList.isEmpty()) return;
                        acStateBean = acStateBeanList.get(0);
                        IrDeviceManager.sharedInstance().updateAcState(_irDeviceId, acStateBean);
                        updateStatusPanel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(getContext(), "get ac state err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                compositeDisposable.add(getAcStateDisp);
            }
        });
        compositeDisposable.add(d);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() cancels the poller and any pending requests but keeps the container usable. A
        // view created again after this can add a new poller.
        compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose() is final: anything added to the container after this is cancelled at once.
        compositeDisposable.dispose();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This screen drives the AC from a downloaded key table, so the learning action is taken
        // out of the shared menu.
        menu.removeItem(R.id.action_study);
    }

    private void updateStatusPanel() {
        // A power state of 0 means on here, and a null state is shown as off. The matching buttons
        // are activated only while the AC is on.
        boolean powerOn = acStateBean != null && acStateBean.getCurPowerState() == 0;
        btnFanLevel.setActivated(powerOn);
        btnTemperatureUp.setActivated(powerOn);
        btnTemperatureDown.setActivated(powerOn);
        btnMode.setActivated(powerOn);


        // The static picture and the animated one swap places, so exactly one of them shows at a
        // time.
        bgAcState.setVisibility(powerOn ? View.INVISIBLE : View.VISIBLE);
        bgAcDynamic.setVisibility(powerOn ? View.VISIBLE : View.INVISIBLE);
        if (powerOn) {
            KookongAcState.Mode curMode = acStateBean.getCurMode();
            tvPowerState.setVisibility(View.INVISIBLE);
            tvTemperature.setVisibility(View.VISIBLE);
            // Modes that lack temperature control show "--" instead of a number.
            if (curMode.isTempCanControl()) {
                tvTemperature.setText(String.valueOf(curMode.getCurTmp()));
            } else {
                tvTemperature.setText("--");
            }
            if (curMode.isWindSpeedCanControl()) {
                tvFanLevel.setVisibility(View.VISIBLE);
                // Any speed first gets the label text plus its number. Speeds 0 to 3 are then
                // overwritten by the switch below, so speed 2 reads as "medium" and speed 5 stays
                // as the label plus 5. When the mode has no wind control, the fan text keeps
                // whatever visibility and text it had before.
                if (curMode.getCurWindSpeed() == 0) {
                    tvFanLevel.setText(R.string.ir_TEXT_fan_level_auto);
                } else {
                    tvFanLevel.setText(getString(R.string.ir_BTN_fan_level) + curMode.getCurWindSpeed());
                }
                switch (curMode.getCurWindSpeed()) {
                    case 0:
                        tvFanLevel.setText(R.string.ir_TEXT_fan_level_auto);
                        break;
                    case 1:
                        tvFanLevel.setText(R.string.ir_TEXT_level_low);
                        break;
                    case 2:
                        tvFanLevel.setText(R.string.ir_TEXT_level_medium);
                        break;
                    case 3:
                        tvFanLevel.setText(R.string.ir_TEXT_level_high);
                        break;
                }
            }
            tvMode.setVisibility(View.VISIBLE);
            // The mode text is chosen by curIndex from 0 to 4. Any other index leaves the previous
            // text in place.
            switch (acStateBean.getCurIndex()) {
                case 0:
                    tvMode.setText(R.string.ir_ac_mode_cold);
                    break;
                case 1:
                    tvMode.setText(R.string.ir_ac_mode_warm);
                    break;
                case 2:
                    tvMode.setText(R.string.ir_ac_mode_auto);
                    break;
                case 3:
                    tvMode.setText(R.string.ir_ac_mode_fan);
                    break;
                case 4:
                    tvMode.setText(R.string.ir_ac_mode_dry);
                    break;
            }
        } else {
            tvPowerState.setVisibility(View.VISIBLE);
            tvTemperature.setVisibility(View.INVISIBLE);
            tvMode.setVisibility(View.INVISIBLE);
            tvFanLevel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Until a state has come from the cache or a poll, every button does nothing.
        if (acStateBean == null) return;
        KookongAcState.Mode curMode = acStateBean.getCurMode();
        switch (v.getId()) {
            case R.id.btn_power:
                // Turning off always sends the fixed "power_off" key. Turning on sends the state's
                // own key, which is expected to carry the whole current setting.
                if (acStateBean.getCurPowerState() == 0) {
                    acStateBean.setCurPowerState(1);
                    sendIR("power_off");
                } else {
                    acStateBean.setCurPowerState(0);
                    sendIR(acStateBean.getKey());
                }
                break;
            default:
                // When the AC is off, every button except power only shows a toast and leaves the
                // state unchanged.
                if (acStateBean.getCurPowerState() != 0) {
                    Toast.makeText(getContext(), R.string.ir_ac_already_shut_down, Toast.LENGTH_SHORT).show();
                    break;
                }
                switch (v.getId()) {
                    case R.id.btn_fan_level:
                        //调整风速
                        if (curMode.isWindSpeedCanControl()) {
                            List<Integer> windSpeedList = new ArrayList<>();
                            for (int i : curMode.getWindSpeedList()) {
                                windSpeedList.add(i);
                            }
                            // Steps round the mode's speed list. With speeds [0,1,2,3] and current
                            // speed 3, the index becomes 4, which wraps to 0. If the current speed
                            // is not in the list, indexOf gives -1, which becomes 0, so the first
                            // speed is chosen.
                            int index = windSpeedList.indexOf(curMode.getCurWindSpeed());
                            index++;
                            if (index >= windSpeedList.size()) index = 0;
                            curMode.setCurWindSpeed(windSpeedList.get(index));
                            sendIR(acStateBean.getKey());
                        } else {
                            Toast.makeText(getContext(), R.string.ir_ac_nonsupport_wind_regulation, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_temperature_up:
                        //调整温度
                        if (curMode.isTempCanControl()) {
                            int curTmp = curMode.getCurTmp();
                            // The temperature stops at getHighTmp, but the key is still sent.
                            // Pressing up at the upper limit therefore sends the same setting
                            // again.
                            if (curTmp < curMode.getHighTmp()) {
                                curMode.setCurTmp(curTmp + 1);
                            }
                            sendIR(acStateBean.getKey());
                        } else {
                            Toast.makeText(getContext(), R.string.ir_ac_nonsupport_temperature_regulation, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_temperature_down:
                        if (curMode.isTempCanControl()) {
                            int curTmp = curMode.getCurTmp();
                            // Mirrors the up button: it stops at getLowTmp and still sends the
                            // unchanged key.
                            if (curTmp > curMode.getLowTmp()) {
                                curMode.setCurTmp(curTmp - 1);
                            }
                            sendIR(acStateBean.getKey());
                        } else {
                            Toast.makeText(getContext(), R.string.ir_ac_nonsupport_temperature_regulation, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_mode:
                        // The mode after the current index is looked up, and its model type
                        // becomes the new index. The next redraw then names the mode from that
                        // value.
                        KookongAcState.Mode nextMode = acStateBean.getNextMode(acStateBean.getCurIndex());
                        acStateBean.setCurIndex(nextMode.getModelType());
                        sendIR(acStateBean.getKey());
                        break;
                }
                break;
        }
        // The cache and the panel take the new state before the hub has confirmed anything. A
        // failed send only shows a toast and does not roll the state back.
        if (acStateBean != null) {
            IrDeviceManager.sharedInstance().updateAcState(_irDeviceId, acStateBean);
        }
        updateStatusPanel();
    }

    //发送红外指令
    private void sendIR(String... fkeys) {
        // Takes several keys, but callers here pass one. Keys with no stored pulse are skipped,
        // and if none remain nothing is sent, no progress is shown and no state is uploaded.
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

        showProgress();
        // The progress indicator stays up until the hub's callback runs. The callback hides it
        // whether or not an error came back.
        IrControllerDevice.sendPulseListToHub(_deviceModel, pulses, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint newValue, AylaError error) {
                super.setDatapointComplete(newValue, error);
                if (error != null && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
                if (acStateBean != null) {
                    // Uploads the state after every hub reply, even an error. The upload is
                    // fire-and-forget: its result and any failure are ignored.
                    HHApiClient.getInstance().uploadAcState(acStateBean).subscribe();
                }
            }
        });
    }

    private String getPulse(String fkey) {
        // Reads the key table from the cache each time, so a table merged after the screen opened
        // is picked up.
        IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
        if (irDataBean != null) {
            // Scans the keys in order and returns the pulse of the first matching fkey. It returns
            // null when the table is not cached or has no such key, and sendIR then drops that
            // key.
            for (IrDataBean.Key key : irDataBean.getKeys()) {
                if (key.getFkey().equals(fkey)) {
                    return key.getPulse();
                }
            }
        }
        return null;
    }
}
