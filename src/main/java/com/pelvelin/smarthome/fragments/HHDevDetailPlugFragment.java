/*
 * Shows a smart plug's detail screen on top of the switch fragment's on/off handling, using two
 * images. Tapping either image toggles the plug through actionClicked. On each switch state
 * change, the images are chosen by whether a file named after the device DSN exists under
 * OEMInfo.getDeviceImagePath(). onResume paints the layout, status bar, action bar and container
 * in the plug colour.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

import java.io.File;

public class HHDevDetailPlugFragment extends HHDevDetailSwitchFragment {
    public static final String LOG_TAG = "HHDevDetailPlugFragment";

    /**
     * Only the device DSN is stored in the arguments, under the key "DeviceDSN".
     */
    public static HHDevDetailPlugFragment newInstance(ViewModel mViewModel) {
        HHDevDetailPlugFragment fragment = new HHDevDetailPlugFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", mViewModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it replaces any layout id the superclass assigned there.
        this.FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailplug;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    protected ImageView device_image2;
    @Override
    protected void initView() {
        super.initView();
        // A second image, looked up from the plug layout, which the switch handlers below show
        // alongside device_image.
        device_image2 = (ImageView) view.findViewById(R.id.device_image2);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the plug colour is applied again each time the screen returns
        // to the foreground.
        Drawable color = getContext().getResources().getDrawable(R.color.app_plug_color);
        device_details_layout.setBackground(color);
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_plug_color);
        color = getContext().getResources().getDrawable(R.color.app_plug_color);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(color);
        device_layout_container.setBackground(color);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        device_image.setOnClickListener(this);
        device_image2.setOnClickListener(this);
    }

    @Override
    protected void updateUISwitchOn() {
        super.updateUISwitchOn();

        device_image2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_plug_open));
        // The DSN is appended directly to the image path, with no separator added here.
        String imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn();
        File imageFile = new File(imagePath);
        // With a custom image, device_image is shown and device_image2 becomes the round open
        // icon. Without one, device_image is hidden and device_image2 keeps the plain open plug
        // drawable.
        if (imageFile.exists()) {
            device_image.setVisibility(View.VISIBLE);
            device_image2.setImageResource(R.drawable.hh_pluground);
        } else {
            device_image.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUISwitchOff() {
        super.updateUISwitchOff();

        device_image2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_plug_close));
        String imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn();
        File imageFile = new File(imagePath);
        // Same rule as when switched on, but using the closed round icon.
        if (imageFile.exists()) {
            device_image.setVisibility(View.VISIBLE);
            device_image2.setImageResource(R.drawable.hh_plugcloseround);
        } else {
            device_image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickHandler(View view) {
        // Both images toggle the plug; any other view id goes to the superclass handler.
        if ((view.getId() == R.id.device_image) || (view.getId() == R.id.device_image2)) {
            actionClicked();
        } else {
            super.onClickHandler(view);
        }
    }


    //============================================== update property ======================================================>
    protected void updatePlugDeviceUI() {

    }


}
