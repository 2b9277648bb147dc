/*
 * Dialog reached when the user's network is missing from the access point list. The help text
 * dismisses it, asks the ChooseAPResults listener to close the chooser, and opens the more-help
 * dialog with the same listener. The rescan button dismisses it and asks the listener to refresh
 * Wi-Fi. The close icon only dismisses. setListener must be called before the help or rescan
 * actions run, since both call the listener without a null check.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

public class HHAddDeviceCheckRouterDialog extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = "CheckRouterDialog";

    private HHAddDeviceChooseAPDialog.ChooseAPResults _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_dialog_adddevice_checkrouter, container, false);

        ImageView closebtn = (ImageView) view.findViewById(R.id.dialog_closeiv);
        // A TextView that acts as the help button and shares this class's onClick handler.
        TextView rechoosebtn = (TextView) view.findViewById(R.id.cr_helpTv);
        Button rescanbtn = (Button) view.findViewById(R.id.cr_rescanbtn);
        rechoosebtn.setOnClickListener(this);
        rescanbtn.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cr_helpTv) {
            dismiss();
            // The chooser is closed through the listener after this dialog is dismissed, so
            // neither stays under the help dialog.
            _listener.closeChooseAP();
            Log.i(LOG_TAG, "nod: handleConnectToHiddenWiFi");
            HHAddDeviceMoreHelpDialog checkrouterdialog = new HHAddDeviceMoreHelpDialog();
            // The more-help dialog reports to the same receiver as the chooser.
            checkrouterdialog.setListener(_listener);
            checkrouterdialog.show(getActivity().getSupportFragmentManager(), "ConnectToHiddenWiFi");
        } else if (v.getId() == R.id.cr_rescanbtn) {
            dismiss();
            _listener.refreshWiFi();
        } else if (v.getId() == R.id.dialog_closeiv) {
            dismiss();
        }
    }

    public void setListener(HHAddDeviceChooseAPDialog.ChooseAPResults listener) {
        _listener = listener;
    }
}
