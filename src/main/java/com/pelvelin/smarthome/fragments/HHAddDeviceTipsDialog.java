/*
 * Shows a full-screen dialog with a tip about adding devices, with the app name filled into both
 * texts. The checkbox stores a "show tips" choice through AddDeviceTipsHandler each time it
 * changes. Cancel only closes the dialog. Next closes it and then calls the NextHandlerListener
 * registered through the setter.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.handler.AddDeviceTipsHandler;
import com.sunvalley.sunhome.R;

/**
 * CND Add Device Tips Dialog
 */

public class HHAddDeviceTipsDialog extends DialogFragment {
    private Activity activity;
    public static final String ADD_POSITION = "ADD_POSITION";

    private Button adt_cancelbtn, adt_nextbtn;
    private TextView adt_showtipsTv, adt_showtips1Tv;
    private ImageView adt_showiconiv;
    private CheckBox adt_showtipscb;

    /**
     * Callback run when the user taps Next, after the dialog has been dismissed.
     */
    public interface NextHandlerListener {
        void next();
    }

    /**
     * Must be set before the Next button is tapped, because the click handler calls it without a
     * null check.
     */
    private NextHandlerListener _nextHandlerListener;
    public NextHandlerListener get_nextHandlerListener() {
        return _nextHandlerListener;
    }

    public void set_nextHandlerListener(NextHandlerListener _nextHandlerListener) {
        this._nextHandlerListener = _nextHandlerListener;
    }

    /**
     * The arguments bundle is created empty; nothing is read from it in this class.
     */
    public static HHAddDeviceTipsDialog newInstance() {

        HHAddDeviceTipsDialog fragment = new HHAddDeviceTipsDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app theme with the normal style in place of the default dialog look.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View mView = inflater.inflate(R.layout.hh_layout_adddevicetips, container, false);
        // Stretches the dialog window to match the parent in both directions, so it covers the
        // screen.
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(wlp);

        adt_showiconiv = (ImageView) mView.findViewById(R.id.adt_showiconiv);
        adt_showiconiv.setImageResource(R.drawable.icon_sunhome);
        adt_showtipsTv = (TextView) mView.findViewById(R.id.adt_showtipsTv);
        adt_showtips1Tv = (TextView) mView.findViewById(R.id.adt_showtips1Tv);
        adt_showtipscb = (CheckBox) mView.findViewById(R.id.adt_showtipscb);
        adt_cancelbtn = (Button) mView.findViewById(R.id.adt_cancelbtn);
        adt_nextbtn = (Button) mView.findViewById(R.id.adt_nextbtn);

        String strAppName = getContext().getString(R.string.app_sunhome_name);

        // Every "%@" placeholder in the title and tip strings is replaced with the app name.
        String strTitle =  getContext().getString(R.string.CND_text_addDeviceTipsTitle).replace("%@", strAppName);
        adt_showtipsTv.setText(strTitle);

        String strTips = getContext().getString(R.string.CND_text_addDeviceTips1).replace("%@", strAppName);
        adt_showtips1Tv.setText(strTips);

        adt_showtipscb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved on every toggle, both on and off, not only when the dialog
                // closes.
                AddDeviceTipsHandler.getInstance().saveShow(isChecked);
            }
        });

        adt_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adt_nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener's next step starts with this dialog already
                // closing.
                dismiss();
                _nextHandlerListener.next();
            }
        });

        return mView;
    }
}
