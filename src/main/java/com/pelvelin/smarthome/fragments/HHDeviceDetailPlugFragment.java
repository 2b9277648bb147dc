/*
 * Shows the plug detail screen. It swaps in the plug layout and makes one extra menu item visible.
 * On every state refresh it draws the round on/off drawable and, when a stored picture exists for
 * the device DSN, shows that picture tinted for the on or off state. Taps on either image go to
 * the inherited actionClicked.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.OEMInfo;
import com.sunvalley.sunhome.R;

import java.io.File;

public class HHDeviceDetailPlugFragment extends HHDeviceDetailFragment {

    public static final String LOG_TAG = "HHDeviceDetailPlugFragment";
    protected ImageView device_image2;

    public HHDeviceDetailPlugFragment() {}

    /**
     * Only the DSN is placed in the arguments, under "DeviceDSN".
     */
    public static HHDeviceDetailPlugFragment newInstance(ViewModel vm) {
        HHDeviceDetailPlugFragment fragment = new HHDeviceDetailPlugFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", vm.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is assigned before super.createView runs so that call sees it.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailplug;
        super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Makes the sixth menu item (index 5) visible.
        menu.getItem(5).setVisible(true);
    }

    @Override
    protected void initView() {
        super.initView();
        device_image2 = (ImageView) this.view.findViewById(R.id.device_image2);

        // Both images route to onClick below.
        _imageView.setOnClickListener(this);
        device_image2.setOnClickListener(this);
    }

    @Override
    protected void updatePlugDeviceUI() {
        super.updatePlugDeviceUI();
        // The second image is looked up again here rather than relying on the field set in
        // initView.
        device_image2 = (ImageView) this.view.findViewById(R.id.device_image2);
        // The tint defaults to the offline color and becomes grey-white only while the plug is on.
        int textColor = ContextCompat.getColor(getContext(), R.color.device_offline);
        String imagePath = "";
        int imageSrc = 0;
        if(isSwitchValue){
            textColor = ContextCompat.getColor(getContext(), R.color.grey_white_1000);
            imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn();
            imageSrc = R.drawable.hh_pluground;
        }else{
            imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn() + "_close";
            imageSrc = R.drawable.hh_plugcloseround;
        }
        // The path is the device image path plus the DSN, with "_close" appended when off. If that
        // file is missing, the second image is hidden and the round drawable is left unchanged.
        File pictureFile = new File(imagePath);
        if (pictureFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            device_image2.setVisibility(View.VISIBLE);
            device_image2.setImageBitmap(bitmap);
            device_image2.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            _imageView.setImageResource(imageSrc);
        }else {
            device_image2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Either image triggers the same action; any other id goes to super.onClick.
            case R.id.device_image:
            case R.id.device_image2:
                actionClicked();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
