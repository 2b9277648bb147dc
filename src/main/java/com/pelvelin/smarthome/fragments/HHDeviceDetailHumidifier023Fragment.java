/*
 * Shows a humidifier variant with a timer slider of five steps (0 to 4) and the humidity and night
 * light views hidden. After the base class handles each property, it draws one device image tinted
 * by the switch state. It prefers a stored image file named after the device DSN and falls back to
 * the model's drawable when no file exists.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaProperty;
import com.pelvelin.OEMInfo;
import com.sunvalley.sunhome.R;

import java.io.File;

public class HHDeviceDetailHumidifier023Fragment extends HHDeviceDetailHumidifierFragment {
    public static HHDeviceDetailHumidifier023Fragment newInstance(ViewModel deviceModel) {
        HHDeviceDetailHumidifier023Fragment fragment = new HHDeviceDetailHumidifier023Fragment();

        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initView() {
        // The timer settings are assigned before super.initView so the base setup reads these
        // values; a maximum of 4 matches the slider's setMax(4) below.
        mTimerAddValue = 2;
        mTimerMultiplyValue = 2;
        mTimerSeekBarMaxValue = 4;
        mTimerSeekBarValue = 0;

        super.initView();

        // The humidity panel and the humidity and night light text views are hidden, leaving only
        // the image and the timer.
        hh_layout_humidifier.setVisibility(View.GONE);
        dcd_timer_seekbar.setMax(4);

        _imageView.setVisibility(View.VISIBLE);
        _imageView.setImageResource(R.drawable.hh_customelize_humidifier_);

        device_curr_humidifiershowtv.setVisibility(View.GONE);
        device_curr_humidifierinfotv.setVisibility(View.GONE);
        dcd_workmode_nightlighttv.setVisibility(View.GONE);
    }

    @Override
    protected void updateOtherPropertyUI(AylaProperty property) {
        // The base class updates the UI first, and then the image is redrawn for every property.
        super.updateOtherPropertyUI(property);

        String imageFilePath;
        // The offline colour is the default tint for the off state; the on state switches to
        // grey-white.
        int _imageViewColor = ContextCompat.getColor(getContext(), R.color.device_offline); //init value of imageview style
        if (isSwitchValue) {
            _imageViewColor = ContextCompat.getColor(getContext(), R.color.grey_white_1000);
            // The path is the device image folder plus the DSN, with "_close" added when the
            // switch is off, so a device with DSN X that is off looks for "X_close".
            imageFilePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn();
        }else {
            imageFilePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn() + "_close";
        }

        //judge net image file exist for detail page first
        File imageFile = new File(imageFilePath);
        // If the file exists, its decoded bitmap is shown; otherwise the model's drawable is
        // shown. Either way SRC_ATOP paints the tint colour over the image's opaque pixels, so the
        // image appears as a shape in that colour.
        if (imageFile.exists()) {
            Bitmap bitmapImage = BitmapFactory.decodeFile(imageFilePath);
            _imageView.setVisibility(View.VISIBLE);
            _imageView.setImageBitmap(bitmapImage);
            //update image style
            _imageView.setColorFilter(_imageViewColor, PorterDuff.Mode.SRC_ATOP);
        }else{
            //load local image
            Drawable drawable = _deviceModel.getDeviceDrawable(AMAPCore.sharedInstance().getContext());
            _imageView.setImageDrawable(drawable);
            _imageView.setColorFilter(_imageViewColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
