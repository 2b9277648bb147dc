/*
 * Turns an error code and message from an IR data request into a short toast for the user, after
 * logging both through LogUtil. The numeric code is checked first; only when it matches neither
 * case does the message text choose the toast.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.widget.Toast;

import com.mitenia.agilelink.AgileLinkApplication;
import com.sunvalley.sunhome.R;

public class KookongErrorHandler {

    public static void onError(int errno, String errmsg) {
        LogUtil.e("onFail " + errno + "-" + errmsg);
        // The codes -3 and -2 pick their toast without looking at errmsg.
        if (errno == -3) {
            Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_ir_data_limit, Toast.LENGTH_SHORT).show();
        } else if (errno == -2) {
            Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_count_limit, Toast.LENGTH_SHORT).show();
        } else {
            // errmsg must be non-null here, because a switch on a null String throws
            // NullPointerException. "code 6" and "code 8" share the count-limit toast, "code 9"
            // and "code 10" share the data-limit toast, and any other text gets the generic error.
            switch (errmsg) {
                case "code 6":
                    Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_count_limit, Toast.LENGTH_SHORT).show();
                    break;
                case "code 8":
                    Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_count_limit, Toast.LENGTH_SHORT).show();
                    break;
                case "code 9":
                    Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_ir_data_limit, Toast.LENGTH_SHORT).show();
                    break;
                case "code 10":
                    Toast.makeText(AgileLinkApplication.getAppContext(), R.string.ir_TEXT_ir_data_limit, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(AgileLinkApplication.getAppContext(), R.string.CND_MSG_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
