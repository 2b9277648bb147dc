/*
 * Shows a dialog when a new device cannot be reached, with tips on moving closer and on the
 * blinking light. Try again closes it and calls IUnableConnect.tryAgain. The manual-connect link
 * closes it and opens HHAddDeviceManuallyConnectDialog, passing on the second listener. The close
 * icon only dismisses it. Both listeners come in through setListener, which must run before the
 * buttons are used. From onResume on, the dialog can't be cancelled by a touch outside it or by
 * the back key.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

/**
 * CND Add Device UnableConnect Dialog
 */

public class HHAddDeviceUnableConnectDialog extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "UnableConnectDialog";
    /**
     * Both listeners are assigned together by setListener; _iManuallyConnect is not called here
     * but handed to the manual-connect dialog.
     */
    private IUnableConnect _listener;
    private HHAddDeviceManuallyConnectDialog.IManuallyConnect _iManuallyConnect;

    public interface IUnableConnect {
        public void tryAgain();
    }

    public HHAddDeviceUnableConnectDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.hh_dialog_adddevice_unableconnect, container, false);

        Button button = (Button) mView.findViewById(R.id.unableConnect_try_btn);
        button.setOnClickListener(this);

        TextView connectTv = (TextView)mView.findViewById(R.id.unableConnect_ManuallyConnectTv);
        connectTv.setOnClickListener(this);
        ImageView closeImageView = (ImageView)mView.findViewById(R.id.unableconnect_closeiv);
        closeImageView.setOnClickListener(this);
        String strMoveCloser = SelectDeviceType.showCompleteTips(R.string.CND_text_moveCloser, getContext());
        TextView moveCloserTv = (TextView)mView.findViewById(R.id.unableConnect_moveclosetv);
        moveCloserTv.setText(strMoveCloser);

        TextView tipsTv = (TextView)mView.findViewById(R.id.unableConnect_tipstv);
        String strTips = getString(R.string.CND_text_tipsBlinking);
        // For the two listed vendor names, every "5" in the blinking-tip text becomes "8"; other
        // vendors see the string unchanged.
        if(OEMInfo.mVendorName.equals("tentenCNDev") || OEMInfo.mVendorName.equals("tentenUS")){
            strTips = strTips.replace("5","8");
        }
        tipsTv.setText(strTips);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // to prevent user from dismissing it via the back
        getDialog ().setCancelable (false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it on both key down and key up, while all other
        // keys are passed on to normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.unableConnect_try_btn){
            dismiss();
            // tryAgain is called without a null check, so setListener must have supplied a
            // listener before this button is tapped.
            _listener.tryAgain();
        }else if (view.getId() == R.id.unableConnect_ManuallyConnectTv) {
            dismiss();
            // The new dialog gets the manual-connect listener stored here and is shown through the
            // host activity's support fragment manager under the tag "UnableConnect".
            HHAddDeviceManuallyConnectDialog manuallyConnectDialog = new HHAddDeviceManuallyConnectDialog();
            manuallyConnectDialog.setListener(_iManuallyConnect);
            manuallyConnectDialog.show(getActivity().getSupportFragmentManager(), "UnableConnect");
        }else if(view.getId()==R.id.unableconnect_closeiv){
            // Closes the dialog without calling either listener.
            dismiss();
        }
    }

    public void setListener(IUnableConnect listener, HHAddDeviceManuallyConnectDialog.IManuallyConnect iManuallyConnect){
        this._listener = listener;
        this._iManuallyConnect = iManuallyConnect;
    }
}
