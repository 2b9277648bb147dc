package com.pelvelin.smarthome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvelin.smarthome.fragments.HHDeviceChangeIconFragment;
import com.sunvalley.sunhome.R;

/**
 * Holds the change-icon screen of one device (extra EXTRA_DEVICE_DSN); the screen closes this
 * activity once the icon is saved.
 */
public class HHDeviceChangeIconActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_DSN = "DEVICEDSN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.deviceDetail_text_ChangeIcon);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HHDeviceChangeIconFragment.newInstance(getIntent().getStringExtra(EXTRA_DEVICE_DSN)))
                    .commit();
        }
    }
}
