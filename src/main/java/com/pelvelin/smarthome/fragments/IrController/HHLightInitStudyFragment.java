/*
 * Lets the user teach the IR hub five fixed light buttons while adding a device of the brand
 * passed in. Tapping a button shows a guide dialog and asks the hub through IrControllerDevice to
 * enter study mode. The learned pulse later arrives as a property change on ifracmd_from_dev.
 * deviceChanged decodes that value and stores it in IrDeviceManager's study list under the fid
 * being learned, then marks that button activated. The save menu item moves on to
 * HHConfigIrDeviceFragment with the same brand.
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

public class HHLightInitStudyFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate and passed on when saving. It stays null if no arguments
     * were set.
     */
    private BrandList.Brand brand;

    private View btnPower;

    private View btnPowerOn;
    private View btnPowerOff;
    private View btnTemperatureUp;
    private View btnTemperatureDown;
    /**
     * Built on first use and reused for every later learn request.
     */
    private AlertDialog dialogLearn;
    /**
     * Fid of the button waiting for a pulse. 0 means none, and deviceChanged then stores nothing.
     */
    private int learningFid;

    /**
     * The brand goes into the arguments through putSerializable under "arg_ir_brand", next to the
     * hub DSN.
     */
    public static Fragment newInstance(ViewModel device, BrandList.Brand brand) {
        Fragment f = new HHLightInitStudyFragment();
        Bundle b = new Bundle();
        b.putString("DeviceDSN", device.getDevice().getDsn());
        b.putSerializable("arg_ir_brand", brand);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            brand = (BrandList.Brand) getArguments().getSerializable("arg_ir_brand");
        }
        // initToStudy runs before any button can be learned, so addButtonToStudyList and isStudied
        // below work on the study state it prepares.
        IrDeviceManager.sharedInstance().initToStudy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the controller screen, this layout is used without a key grid; only the five
        // fixed buttons are wired.
        View rootView = inflater.inflate(R.layout.hh_layout_light_controller, container, false);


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


        return rootView;
    }

    /**
     * Fixed mapping: power 1, on 5907, off 5912, temperature up 2202, temperature down 2207.
     * initAllState checks the same fids.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_power:
                learnFid(1);
                break;
            case R.id.btn_power_on:
                learnFid(5907);
                break;
            case R.id.btn_power_off:
                learnFid(5912);
                break;
            case R.id.btn_temperature_up:
                learnFid(2202);
                break;
            case R.id.btn_temperature_down:
                learnFid(2207);
                break;
        }
    }

    private void learnFid(int fid) {
        showLearnDialog(fid);
    }

    /**
     * The dialog is not cancelable, so it closes only through its Cancel button, an arriving
     * pulse, or a failed start request. Cancel asks the hub to stop study mode and clears
     * learningFid, so a pulse arriving later is not stored.
     */
    private void showLearnDialog(int fid) {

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
                        public void onClick(DialogInterface dialogInterface, int i) {
                            IrControllerDevice.stopStudyMode(_deviceModel,
                                    new ViewModel.SetDatapointListener());
                            learningFid = 0;
                        }
                    })
                    .create();

        }
        dialogLearn.show();
        // Set before the start request is sent, so a pulse reported for this request finds the
        // right fid.
        learningFid = fid;
        IrControllerDevice.startStudyMode(_deviceModel,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint newDatapoint, AylaError error) {
                        super.setDatapointComplete(newDatapoint, error);
                        if (error != null && getActivity() != null) {
                            Toast.makeText(getContext(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                            dialogLearn.dismiss();
                        }
                    }
                });
    }

    /**
     * Acts only while the hub is online and the change is a property change named
     * ifracmd_from_dev. The value is read from _deviceModel's current property rather than from
     * the change object.
     */
    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        super.deviceChanged(device, change);
        if (AylaDevice.ConnectionStatus.Online.equals(device.getConnectionStatus())) {
            switch (change.getType()) {
                case Property:
                    PropertyChange propertyChange = ((PropertyChange) change);
                    if ("ifracmd_from_dev".equals(propertyChange.getPropertyName())) {
                        // The learned pulse arrives gzip-compressed and hex-encoded
                        String hex = (String) _deviceModel.getProperty("ifracmd_from_dev").getValue();
                        byte[] compressedData = GzipUtils.hexToBytes(hex);
                        String pulseStr = GzipUtils.uncompressToString(compressedData, "UTF-8");
                        // Any pulse dismisses an existing dialog. A button is stored only while a
                        // fid is pending, and its name is the fid as text, e.g. fid 2202 gives
                        // name "2202". Resetting learningFid to 0 afterwards means one tap stores
                        // at most one pulse.
                        if (dialogLearn != null) {
                            dialogLearn.dismiss();
                            if (learningFid > 0) {
                                CustomButtonBean ckey = new CustomButtonBean();
                                ckey.setButton_pulse(pulseStr);
                                ckey.setButton_name(String.valueOf(learningFid));
                                ckey.setFid(learningFid);
                                IrDeviceManager.sharedInstance().addButtonToStudyList(ckey);
                                initAllState();
                                learningFid = 0;
                            }

                        }
                    }
                    break;
                default:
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
        // The menu is cleared first so that only the study menu's items show on this screen.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.hh_menu_ir_study, menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Passes this screen's hub and brand on with the literal arguments 10 and 0. The method
        // returns true for every item, so no item selection reaches other handlers.
        if (item.getItemId() == R.id.action_save) {
            Fragment fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, 10, brand, 0);
            HHMainActivity.getInstance().pushFragment(fragment);
        }
        return true;
    }

    /**
     * Activated means the fid was learned into the study list, not that the device has a stored
     * pulse.
     */
    private void initAllState() {
        setButtonState(btnPower, 1);
        setButtonState(btnPowerOn, 5907);
        setButtonState(btnPowerOff, 5912);
        setButtonState(btnTemperatureUp, 2202);
        setButtonState(btnTemperatureDown, 2207);
    }

    private void setButtonState(View btn, int fid) {
        btn.setActivated(IrDeviceManager.sharedInstance().isStudied(fid));
    }
}
