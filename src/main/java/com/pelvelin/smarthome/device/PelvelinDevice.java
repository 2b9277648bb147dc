package com.pelvelin.smarthome.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.device.GenericDevice;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.pelvelin.smarthome.handler.DeviceImageHandler;
import com.sunvalley.sunhome.R;

/**
 * Base view model for these devices. It binds the list card and toggles on/off through the
 * observable property, and it is also the click listener for the card's power button.
 */
public class PelvelinDevice extends GenericDevice implements View.OnClickListener {
    private static final String LOG_TAG = "PelvelinDevice";
    protected int textColor;
    protected int imageColor;
    /**
     * Becomes true when toggle starts and false again in the datapoint callback. While it is true,
     * further taps are ignored and binding leaves the pending icon in place.
     */
    private boolean isActionPending = false;

    // Names of properties supported by the devices
    public static final String PROPERTY_SWITCH = "switch";
    public static final String PROPERTY_SWITCH1 = "switch1";
    public static final String PROPERTY_BRIGHTNESS = "brightness";
    public static final String PROPERTY_TIMER = "timer";
    public static final String PROPERTY_REMAIN = "remain";
    public static final String PROPERTY_WORKMODE = "workmode";
    public static final String PROPERTY_CCT = "CCT";
    public static final String PROPERTY_RGB = "RGB";
    public static final String PROPERTY_VERSION = "version";

    public PelvelinDevice(AylaDevice dev) {
        super(dev);
    }

    /**
     * Get the ScheduleListFragment for this PelvelinDevice
     * @return HHScheduleListFragment
     */
    @Override
    public Fragment getScheduleFragment() {
        return HHScheduleListFragment.newInstance(this);
    }

