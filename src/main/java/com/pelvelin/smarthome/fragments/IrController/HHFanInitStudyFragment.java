/*
 * Guides the user through learning a fan remote one button at a time. Tapping one of five fixed
 * buttons records its FID in learningFid, shows a blocking dialog and puts the hub into study
 * mode. When the online hub reports the "ifracmd_from_dev" property, its hex value is decoded and
 * gunzipped to a UTF-8 pulse string. If a FID is still pending, that pulse is saved as a
 * CustomButtonBean in IrDeviceManager's study list. Button highlights follow
 * IrDeviceManager.isStudied, and the save menu item moves on to HHConfigIrDeviceFragment with the
 * chosen brand.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.kookong.app.data.BrandList;
import com.sunvalley.sunhome.R;

public class HHFanInitStudyFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    private View btnPower;
    private View btnTiming;
    private View btnWindSwing;

    private View btnWindLevel;

    private View btnWindMode;


    private AlertDialog dialogLearn;
    private BrandList.Brand brand;
    /**
     * FID waiting for a learned pulse; 0 means none is waiting, and deviceChanged stores a result
     * only while this is above zero.
     */
    private int learningFid;

    /**
     * The brand travels as a Serializable argument; onCreate reads it back, and it is passed on
     * when the user saves.
     */
    public static Fragment newInstance(ViewModel deviceModel, BrandList.Brand brand) {
        Fragment fragment = new HHFanInitStudyFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putSerializable("arg_ir_brand", brand);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            brand = (BrandList.Brand) getArguments().getSerializable("arg_ir_brand");
        }
        // Called on every creation, before any learned button can be added to the study list.
        IrDeviceManager.sharedInstance().initToStudy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_layout_fan_controller, container, false);
        btnPower = v.findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        btnTiming = v.findViewById(R.id.btn_timing);
        btnTiming.setOnClickListener(this);
        btnWindSwing = v.findViewById(R.id.btn_wind_swing);
        btnWindSwing.setOnClickListener(this);
        btnWindLevel = v.findViewById(R.id.btn_wind_level);
        btnWindLevel.setOnClickListener(this);
        btnWindMode = v.findViewById(R.id.btn_wind_mode);
        btnWindMode.setOnClickListener(this);
        return v;
    }

    /**
     * Each button uses the same FID it sends in HHFanControllerFragment.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power:
                learnFid(1);
                break;
            case R.id.btn_timing:
                learnFid(23);
                break;
            case R.id.btn_wind_swing:
                learnFid(9362);
                break;
            case R.id.btn_wind_mode:
                learnFid(9372);
                break;
            case R.id.btn_wind_level:
                learnFid(9367);
                break;
        }
    }

    private void learnFid(int fid) {
        showLearnDialog(fid);
    }

    private void showLearnDialog(int fid) {
        // The dialog is built once and reused for every learn; it cannot be cancelled by back or
        // outside taps, so only its Cancel button or an incoming result closes it.
        if (dialogLearn == null) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.mipmap.bg_dialog_learn);
            dialogLearn = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                    .setView(iv)
                    .setTitle(R.string.ir_TEXT_add_button)
                    .setMessage(R.string.ir_TEXT_guide_learn)
                    .setCancelable(false)
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops study mode on the hub without checking the result and
                            // clears learningFid, so a pulse reported later only closes the dialog
                            // and is not stored.
                            IrControllerDevice.stopStudyMode(_deviceModel, new ViewModel.SetDatapointListener());
                            learningFid = 0;
                        }
                    })
                    .create();
        }
        dialogLearn.show();
        // learningFid is set before the start request is sent, so any result that arrives
        // afterwards is filed under this FID; tapping another button replaces the pending FID.
        learningFid = fid;
        IrControllerDevice.startStudyMode(_deviceModel, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                super.setDatapointComplete(datapoint, error);
                // When starting study mode fails, a toast is shown and the dialog is closed, but
                // only while an activity is attached.
                if (error != null && getActivity() != null) {
                    Toast.makeText(getContext(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                    dialogLearn.dismiss();
                }
            }
        });
    }


    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        super.deviceChanged(device, change);
        // Changes are ignored while the hub is not online, and only Property changes for
        // "ifracmd_from_dev" are handled.
        AylaDevice.ConnectionStatus conStatus = device.getConnectionStatus();
        if (AylaDevice.ConnectionStatus.Online.equals(conStatus)) {
            PropertyChange chg;
            switch (change.getType()) {
                case Property:
                    chg = (PropertyChange) change;
                    if ("ifracmd_from_dev".equals(chg.getPropertyName())) {
                        // The value is read from the device model, not from the change object. It
                        // is a hex string of gzip bytes, turned back into bytes and then
                        // uncompressed as UTF-8.
                        String pulseInfo = (String) _deviceModel.getProperty("ifracmd_from_dev").getValue();
                        byte[] data = GzipUtils.hexToBytes(pulseInfo);
                        String pulse = GzipUtils.uncompressToString(data, "UTF-8");
                        if (dialogLearn != null) {
                            dialogLearn.dismiss();
                            // For example, learning the timing button sets learningFid to 23, so
                            // the stored button gets fid 23 and the name "23". learningFid then
                            // returns to 0, so a repeated report adds no second entry.
                            if (learningFid > 0) {
                                // 学习成功
                                CustomButtonBean button = new CustomButtonBean();
                                button.setButton_pulse(pulse);
                                button.setButton_name(String.valueOf(learningFid));
                                button.setFid(learningFid);
                                IrDeviceManager.sharedInstance().addButtonToStudyList(button);
                                initAllState();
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
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_add_button);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first, so inflating it on every prepare does not duplicate its
        // items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.hh_menu_ir_study, menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than save are also reported as handled.
        if (item.getItemId() == R.id.action_save) {
            Fragment fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, 8, brand, 0);
            HHMainActivity.getInstance().pushFragment(fragment);
        }
        return true;
    }

    private void initAllState() {
        setButtonState(btnPower, 1);
        setButtonState(btnTiming, 23);
        setButtonState(btnWindSwing, 9362);
        setButtonState(btnWindLevel, 9367);
        setButtonState(btnWindMode, 9372);
    }

    private void setButtonState(View v, int fid) {
        // Activation reflects the manager's study list rather than any pulse lookup, and it is
        // refreshed after each stored result.
        v.setActivated(IrDeviceManager.sharedInstance().isStudied(fid));
    }
}
