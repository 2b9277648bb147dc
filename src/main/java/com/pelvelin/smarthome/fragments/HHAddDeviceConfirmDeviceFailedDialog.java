/*
 * Shows the manual Wi-Fi connection instructions as a dialog and reports back to a caller when the
 * user says the connection is done. onCreateView inflates the layout, fills its texts from string
 * resources and routes taps on the connected text and the close icon to this class's onClick. The
 * connected tap closes the dialog and then calls connectedHandler on the listener. The close icon
 * only dismisses. setListener must be called before the connected text can be tapped, because
 * onClick calls the listener directly.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

public class HHAddDeviceConfirmDeviceFailedDialog extends DialogFragment implements View.OnClickListener{
    private static final String LOG_TAG = "ManuallyConnectDialog";
    /**
     * Receives the connectedHandler callback; it is set only through setListener.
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

        // showCompleteTips builds the full text from the resource id and the context, so the
        // wording is worked out each time the view is created.
        connectedBtn.setText(SelectDeviceType.showCompleteTips(R.string.CND_text_connectedWifi ,getContext()));
        tipstv.setText(SelectDeviceType.showCompleteTips(R.string.CND_text_selecDeviceWiFi ,getContext()));
        // Every "__" in the come-back string is replaced with the app name, e.g. "Return to __"
        // becomes "Return to " followed by the app name.
        comebackTv.setText(getActivity().getString(R.string.CND_text_comeBackAPP).replace("__",getActivity().getString(R.string.app_sunhome_name)));
        wifiNameTv.setText("iFut-XXXXXXXX");
        appIcon.setImageResource(R.drawable.icon_sunhome);

        connectedBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        // One listener serves both clickable views, so the view id picks the action; taps on any
        // other view do nothing.
        if (v.getId() == R.id.mc_connectedTv) {
            // The dialog is asked to close before the callback runs, so whatever the handler
            // starts follows the dismissal.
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