    /**
     * Called when the Switch button in the list is tapped by the user. Sends a datapoint
     * to toggle the on/off status.
     * @param view The Switch button control that was tapped
     */
    @Override
    public void onClick(View view) {
        // Commands may go out if the device is online through the cloud or reachable in LAN mode.
        // Otherwise only a toast is shown.
        if (!isOnline() && !isInLanMode()) {
            Toast.makeText(MainActivity.getInstance(), R.string.offline_no_functionality, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(LOG_TAG, "lm: Switch tapped ***vvv");

            // Set the drawable to the "toggling" icon
            final ImageButton button = (ImageButton)view;
            Resources res = view.getResources();
            // The pending icon is shown before toggle runs. If the property is missing, toggle
            // clears the flag and the next bind restores the on/off icon.
            button.setImageDrawable(getSwitchedPendingDrawable(res));

            toggle();
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        super.bindViewHolder(holder);
        // Holders of other types get only the base binding.
        if (holder instanceof PelvelinDeviceViewHolder) {
            Resources res = AMAPCore.sharedInstance().getContext().getResources();

            PelvelinDeviceViewHolder evbHolder = (PelvelinDeviceViewHolder) holder;
            if (evbHolder._switchButton != null) {
                // Set the appropriate image - on or off
                // Our button handler will take care of setting the correct one
                // based on the current switch state.
                bindButtonViewHandler(res, evbHolder._switchButton);

                // Set our click handler for the power button
                evbHolder._switchButton.setOnClickListener(this);
            }
            // The status image is hidden on every card of this kind.
            if (evbHolder._deviceStatusImageView != null) {
                evbHolder._deviceStatusImageView.setVisibility(View.GONE);
            }

            Context context = AMAPCore.sharedInstance().getContext();
            if (context != null) {
                imageColor = ContextCompat.getColor(context, R.color.disabled_text);
                String savedIcon = OEMInfo.getDeviceImagePath() + _device.getDsn();

                String txtDesc;
                // Any status other than Online is drawn as offline: grey text, a hidden switch and
                // a grayscale icon.
                if (_device.getConnectionStatus().equals(AylaDevice.ConnectionStatus.Online)) {
                    Log.v(LOG_TAG, "Online");
                    if (evbHolder._switchButton != null) {
                        evbHolder._switchButton.setVisibility(View.VISIBLE);
                    }
                    textColor = res.getColor(R.color.card_text);
                    imageColor = ContextCompat.getColor(context, R.color.app_theme_primary);
                    if (_device.isLanModeActive()) {
                        txtDesc = context.getString(R.string.DS_text_LAN);
                    } else {
                        txtDesc = context.getString(R.string.DS_text_remote);
                    }
                    savedIcon = OEMInfo.getDeviceImagePath() + _device.getDsn();
                    ColorMatrix cm = new ColorMatrix();
                    float saturation = 50.0f;
                    cm.setSaturation(saturation);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                    // The filter is cleared because holders are recycled, and a card that was
                    // bound offline would otherwise keep its grayscale icon.
                    evbHolder._deviceDeviceicon.setColorFilter(null);
                } else {
                    Log.v(LOG_TAG, "Offline");
                    textColor = res.getColor(R.color.disabled_text);
                    if (evbHolder._switchButton != null) {
                        evbHolder._switchButton.setVisibility(View.GONE);
                    }
                    txtDesc = context.getString(R.string.DS_text_offline);
                    // Show the offline device icon in grayscale
                    ColorMatrix cm = new ColorMatrix();
                    // A saturation of 0 removes all colour, so the icon turns grayscale.
                    float saturation = 0.0f;
                    cm.setSaturation(saturation);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                    evbHolder._deviceDeviceicon.setColorFilter(filter);
                }
                // The holder hides this view when it is built, and this method only sets its text.
                if (evbHolder._deviceStateTv != null) {
                    evbHolder._deviceStateTv.setText(txtDesc);
                }

                if (evbHolder._deviceNameTextView != null) {
                    evbHolder._deviceNameTextView.setTextColor(textColor);
                }

                // The image is reloaded on every bind, after the colour filter above has been set.
                loadDeviceImage(evbHolder._deviceDeviceicon);

            }

        }
    }
    /**
     * Skipped while a toggle is waiting for its result, so the pending icon stays until a bind
     * after the callback.
     */
    protected void bindButtonViewHandler(Resources res, ImageButton button) {
        if (isActionPending)
            return;

        final Drawable onOff = getSwitchedDrawable(res);
        button.setImageDrawable(onOff);
    }

    /**
     * Toggle the on/off status of the device. If we are currently on, turn off.
     * If we are currently off, turn on.
     */
    public void toggle() {
        // Extra taps are dropped until the previous datapoint call completes.
        if (isActionPending)
            return;

        isActionPending = true;

        Log.d(LOG_TAG, "toggle isActionPending "+isActionPending);

        if (isOnline() || isInLanMode()) {
            String propertyName = getObservablePropertyName();
            AylaProperty pSwitch = getProperty(propertyName);
            if (pSwitch == null) {
                Log.e(LOG_TAG, "Could not find property " + propertyName);
                isActionPending = false;
                return;
            }

            // Worked values: a current value of 0 sends 1, and 1 or 5 sends 0. A null value sends
            // 0. A value that is not an Integer throws ClassCastException.
            Integer switchValue = 0;
            if (pSwitch.getValue() != null) {
                switchValue = ((Integer)pSwitch.getValue() == 0) ? 1 : 0;
            }

            // The flag is cleared on success and on error alike. The switch icon changes only on a
            // later bind.
            setDatapoint(getObservablePropertyName(), switchValue, new ViewModel.SetDatapointListener() {
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    Log.d(LOG_TAG, "lm: setSwitch error: " + error + " ***^^^");
                    isActionPending = false;
                }
            });
        }
    }

    /**
     * @return true if the device is currently on (switch value is not 0)
     */
    public boolean isOn() {
        AylaProperty pSwitch = getProperty(getObservablePropertyName());
        // Any non-zero value counts as on. A missing property or a null value counts as off.
        return ((pSwitch != null && pSwitch.getValue() != null && ((Integer)pSwitch.getValue()) != 0));
    }

    /**
     * @param res used for getting Drawables
     * @return the Drawable which represents the current switch state
     */
    protected Drawable getSwitchedDrawable(Resources res) {
        return getSwitchedDrawable(res, isOn());
    }

    /**
     * @param res used for getting Drawables
     * @param isOn the switch state to represent in the returned drawable
     * @return the Drawable which represents the given switch state
     */
    public Drawable getSwitchedDrawable(Resources res, boolean isOn) {
        Drawable drawable;
        if (isOn) {
            drawable = res.getDrawable(R.drawable.hh_icon_on);
        } else {
            drawable = res.getDrawable(R.drawable.hh_icon_off);
        }
        return drawable;
    }

    public Drawable getSwitchedPendingDrawable(Resources res) {
        return res.getDrawable(R.drawable.hh_icon_power_pending);

    }
    /**
     * Show the locally stored device image, or the default device drawable
     * @param imageView the view that shows the image
     */
    public void loadDeviceImage(ImageView imageView){
        // Stored images are looked up by the device DSN, and the device's default drawable is used
        // when none is stored.
        DeviceImageHandler deviceImageHandler = new DeviceImageHandler(_device.getDsn());

        // Load the local image first or the drawableImageRes if no image stored.
        Drawable localImg = getDeviceDrawable(AMAPCore.sharedInstance().getContext());
        deviceImageHandler.showLocalImage(imageView, localImg);
    }
}
