/*
 * Shows the instructions before a new device is added: it plays two GIF animations, picks a
 * vendor-specific or common layout, and waits for the Next button. On Next it checks the coarse
 * location permission and asks for it if it is missing. On API 23 and above it also needs the
 * network or GPS location provider to be on before it pushes HHConfigNewDeviceFragment onto the
 * main activity. Otherwise it shows an alert, and the user stays on this screen.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.utilview.GifView;
import com.sunvalley.sunhome.R;

public class HHConfigNewDeviceTipFragment extends HHAppFragment implements View.OnClickListener{
    private static final String LOG_TAG = "ConfigNewDeviceTipFragment";
    private View mView;
    private LinearLayout aconfig_devicell;
    private CardView aconfig_commmoncv;
    private TextView addConfig_text_onetv;
    private TextView hh_config_onOfftv;
    private TextView hh_config_ledIndicatortv;
    private TextView addConfig_text_twotv;
    private TextView addConfig_text_threetv;
    private CheckBox configtips_showcb;
    private Button config_btn_next;
    private GifView gif;
    private GifView hh_breathinglightgv;

    public static HHConfigNewDeviceTipFragment newInstance() {
        return new HHConfigNewDeviceTipFragment();
    }

    public HHConfigNewDeviceTipFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This screen adds no options menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup vg, @Nullable Bundle savedInstanceState)
    {

        // Inflates with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mView = inflater.inflate(R.layout.hh_fragment_config_instruction, vg, false);

        aconfig_devicell = (LinearLayout) mView.findViewById(R.id.aconfig_devicell);
        aconfig_commmoncv = (CardView) mView.findViewById(R.id.aconfig_commmoncv);
        hh_config_onOfftv = (TextView) mView.findViewById(R.id.hh_config_onOfftv);
        hh_config_ledIndicatortv = (TextView) mView.findViewById(R.id.hh_config_ledIndicatortv);
        addConfig_text_threetv = (TextView) mView.findViewById(R.id.addConfig_text_threetv);
        addConfig_text_onetv = (TextView) mView.findViewById(R.id.addConfig_text_onetv);
        addConfig_text_twotv = (TextView) mView.findViewById(R.id.addConfig_text_twotv);
        configtips_showcb = (CheckBox) mView.findViewById(R.id.configtips_showcb);
        //checkbox is always hidden
        configtips_showcb.setVisibility(View.GONE);
        hh_breathinglightgv = (GifView) mView.findViewById(R.id.hh_breathinglightgv);
        gif = (GifView) mView.findViewById(R.id.gif);
        int lampConfig = R.raw.lampconfig;
        gif.setMovieResource(lampConfig);
        config_btn_next = (Button) mView.findViewById(R.id.config_btn_next);
        config_btn_next.setOnClickListener(this);
        // Both GIF views get their raw movie resources before any visibility is decided, so they
        // are ready in either layout.
        hh_breathinglightgv.setMovieResource(R.raw.hh_breahthlight);

        // By default the common card is shown and the device layout is hidden; the vendor check
        // below reverses this for two vendor names.
        aconfig_devicell.setVisibility(View.GONE);
        aconfig_commmoncv.setVisibility(View.VISIBLE);

        if(OEMInfo.mVendorName.equals("sunhomeUS") || OEMInfo.mVendorName.equals("sunhomeCNDev")){
            aconfig_devicell.setVisibility(View.VISIBLE);
            aconfig_commmoncv.setVisibility(View.GONE);

            String showStr = getString(R.string.sunhomeConfig_text_twopublic);
            final String targetStr = "make sure it is closed";

            // indexOf returns -1 when the phrase is missing, for example in a translated string,
            // and the text is then shown without colour. For "Open the lid and make sure it is
            // closed", start is 17 and the span covers 17 to 39, because the phrase is 22
            // characters long.
            int start = showStr.indexOf(targetStr);
            if (start > -1) {
                SpannableString showStrBigStyle = new SpannableString(showStr);
                // Highlight the target phrase in the theme color
                showStrBigStyle.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_theme_primary)), start, start + targetStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Sets LinkMovementMethod, which lets the TextView handle touches on clickable
                // spans.
                addConfig_text_twotv.setMovementMethod(LinkMovementMethod.getInstance());
                addConfig_text_twotv.setText(showStrBigStyle);
            } else {
                addConfig_text_twotv.setText(showStr);
            }
            // sunhomeShow sets addConfig_text_twotv again, from a different string resource, so
            // its text replaces the styled text set just above.
            sunhomeShow();
        }

        // Next is enabled only while the checkbox is checked; the checkbox is set to GONE above.
        configtips_showcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config_btn_next.setEnabled(isChecked);
            }
        });

        return mView;
    }

    /**
     * Fills the vendor layout's labels from string resources; it is called only from the vendor
     * branch of onCreateView.
     */
    private void sunhomeShow() {
        addConfig_text_twotv.setText(getString(R.string.sunhomeConfig_text_two));
        addConfig_text_threetv.setText(getString(R.string.sunhomeConfig_text_three));
        hh_config_onOfftv.setText(getString(R.string.sunhomeConfig_text_onOff));
        hh_config_ledIndicatortv.setText(getString(R.string.sunhomeConfig_text_ledIndicator));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the action bar title on every resume, so the title comes back when the user returns
        // to this fragment from the back stack.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.config_btn_next)
        {
            // Only the coarse location permission is checked, although requestScanPermissions asks
            // for both coarse and fine.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestScanPermissions();

            } else {


                LocationManager locationManager;
                // The provider check runs only on API 23 (M) and above; older versions go straight
                // to the configuration screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Find out which location providers are enabled
                    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    // The alert appears only when both the network and GPS providers are off; its
                    // OK button has no listener, so it just closes the dialog.
                    if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !gpsEnabled) {
                        AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
                        dialog2.setIcon(R.drawable.icon_sunhome);
                        dialog2.setMessage(R.string.CND_MSG_notEnableLocation);
                        dialog2.setPositiveButton(R.string.App_BTN_OK, null);
                        dialog2.show();
                    } else {
                        // Pushes a new configuration fragment each time Next passes all the
                        // checks.
                        HHMainActivity.getInstance().pushFragment(HHConfigNewDeviceFragment.newInstance());
                    }
                } else {
                    HHMainActivity.getInstance().pushFragment(HHConfigNewDeviceFragment.newInstance());
                }
            }
        }
    }
}
