package com.pelvelin.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.mitenia.agilelink.MenuHandler;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.util.PasswordCrypt;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.fragments.HHMeChangerPwdFragment;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.handler.VoiceControlHandler;
import com.sunvalley.sunhome.R;

/**
 * Actions of this app's menus and settings rows.
 */
public class HHMenuHandler extends MenuHandler {

    /** Opens the settings screen. */
    public static void handleSettings() {
        HHMainActivity activity = HHMainActivity.getInstance();
        activity.startActivity(new Intent(activity, HHFingerPrintSettingsActivity.class));
    }

    /** Opens the account screen (change password, log out). */
    public static void handleMeAccount() {
        HHMainActivity.getInstance().pushFragment(HHMeChangerPwdFragment.newInstance());
    }

    /**
     * Lets the user pick a voice assistant (Alexa or Google Home) and opens its guide; offered from
     * the settings and right after adding a device (afterAddDevice).
     */
    public static void handleVocieControlWizard(boolean afterAddDevice) {
        final HHMainActivity activity = HHMainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        VoiceControlHandler voiceControlHandler = new VoiceControlHandler();
        voiceControlHandler.initData();
        final HHVoiceControlWizardAdapter adapter =
                new HHVoiceControlWizardAdapter(activity, voiceControlHandler.getmVCWBeans());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.start_voiceGuide_choose);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.msgHandlerGotoVoiceGuide(adapter.getItem(which));
            }
        });
        builder.setNegativeButton(R.string.App_BTN_Cancel, null);
        builder.show();
    }

    /**
     * Ends the session and shows the sign-in screen. With closeActivity the given activity is
     * closed too, unless it is the main screen (which then shows the sign-in).
     */
    public static void signOut(final Activity activity, final boolean closeActivity) {
        final HHMainActivity mainActivity = HHMainActivity.getInstance();
        AylaSessionManager sessionManager = AMAPCore.sharedInstance().getSessionManager();
        if (sessionManager == null) {
            signedOut(activity, mainActivity, closeActivity);
            return;
        }
        if (mainActivity != null) {
            mainActivity.showWaitDialog(null, mainActivity.getString(R.string.start_signOut_progress));
        }
        sessionManager.shutDown(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                signedOut(activity, mainActivity, closeActivity);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // The session is left behind either way
                signedOut(activity, mainActivity, closeActivity);
            }
        });
    }

    private static void signedOut(Activity activity, HHMainActivity mainActivity, boolean closeActivity) {
        AMAPCore.sharedInstance().setCurrentUser(null);
        PelvelinApplicationHandler.getInstance().onSignOut();
        // The saved password is forgotten, so the next start asks for it
        PasswordCrypt.encryptAndSave(AMAPCore.sharedInstance().getContext(), "");
        if (mainActivity != null) {
            mainActivity.showLoginDialog(true);
        }
        if (closeActivity && activity != null && activity != mainActivity) {
            activity.finish();
        }
    }
}
