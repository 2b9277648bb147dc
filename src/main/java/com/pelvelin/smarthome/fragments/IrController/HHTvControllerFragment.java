/*
 * Sends IR pulses through the hub for one sub-device. onCreate fills IrDeviceManager's caches of
 * learned keys and channels when they are missing. onCreateView binds the fixed buttons and loads
 * the IR data set into a four-column grid. Every tap resolves a fid to a pulse with
 * IrUtils.getPulse and writes it with IrControllerDevice.sendPulseToHub. initAllState marks which
 * fixed buttons have a pulse and runs again each time an async load finishes, and BUTTON_IDS and
 * BUTTON_FIDS are shared with HHTvInitStudyFragment so both screens map keys the same way.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.CustomChannelBean;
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

/**
 * Remote screen for a TV or set-top box IR sub-device. Fixed buttons (power, mute, volume,
 * channel, menu, arrows, OK, back and the digits) send pulses by fid; the grid shows the other
 * keys of the IR data set. A learned key overrides the IR-data pulse of the same fid. The menu
 * adds the custom buttons and the channel list to rename, study and delete.
 */
public class HHTvControllerFragment extends HHIrBaseFragment implements View.OnClickListener {

    /**
     * The fixed buttons and, at the same index, the fid each one sends.
     */
    static final int[] BUTTON_IDS = {
            R.id.btn_power, R.id.app_tv_mute, R.id.app_tv_volume_up, R.id.app_tv_volume_down,
            R.id.app_tv_channel_up, R.id.app_tv_channel_down, R.id.app_tv_menu, R.id.app_tv_ok,
            R.id.app_tv_back, R.id.app_tv_up, R.id.app_tv_down, R.id.app_tv_left, R.id.app_tv_right,
            R.id.app_tv_num0, R.id.app_tv_num1, R.id.app_tv_num2, R.id.app_tv_num3, R.id.app_tv_num4,
            R.id.app_tv_num5, R.id.app_tv_num6, R.id.app_tv_num7, R.id.app_tv_num8, R.id.app_tv_num9};
    /**
     * Must keep the same length and order as BUTTON_IDS: index 2 pairs app_tv_volume_up with fid
     * 111, and index 7 pairs app_tv_ok with 136. The ten digits take their fids from
     * IrUtils.getFidByNumber. Adding a key means adding to both arrays at one index, because
     * fidForButton, initAllState, the study screen and the grid filter all read them together.
     */
    static final int[] BUTTON_FIDS = {
            1, 106, 111, 116,
            121, 126, 131, 136,
            141, 146, 151, 156, 161,
            IrUtils.getFidByNumber(0), IrUtils.getFidByNumber(1), IrUtils.getFidByNumber(2),
            IrUtils.getFidByNumber(3), IrUtils.getFidByNumber(4), IrUtils.getFidByNumber(5),
            IrUtils.getFidByNumber(6), IrUtils.getFidByNumber(7), IrUtils.getFidByNumber(8),
            IrUtils.getFidByNumber(9)};

    /**
     * Index-aligned with BUTTON_IDS; the entries stay null until onCreateView binds them.
     */
    private final View[] buttons = new View[BUTTON_IDS.length];
    private ButtonListAdapter _adapter;

