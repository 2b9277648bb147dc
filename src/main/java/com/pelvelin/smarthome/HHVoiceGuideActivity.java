/*
 * Reads the assistant choice from the launching intent and builds the matching guide view over the
 * content root. It hands itself to that view as the IGoToAPP callback, so the guide's last page
 * comes back to goToAPP. goToAPP launches the chosen package or its store page.
 */
package com.pelvelin.smarthome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.guideview.GoogleGuideView;
import com.pelvelin.smarthome.guideview.GuideView;
import com.sunvalley.sunhome.R;

/**
 * The guide pages for using the devices with a voice assistant: Alexa (type 1) or Google Home
 * (type 2), given as a VoiceControlWizardBean. The last page opens the assistant's app.
 */
public class HHVoiceGuideActivity extends AppCompatActivity implements GuideView.IGoToAPP {

    /**
     * The starter puts a serializable VoiceControlWizardBean under this key.
     */
    public static final String EXTRA_VOICE_CONTROL_TYPE = "VoiceControlType";

    private HHVoiceControlWizardAdapter.VoiceControlWizardBean mBean;
    private GuideView mGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity_voiceguide);

        mBean = (HHVoiceControlWizardAdapter.VoiceControlWizardBean)
                getIntent().getSerializableExtra(EXTRA_VOICE_CONTROL_TYPE);
        // Without the extra the screen closes at once, before any view or action bar is set up, so
        // mGuideView stays null.
        if (mBean == null) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mBean.getmVCWName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View root = findViewById(android.R.id.content);
        // WCWB_ASSISTANT selects GoogleGuideView and any other type selects GuideView. Both get
        // the same root, the bean's name as title and this activity as callback.
        if (mBean.getmVCWType() == HHVoiceControlWizardAdapter.VoiceControlWizardBean.WCWB_ASSISTANT) {
            mGuideView = new GoogleGuideView(root, mBean.getmVCWName(), this);
        } else {
            mGuideView = new GuideView(root, mBean.getmVCWName(), this);
        }
    }

    /** Opens the assistant's app, or its store page when it isn't installed. */
    @Override
    public void goToAPP() {
        String packageName = mBean.getmVCWPackage();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // If no store app handles that URI, startActivity throws, the exception is only printed
        // and no result is set. RESULT_OK is recorded only after a successful start.
        try {
            startActivity(intent);
            setResult(RESULT_OK);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the guide; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
