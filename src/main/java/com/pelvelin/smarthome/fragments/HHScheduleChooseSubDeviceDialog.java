/*
 * Full-screen dialog that lists the IR sub-devices of one DSN whose type is 5 or 10 and lets the
 * user pick one. It loads whatever data the picked device still needs, reports its ID through
 * ChooseIRDevice and then dismisses itself. The list comes from IrDeviceManager's cache or, when
 * that is absent or a toolbar refresh is asked for, from HHApiClient, and the unfiltered result is
 * merged back into the cache. A pick may fetch IR data or custom buttons, and type 5 devices also
 * need an AC state. _irDeviceId and _irDevice carry the choice across these asynchronous steps.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.adapters.HHScheduleSubDeviceAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HHScheduleChooseSubDeviceDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String   LOG_TAG    = "ChooseSubDeviceDialog";
    private static final String   ARG_DSN    = "dsn";
    protected static final String ARG_IR_DEVICE_ID = "arg_ir_device_id";


    private HHScheduleSubDeviceAdapter adapter;
    private           String _dsn;
    protected String                     _irDeviceId;
    protected IrDeviceBean               _irDevice;
    private           Toolbar toolbar;
    private ProgressBar                scs_pb;
    private AcStateBean        _acStateBean;
    /**
     * Set by refreshSubDevices so that exactly one refreshData call skips the cache; refreshData
     * clears it.
     */
    private boolean            _forceReload;


    public interface ChooseIRDevice {
        public void chooseIRDevice(String irDeviceId);
    }

    private ChooseIRDevice _listener;

    public static HHScheduleChooseSubDeviceDialog newInstance(String dsn) {
        HHScheduleChooseSubDeviceDialog fragment = new HHScheduleChooseSubDeviceDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DSN, dsn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature is called before the content is attached, as the window requires; the
        // attributes then stretch the dialog to fill the screen.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);

        View contentView = inflater.inflate(R.layout.hh_dialog_schedule_choose_subdevice, container, false);
        ListView list = contentView.findViewById(R.id.scs_list);
        toolbar = contentView.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.ir_text_selectDevice);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.hh_menu_refresh);

        TextView tipsTv = contentView.findViewById(R.id.scs_tipstv);
        String tips = SelectDeviceType.showCompleteTips(getString(R.string.ir_text_irSupportDevice), getContext());
        scs_pb = contentView.findViewById(R.id.scs_pb);
        scs_pb.setVisibility(View.GONE);
        tipsTv.setText(tips);


        // The DSN is read before initData because refreshData looks up and requests devices by it.
        _dsn = getArguments().getString(ARG_DSN);

        // The adapter is attached before initData, since a cached list is pushed into it
        // synchronously.
        adapter = new HHScheduleSubDeviceAdapter(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        initData();
        setListener();
        return contentView;
    }

    private void setListener() {
        // Only the refresh item acts; returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.action_refresh) {
                    refreshSubDevices();
                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        refreshData();
    }

    private void refreshData() {
        // A cached list is used when present unless a refresh was requested, so otherwise only a
        // null cache triggers a network load. An empty cached list shows an empty list without any request.
        List<IrDeviceBean> irdevices = IrDeviceManager.sharedInstance().irDevicesForDsn(_dsn);
        if (irdevices != null && !_forceReload) {
            List<IrDeviceBean> acceptDevice = acceptShowDevice(irdevices);
            adapter.setData(acceptDevice);
        } else {
            // Cleared before the request, so one refresh bypasses the cache only once, even if the
            // request fails.
            _forceReload = false;
            scs_pb.setVisibility(View.VISIBLE);
            HHApiClient.getInstance().getAllIrDevice(_dsn).subscribe(new Consumer<List<IrDeviceBean>>() {
                @Override
                public void accept(List<IrDeviceBean> irDeviceBeans) throws Exception {
                    scs_pb.setVisibility(View.GONE);
                    // The display gets the filtered list, but the cache receives the full
                    // response, so it keeps every device type.
                    List<IrDeviceBean> acceptData = acceptShowDevice(irDeviceBeans);
                    adapter.setData(acceptData);
                    IrDeviceManager.sharedInstance().mergeIrDevices(_dsn, irDeviceBeans);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure the adapter keeps whatever it showed before; only the spinner is
                    // hidden and the message shown.
                    scs_pb.setVisibility(View.GONE);
                    throwable.printStackTrace();
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a new list and leaves the input unchanged. Example: devices of types 5, 3 and 10
     * yield the first and third in their original order; an empty input yields an empty list.
     */
    private List<IrDeviceBean> acceptShowDevice(List<IrDeviceBean> irDeviceBeans) {
        List<IrDeviceBean> list = new ArrayList<>();
        for (IrDeviceBean irDeviceBean : irDeviceBeans) {
            if (irDeviceBean.getSubdevice_typeID() == 5 || irDeviceBean.getSubdevice_typeID() == 10)
                list.add(irDeviceBean);
        }
        return list;
    }

    public void refreshSubDevices() {
        // Setting the flag sends refreshData into the network branch even when a cached list
        // exists.
        _forceReload = true;
        scs_pb.setVisibility(View.VISIBLE);
        refreshData();
    }

    /**
     * Takes the cache-first path because the reload flag is not set, then hides the spinner and
     * asks the adapter to redraw.
     */
    public void refreshView() {
        refreshData();
        scs_pb.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be set before a device is chosen, since every success path calls the listener without a
     * null check.
     */
    public void setListener(ChooseIRDevice listener) {
        _listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IrDeviceBean irDeviceBean = (IrDeviceBean) adapter.get_deviceList().get(position);
        int typeId = irDeviceBean.getSubdevice_typeID();
        // The type is checked again here; an unsupported type only shows a message and leaves the
        // dialog open.
        if (typeId != 5 && typeId != 10) {
            Toast.makeText(getContext(), R.string.ir_MSG_notSupport, Toast.LENGTH_SHORT).show();
        } else {
            getSelectIrDeviceCode(irDeviceBean);
        }
    }

    private void getSelectIrDeviceCode(IrDeviceBean irDeviceBean) {
        _irDeviceId = irDeviceBean.getSubdevice_id();
        // An empty ID ends the selection silently: no wait dialog, no callback, and the dialog
        // stays open.
        if (TextUtils.isEmpty(_irDeviceId))
            return;

        // The cached device record decides the branch below. Example: an IR data ID of 7 with
        // nothing cached for 7 fetches that data, an ID of 0 fetches custom buttons, and 7 already
        // cached or a negative ID goes straight to the type check.
        _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_dsn,_irDeviceId);
        // There are three paths. A non-zero IR data ID whose data is not cached loads that data
        // first. ID 0 loads the custom buttons. Otherwise the IR data is cached. After any of these,
        // type 5 still loads its AC state, and other types report the choice at once.
        if (_irDevice.getIrdata_id() > 0 && IrDeviceManager.sharedInstance().irDataForIrId(_irDevice.getIrdata_id()) == null) {
            // For type 5 the wait dialog stays up through refreshState, which closes it in each
            // outcome; other types close it here before reporting.
            HHMainActivity.getInstance().showWaitDialog(null, null);
            HHApiClient.getInstance().getIrData(_irDevice.getIrdata_id()).subscribe(new Consumer<IrDataBean>() {
                @Override
                public void accept(IrDataBean irDataBean) throws Exception {
                    IrDeviceManager.sharedInstance().mergeIrDatas(irDataBean);
                    if (_irDevice.getSubdevice_typeID() == 5) {
                        refreshState();
                    } else {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        _listener.chooseIRDevice(_irDeviceId);
                        dismiss();
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On error no callback is made and the dialog stays open, so the user can pick
                    // again.
                    HHMainActivity.getInstance().dismissWaitDialog();
                    throwable.printStackTrace();
                    Toast.makeText(getContext(), "getIrData err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (_irDevice.getIrdata_id() == 0) {
            HHMainActivity.getInstance().showWaitDialog(null, null);
            HHApiClient.getInstance().getCustomKeys(_irDeviceId).subscribe(new Consumer<List<CustomButtonBean>>() {
                @Override
                public void accept(List<CustomButtonBean> customButtonBeans) throws Exception {
                    // The buttons are stored under the device ID before the choice is reported.
                    IrDeviceManager.sharedInstance().mergeButtons(_irDeviceId, customButtonBeans);
                    if (_irDevice.getSubdevice_typeID() == 5) {
                        refreshState();
                        return;
                    }
                    HHMainActivity.getInstance().dismissWaitDialog();
                    _listener.chooseIRDevice(_irDeviceId);
                    // Qualified with the outer class because this runs inside the anonymous
                    // Consumer.
                    HHScheduleChooseSubDeviceDialog.this.dismiss();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    HHMainActivity.getInstance().dismissWaitDialog();
                    throwable.printStackTrace();
                }
            });
        } else {
            if (_irDevice.getSubdevice_typeID() == 5) {
                // This branch opens the wait dialog itself, since the other two opened it before
                // their requests and refreshState closes it.
                HHMainActivity.getInstance().showWaitDialog(null, null);
                refreshState();
                return;
            }
            // Devices other than type 5 whose data is already at hand report and close at once,
            // without any wait dialog.
            _listener.chooseIRDevice(_irDeviceId);
            dismiss();
        }
    }

    /**
     * Reports the choice once an AC state is known. A cached state is reported at once; otherwise
     * the state is fetched, and the first entry of the response is stored through updateAcState
     * and then reported.
     */
    private void refreshState() {
        _acStateBean = IrDeviceManager.sharedInstance().acStateForIrDeviceId(_irDeviceId);
        if (_acStateBean == null) {
            if (TextUtils.isEmpty(_irDeviceId))
                return;
            // The device record is read again from the cache right before the request that needs
            // it.
            _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_dsn,_irDeviceId);
            HHApiClient.getInstance().getAcState(_irDevice).subscribe(new Consumer<List<AcStateBean>>() {
                @Override
                public void accept(List<AcStateBean> acStateBeans) throws Exception {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    _acStateBean = acStateBeans.get(0);
                    IrDeviceManager.sharedInstance().updateAcState(_irDeviceId, _acStateBean);
                    _listener.chooseIRDevice(_irDeviceId);
                    dismiss();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    throwable.printStackTrace();
                    Toast.makeText(getContext(), "get ac state err " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The wait dialog opened by the caller is closed here too, before the choice is
            // reported.
            HHMainActivity.getInstance().dismissWaitDialog();
            _listener.chooseIRDevice(_irDeviceId);
            dismiss();
        }
    }
}
