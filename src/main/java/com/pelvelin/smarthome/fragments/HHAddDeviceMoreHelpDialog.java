/*
 * Offers the help choices for adding a device: restart the setup, exit the setup, or just close
 * the dialog. onCreateView inflates the help layout and sets the title through
 * SelectDeviceType.showCompleteTips. It shows the icon that SelectDeviceType.showDeviceIcon picks
 * for SelectDeviceType.SDT, and routes three views to onClick. Restart and exit each dismiss the
 * dialog and then call restart or exitConfigSetup on the ChooseAPResults listener. A listener must
 * be set through setListener before those two can be tapped.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

public class HHAddDeviceMoreHelpDialog extends DialogFragment implements View.OnClickListener{
    private static final String LOG_TAG = "CheckRouterDialog";
    /**
     * Reuses the ChooseAPResults callback type from HHAddDeviceChooseAPDialog, so one handler can
     * serve both dialogs.
     */
    private HHAddDeviceChooseAPDialog.ChooseAPResults _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_dialog_adddevice_morehelp, container, false);

        ImageView closeDialogBtn = (ImageView) v.findViewById(R.id.dialog_closeiv);
        Button restartBtn = (Button) v.findViewById(R.id.mh_restn);
        TextView titleTv = (TextView) v.findViewById(R.id.mh_titletv);
        TextView exitTv = (TextView) v.findViewById(R.id.mh_exitTv);
        ImageView deviceIv = (ImageView) v.findViewById(R.id.mh_deviceiv);

        titleTv.setText(SelectDeviceType.showCompleteTips(R.string.CND_text_moveRouter, getContext()));

        exitTv.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
        closeDialogBtn.setOnClickListener(this);
        // The icon depends on the value of SelectDeviceType.SDT at the time the view is created; a
        // later change does not update it.
        deviceIv.setImageResource(SelectDeviceType.showDeviceIcon(SelectDeviceType.SDT));

        return v;
    }

    @Override
    public void onClick(View v) {

        // Restart and exit both dismiss before calling back. The close icon only dismisses, and
        // the listener is not told.
        if (v.getId() == R.id.mh_restn) {
            dismiss();
            _listener.restart();
        } else if (v.getId() == R.id.mh_exitTv) {
            dismiss();
            _listener.exitConfigSetup();
        }else if (v.getId() == R.id.dialog_closeiv) {
            dismiss();
        }
    }

    public void setListener(HHAddDeviceChooseAPDialog.ChooseAPResults listener){
        this._listener = listener;
    }

}
