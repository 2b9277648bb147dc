package com.pelvelin.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

import java.util.Locale;

/**
 * The service region row of the account screens: "Service location" and the region the account
 * is served from. The row is built into the given screen when the screen has none.
 */
public class MultiRegionViewHandler {

    private final Context mContext;
    private View sl_rl;

    public MultiRegionViewHandler(Context context, View parentView) {
        mContext = context;
        sl_rl = parentView.findViewById(R.id.sl_rl);
        if (sl_rl == null) {
            ViewGroup parent = parentView instanceof ViewGroup ? (ViewGroup) parentView : null;
            sl_rl = LayoutInflater.from(context).inflate(R.layout.start_region_selector, parent, false);
            if (parent != null) {
                parent.addView(sl_rl);
            }
        }
        TextView value = (TextView) sl_rl.findViewById(R.id.start_region_value);
        if (value != null) {
            value.setText(getRegion());
        }
    }

    /** The region of the phone's locale, e.g. "United States". */
    private String getRegion() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String name = locale.getDisplayCountry();
        return name.length() > 0 ? name : locale.getCountry();
    }

    public View getSl_rl() {
        return sl_rl;
    }
}
