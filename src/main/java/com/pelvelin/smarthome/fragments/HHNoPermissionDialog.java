/*
 * Shows a dialog telling the user that a permission is missing, with a tip that has the app name
 * filled in. When the user taps the agree text, the dialog dismisses itself and then calls an
 * IRequestPermission callback. The caller must register that callback through setListener before
 * the agree tap. In onResume the dialog is made non-cancelable, and the back key closes the whole
 * host activity instead of just the dialog.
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

import com.sunvalley.sunhome.R;

public class HHNoPermissionDialog extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = "ManuallyConnectDialog";
    /**
     * Set through setListener. onClick calls it only for the agree text, after the dialog has been
     * dismissed.
     */
    private IRequestPermission _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_dialog_nopermision, container, false);

        ImageView mCancel = (ImageView) v.findViewById(R.id.dialog_closeiv);



        TextView agreeTv = (TextView) v.findViewById(R.id.np_agreeTv);
        ImageView selectAppsIv = (ImageView) v.findViewById(R.id.np_selectAppsiv);
        TextView selectAppsTipsTv = (TextView) v.findViewById(R.id.np_selectAppsTipsTv);
        TextView selectAppNameTv = (TextView) v.findViewById(R.id.np_selectAppNameTv);

        String mprojectName = getActivity().getString(R.string.app_sunhome_name);

        // String.replace swaps every literal "%@" in the template for the app name. A template
        // like "Select %@" with the name "X" becomes "Select X".
        selectAppsTipsTv.setText(getActivity().getString(R.string.permission_text_selectTheApp).replace("%@",mprojectName));
        selectAppNameTv.setText(mprojectName);
        selectAppsIv.setImageResource(R.drawable.icon_sunhome);



        agreeTv.setOnClickListener(this);
        selectAppsIv.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is done in onResume because getDialog returns the dialog built for this fragment,
        // which exists by this point. With cancel and outside touch turned off, the controls wired
        // in onCreateView and the back key below are the only ways to leave.
        this.getDialog().setCancelable(false);
        this.getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back finishes the host activity rather than only closing the dialog. Returning
                // true consumes the key, and other keys return false so they are handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
    }




    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.np_agreeTv){
            // Dismiss comes first and the listener is told to request the permission after it. The
            // close icon only dismisses.
            this.dismiss();
            _listener.requestPermission();
        }else if(v.getId() == R.id.dialog_closeiv){
            this.dismiss();
        }
    }

    /**
     * Implemented by the host, which performs the actual permission request when the user agrees.
     */
    public interface IRequestPermission{
        public void requestPermission();
    }


    public void setListener(IRequestPermission listener) {
        this._listener = listener;
    }


}