    /**
     * Only the hub DSN and the sub-device id go into the arguments.
     */
    public static Fragment newInstance(ViewModel deviceModel, IrDeviceBean irDeviceBean) {
        HHTvControllerFragment fragment = new HHTvControllerFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fid of a fixed button, or 0 for any other view.
     */
    static int fidForButton(int viewId) {
        // Linear search over the fixed ids. app_tv_ok at index 7 returns 136, and an unknown id
        // falls through to 0, which callers treat as no fixed button.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == viewId) {
                return BUTTON_FIDS[i];
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the sub-device's name rather than a string resource.
        updateActionBarInfo(HHMainActivity.getInstance(), _irDevice.getSubdevice_name());
    }

    /**
     * Learned keys and channels are fetched only when the manager has no list for this id yet.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a null list from the manager triggers the fetch, so a list already loaded, even an
        // empty one, is reused.
        if (IrDeviceManager.sharedInstance().buttonsForIrDeviceId(_irDeviceId) == null) {
            HHMainActivity.getInstance().showWaitDialog(null, null);
            HHApiClient.getInstance().getCustomKeys(_irDeviceId)
                    .subscribe(new Consumer<List<CustomButtonBean>>() {
                        @Override
                        public void accept(List<CustomButtonBean> customButtonBeans) throws Exception {
                            // The keys are merged into the manager before initAllState, so the
                            // fixed buttons pick up the learned pulses.
                            IrDeviceManager.sharedInstance().mergeButtons(_irDeviceId, customButtonBeans);
                            dismissWaitDialog();
                            initAllState();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the fixed buttons keep whatever state the IR data gave
                            // them.
                            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            dismissWaitDialog();
                        }
                    });
        }
        if (IrDeviceManager.sharedInstance().channelsForIrDeviceId(_irDeviceId) == null) {
            // Channels load in the background with no wait dialog. This screen does not read them
            // itself, and a failure is only printed.
            HHApiClient.getInstance().getChannels(_irDeviceId)
                    .subscribe(new Consumer<List<CustomChannelBean>>() {
                        @Override
                        public void accept(List<CustomChannelBean> channels) throws Exception {
                            IrDeviceManager.sharedInstance().mergeChannels(_irDeviceId, channels);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_tv_controller, container, false);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // Each id in BUTTON_IDS must exist in app_fragment_tv_controller, or
            // setOnClickListener fails on a null view.
            buttons[i] = view.findViewById(BUTTON_IDS[i]);
            buttons[i].setOnClickListener(this);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Four keys per row, with nested scrolling turned off so the grid does not scroll on its
        // own.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setNestedScrollingEnabled(false);
        _adapter = new ButtonListAdapter();
        _adapter.setOnItemClickListener(new OnItemClickListener<IrDataBean.Key>() {
            @Override
            public void onItemClick(IrDataBean.Key item, int position) {
                // A grid key sends the pulse that IrUtils.getPulse finds for its fid, and
                // sendPulse skips it when there is none.
                sendPulse(IrUtils.getPulse(_irDevice, item.getFid()));
            }
        });
        recyclerView.setAdapter(_adapter);

        // A sub-device without an IR data set (irdata_id 0) has only its learned keys.
        if (_irDevice.getIrdata_id() > 0) {
            // The IR data set is fetched from the server only when the manager has not cached it
            // yet.
            IrDataBean irDataBean = IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id());
            if (irDataBean == null) {
                HHMainActivity.getInstance().showWaitDialog(null, null);
                HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id())
                        .subscribe(new Consumer<IrDataBean>() {
                            @Override
                            public void accept(IrDataBean irDataBean) throws Exception {
                                dismissWaitDialog();
                                IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                                // excludeFid drops keys whose fid belongs to a fixed button, so no
                                // key appears both in the grid and among the fixed buttons.
                                _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), BUTTON_FIDS));
                                initAllState();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissWaitDialog();
                                // A detached fragment neither pops nor shows a toast; otherwise
                                // the screen is popped and the error shown.
                                if (!isAdded()) return;
                                getFragmentManager().popBackStack();
                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                _adapter.setData(IrUtils.excludeFid(irDataBean.getKeys(), BUTTON_FIDS));
            }
        }
        // Runs at once with what is cached; the async callbacks above run it again when their data
        // arrives.
        initAllState();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.app_action_custom_buttons, Menu.NONE, R.string.app_menu_custom_buttons);
        menu.add(Menu.NONE, R.id.app_action_channels, Menu.NONE, R.string.ir_TEXT_custom_channel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.app_action_custom_buttons) {
            // Both menu entries open a screen for the same hub and sub-device.
            HHMainActivity.getInstance().pushFragment(HHTvCustomButtonsFragment.newInstance(_deviceModel, _irDevice));
            return true;
        } else if (item.getItemId() == R.id.app_action_channels) {
            HHMainActivity.getInstance().pushFragment(HHTvChannelFragment.newInstance(_deviceModel, _irDevice));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Study re-learns the fixed keys of this remote.
     */
    @Override
    protected void toStudy() {
        // The base class's study handling runs first, then the TV learning screen opens for this
        // existing sub-device.
        super.toStudy();
        HHMainActivity.getInstance().pushFragment(HHTvInitStudyFragment.newInstance(_deviceModel, _irDevice));
    }

    @Override
    public void onClick(View v) {
        int fid = fidForButton(v.getId());
        // A fid of 0 means the view is not a fixed button, so the tap is ignored.
        if (fid > 0) {
            sendPulse(IrUtils.getPulse(_irDevice, fid));
        }
    }

    /**
     * An empty pulse sends nothing; otherwise progress shows until the hub write completes.
     */
    private void sendPulse(String pulse) {
        if (TextUtils.isEmpty(pulse)) {
            return;
        }
        // Progress is dismissed in the completion callback whether or not the write failed.
        showProgress();
        IrControllerDevice.sendPulseToHub(_deviceModel, pulse, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                // The callback can arrive after the fragment has left its activity, so the toast
                // needs a live activity.
                if (error != null && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
        });
    }

    /**
     * A fixed button is activated when a pulse exists for its fid.
     */
    private void initAllState() {
        // buttons[0] is null before onCreateView, and the loads started in onCreate can finish
        // before it runs; then there are no views to mark.
        if (buttons[0] == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            // For example, the power button at index 0 is activated only when a pulse exists for
            // fid 1.
            buttons[i].setActivated(!TextUtils.isEmpty(IrUtils.getPulse(_irDevice, BUTTON_FIDS[i])));
        }
    }
}
