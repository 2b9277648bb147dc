/*
 * Lists the user-learned custom IR buttons of one sub-device in a three-column grid. A tap sends a
 * button's stored pulse, and a long press deletes it after confirmation. Adding a button takes
 * three steps: onClick puts the hub in study mode and shows dialogLearn. deviceChanged then
 * receives the learned pulse through the "ifracmd_from_dev" property, decodes it, closes
 * dialogLearn and opens the name dialog. showDialogInputName uploads the named button and puts the
 * server's copy in IrDeviceManager. The grid reloads from that cache only when an
 * ACTION_BUTTON_CHANGED MessageEvent arrives on the EventBus; _irDevice and _deviceModel are
 * inherited.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.pelvelin.smarthome.fragments.IrController.adapters.HHTvCustomButtonsAdapter;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.MessageEvent;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HHTvCustomButtonsFragment extends HHIrBaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageButton btnAdd;
    private RecyclerView.LayoutManager layoutManager;
    private HHTvCustomButtonsAdapter adapter;
    /**
     * Built on the first add tap and reused afterwards. deviceChanged treats a non-null value as
     * the sign that learning has been started.
     */
    private AlertDialog dialogLearn;
    private AlertDialog dialogInputName;

    /**
     * Stores the same two argument keys as the channel fragment; only ids are kept, not the bean.
     */
    public static Fragment newInstance(ViewModel viewModel, IrDeviceBean irDeviceBean) {
        HHTvCustomButtonsFragment fragment = new HHTvCustomButtonsFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", viewModel.getDevice().getDsn());
        args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        super.deviceChanged(device, change);
        // Reacts only while the hub reports itself online, and only to property changes.
        if (AylaDevice.ConnectionStatus.Online.equals(device.getConnectionStatus())) {
            switch (change.getType()) {
                case Property: {
                    final PropertyChange propertyChange = (PropertyChange) change;
                    final String propertyName = propertyChange.getPropertyName();
                    // 设备上报学习到的pulse
                    if ("ifracmd_from_dev".equals(propertyName) && dialogLearn != null) {
                        // The value is read again from _deviceModel rather than from the change
                        // object. hexToBytes turns the hex string back into bytes, which
                        // GzipUtils.uncompressToString unpacks as UTF-8 text. That text is kept
                        // unchanged as the button's pulse.
                        String strJson = GzipUtils.uncompressToString(GzipUtils.hexToBytes((String) _deviceModel.getProperty("ifracmd_from_dev").getValue()), "UTF-8");
                        // The learn dialog is closed before the name dialog opens, so only one of
                        // the two is ever shown.
                        dialogLearn.dismiss();
                        showDialogInputName(strJson);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only ACTION_BUTTON_CHANGED is handled here. The full button list is reloaded from the cache
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // 1: 按键列表有变化
        if (messageEvent.what == MessageEvent.ACTION_BUTTON_CHANGED)
            adapter.setButtonList(IrDeviceManager.sharedInstance().buttonsForIrDeviceId(_irDevice.getSubdevice_id()));
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the channel manager layout, which supplies the add_button and recycler_view ids
        // used below.
        View view = inflater.inflate(R.layout.hh_fragment_channel_manager, container, false);
        btnAdd = (ImageButton) view.findViewById(R.id.add_button);
        btnAdd.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three columns, against four on the channel screen.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HHTvCustomButtonsAdapter();
        adapter.setOnItemClickListener(new HHTvCustomButtonsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomButtonBean bean, int position) {
                showProgress();
                // The stored pulse JSON is sent as it is; the progress indicator is hidden whether
                // or not the send fails.
                IrControllerDevice.sendPulseToHub(_deviceModel, bean.getButton_pulse(), new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                        super.setDatapointComplete(datapoint, error);
                        if (error != null) {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgress();
                    }
                });
            }
        });
        // A long press asks for confirmation. The button is deleted on the server and removed from
        // the cache only after success, and the grid then updates from the resulting event.
        adapter.setOnItemLongClickListener(new HHTvCustomButtonsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final CustomButtonBean button, int position) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.icon_sunhome)
                        .setTitle(getContext().getString(R.string.App_BTN_confirm))
                        .setMessage(getContext().getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
                        .setCancelable(false)
                        .setPositiveButton(R.string.App_BTN_OK, (DialogInterface dialog, int which) -> {
                            HHMainActivity.getInstance().showWaitDialog(null, null);
                            HHApiClient.getInstance().deleteCustomKey(button)
                                    .subscribe(new Consumer<HttpResultBase>() {
                                        @Override
                                        public void accept(HttpResultBase httpResultBase) throws Exception {
                                            dismissWaitDialog();
                                            IrDeviceManager.sharedInstance().deleteButton(_irDevice.getSubdevice_id(), button);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            dismissWaitDialog();
                                            throwable.printStackTrace();
                                            if (getContext() != null)
                                                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        })
                        .setNegativeButton(R.string.App_BTN_Cancel, null)
                        .show();
            }
        });
        // The initial list is loaded from the cache before the adapter is attached.
        adapter.setButtonList(IrDeviceManager.sharedInstance().buttonsForIrDeviceId(_irDevice.getSubdevice_id()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_button) {
            // The learn dialog is built once and kept. Its Cancel button is the only way to leave
            // study mode from this screen, because the dialog is not cancelable.
            if (dialogLearn == null) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.mipmap.bg_dialog_learn);
                dialogLearn = new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.icon_sunhome)
                        .setView(imageView)
                        .setTitle(R.string.ir_TEXT_add_button)
                        .setMessage(R.string.ir_TEXT_guide_learn)
                        .setCancelable(false)
                        .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result of stopping study mode is ignored: the listener
                                // overrides nothing.
                                IrControllerDevice.stopStudyMode(_deviceModel, new ViewModel.SetDatapointListener());
                            }
                        })
                        .create();
            }
            // Study mode is requested asynchronously, while the dialog is shown right away below.
            // A failed request closes the dialog again and shows a toast.
            IrControllerDevice.startStudyMode(_deviceModel, new ViewModel.SetDatapointListener() {
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    super.setDatapointComplete(datapoint, error);
                    if (error != null) {
                        if (getActivity() != null) {
                            Toast.makeText(getContext(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                            dialogLearn.dismiss();
                        }
                    }
                }
            });
            dialogLearn.show();
        }
    }

    /**
     * Asks for a name for a freshly learned pulse. The field is prefilled with the sub-device name
     * and fully selected, so typing replaces it.
     */
    private void showDialogInputName(final String pulseJson) {
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setText(_irDevice.getSubdevice_name());
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        // The button gets a null listener here and is rewired after show, so that failed
        // validation keeps the dialog open.
        final AlertDialog dialogInputName = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.ir_TEXT_input_name)
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton(R.string.App_BTN_OK, null)
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialogInputName.show();
        dialogInputName.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString().trim();
                // Rules are stricter than for channels: the name must be non-empty, at most 32
                // characters after trimming, contain no emoji and no special characters, checked
                // in that order.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() > 32) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (EmojiFilter.containsEmoji(name)) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CharacterUtils.isExistSpecialCharacters(name)) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomButtonBean bean = new CustomButtonBean();
                bean.setSubdevice_id(_irDevice.getSubdevice_id());
                bean.setButton_pulse(pulseJson);
                bean.setButton_name(name);
                HHMainActivity.getInstance().showWaitDialog(null, null);
                // The server answers with a list, and its first element is taken as the created
                // button and added to the cache. On failure the dialog stays open for another try.
                HHApiClient.getInstance().addCustomKey(bean).subscribe(new Consumer<List<CustomButtonBean>>() {
                    @Override
                    public void accept(List<CustomButtonBean> customButtonBeen) throws Exception {
                        dismissWaitDialog();
                        dialogInputName.dismiss();
                        IrDeviceManager.sharedInstance().addButton(_irDevice.getSubdevice_id(), customButtonBeen.get(0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissWaitDialog();
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
