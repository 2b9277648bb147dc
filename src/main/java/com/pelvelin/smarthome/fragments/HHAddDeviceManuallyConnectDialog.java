/*
 * Shows the manual Wi-Fi connection instructions in a dialog that can be closed only by its own
 * buttons. onCreateView fills the layout from resources and wires the connected text and the close
 * icon to onClick. onResume then turns off cancelling by outside touch, by cancel and by the back
 * key. A tap on the connected text dismisses the dialog and calls connectedHandler on the listener
 * given to setListener. That listener must be set before the user can tap. The close icon only
 * dismisses.
 */
package com.pelvelin.smarthome.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

public class HHAddDeviceManuallyConnectDialog extends DialogFragment implements View.OnClickListener{
    private static final String LOG_TAG = "ManuallyConnectDialog";
    /**
     * Callback target for the connected tap; it stays null until setListener is called.
     */
    private IManuallyConnect _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.hh_dialog_adddevice_manuallyconnect, container, false);

        TextView connectedBtn = (TextView) v.findViewById(R.id.mc_connectedTv);
        ImageView closeIv = (ImageView) v.findViewById(R.id.unableconnect_closeiv);
        TextView tipstv = (TextView) v.findViewById(R.id.mc_selectWifiTipsTv);
        TextView wifiNameTv = (TextView) v.findViewById(R.id.mc_wifinameTv);
        TextView comebackTv = (TextView) v.findViewById(R.id.mc_comeBackAPPtv);
        ImageView appIcon = (ImageView) v.findViewById(R.id.mc_appicontv);

        // showCompleteTips turns the resource id into the final text with the current context; the
        // same is done for the tips line below.
        connectedBtn.setText(SelectDeviceType.showCompleteTips(R.string.CND_text_connectedWifi ,getContext()));
        tipstv.setText(SelectDeviceType.showCompleteTips(R.string.CND_text_selecDeviceWiFi ,getContext()));
        // Each "%@" in the come-back string is replaced with the app name, so "Open %@" becomes
        // "Open " followed by the name.
        comebackTv.setText(getActivity().getString(R.string.CND_text_comeBackAPP).replace("%@",getActivity().getString(R.string.app_sunhome_name)));
        wifiNameTv.setText("iFut-XXXXXXXX");
        appIcon.setImageResource(R.drawable.icon_sunhome);

        connectedBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        // The dialog exists by onResume, so getDialog() can be used here when the fragment is
        // shown as a dialog. These settings are applied again on every resume.
        super.onResume();
        // With cancelling and outside touches turned off, the back-key listener below is the only
        // other way the dialog could close, and it blocks that too.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can only be closed by its own buttons
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key, so the dialog stays open. Returning false
                // for every other key lets normal handling go on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }  else {
                    return false;
                }

            }
        });
    }
    @Override
    public void onClick(View v) {

        // The view id decides the action because both clickable views share this listener.
        if (v.getId() == R.id.mc_connectedTv) {
            // The dialog is dismissed first and the listener is notified after, so the caller gets
            // control once the dialog is closing.
            dismiss();
            _listener.connectedHandler();
        }else if (v.getId() == R.id.unableconnect_closeiv) {
            dismiss();
        }
    }

    public interface IManuallyConnect{
        void connectedHandler();
    }

    public void setListener(IManuallyConnect listener){
        this._listener = listener;
    }

}
