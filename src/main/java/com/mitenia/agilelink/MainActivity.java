package com.mitenia.agilelink;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.mitenia.agilelink.framework.UIConfig;

/**
 * The app's one main screen: a content frame that shows one fragment at a time, with a back stack
 * of pushed fragments, and the shared "please wait" dialog.
 */
public class MainActivity extends AppCompatActivity {

    private static MainActivity _instance;
    private static UIConfig _uiConfig = new UIConfig();

    /** The wait dialog while it is shown, else null. */
    public ProgressDialog _progressDialog;

    protected boolean _noDevicesMode;

    public static MainActivity getInstance() {
        return _instance;
    }

    public static UIConfig getUIConfig() {
        return _uiConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        setContentView(R.layout.start_activity_main);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onBackStackChangedHandler();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        _instance = this;
    }

    @Override
    protected void onDestroy() {
        dismissWaitDialog();
        if (_instance == this) {
            _instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the fragment in the content frame; Back returns to the one shown before. The back stack
     * entry is named after the fragment's class.
     */
    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, fragment.getClass().getName());
    }

    /** As pushFragment(fragment), with the given tag as the fragment's tag and back stack name. */
    public void pushFragment(Fragment fragment, String tag) {
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Shows the fragment as the root of the content frame, dropping everything pushed. */
    protected void setRootFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /** Pops every pushed fragment, back to the root screen. */
    public void popBackstackToRoot() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The fragment shown in the content frame. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected void onBackStackChangedHandler() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    /** Set when the account has no devices, so the screen can offer adding one. */
    public void setNoDevicesMode(boolean noDevicesMode) {
        _noDevicesMode = noDevicesMode;
    }

    public boolean isNoDevicesMode() {
        return _noDevicesMode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the wait dialog, replacing one already shown. A null title shows "please wait"; the user
     * can't cancel it.
     */
    public void showWaitDialog(String title, String message) {
        dismissWaitDialog();
        if (isFinishing()) {
            return;
        }
        if (title == null) {
            title = getString(R.string.App_MSG_pleaseWait);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        _progressDialog = dialog;
    }

    public void showWaitDialog(int titleId, int messageId) {
        showWaitDialog(getString(titleId), getString(messageId));
    }

    public void dismissWaitDialog() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _progressDialog = null;
    }

    public void updateDialogText(String title, String message) {
        if (_progressDialog != null) {
            _progressDialog.setTitle(title);
            _progressDialog.setMessage(message);
        }
    }

    public void updateDialogText(int titleId, int messageId) {
        updateDialogText(getString(titleId), getString(messageId));
    }
}
