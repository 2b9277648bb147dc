/*
 * Hosts the automation condition picker in a single content frame. An empty AUTO_COND extra opens
 * the condition list fragment; any other value opens the details fragment for the sunstatus
 * condition type with that value. pushFragment swaps in later pages with fade animations and a
 * back-stack entry. onBackPressed pops one entry when a details fragment is visible on a non-empty
 * stack, and otherwise uses the default back behaviour.
 */
package com.pelvelin.smarthome;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.mitenia.agilelink.framework.Logger;
import com.pelvelin.jumppointsdk.AutoConditions;
import com.pelvelin.smarthome.fragments.HHSmartConditionsDetailsFragment;
import com.pelvelin.smarthome.fragments.HHSmartConditionsFragment;
import com.sunvalley.sunhome.R;

import java.util.List;

/**
 * Automation condition selection
 */
public class HHConditionsActivity extends AppCompatActivity {
    private static final String LOG_TAG = "HHSetImageActivity";
    Fragment mFragment;
    /**
     * Intent extra key for the condition value. The empty string selects the list page.
     */
    public static final String AUTO_COND = "AUTO_COND";

    /**
     * Set from the intent in onCreate. onResume compares it with "" again to know that mFragment
     * is the list fragment.
     */
    private String mCondType ="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_activity_content_frame);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }

        mCondType = getIntent().getStringExtra(AUTO_COND);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // For example, an extra of "" gives the list page, while any non-empty value is passed to
        // the details fragment under the sunstatus type.
        if (mCondType.equals("")){
            mFragment = HHSmartConditionsFragment.newInstance("");
        }else {
            mFragment = HHSmartConditionsDetailsFragment.newInstance(AutoConditions.AutoCondType.sunstatus.stringValue(), mCondType);
        }

        // The first page is added without a back-stack entry, so pressing back on it leaves the
        // activity.
        transaction.replace(R.id.content_frame, mFragment);
        transaction.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast holds because an empty mCondType is exactly the case where onCreate created an
        // HHSmartConditionsFragment.
        if (mCondType.equals("")){
            ((HHSmartConditionsFragment)mFragment).updateActionBarInfo(this, R.string.smart_text_selectCondition);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same back logic as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Transfer to the new Fragment page
     * @param fragment
     */
    public void pushFragment(Fragment fragment) {
        Logger.logInfo(LOG_TAG, "pushFragment " + fragment.getClass().getSimpleName());
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.abc_fade_out);

        // The entry is named after the fragment's class, so back returns to the page shown before
        // the push.
        transaction.replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment currentFragment = getVisibleFragment();

        // Default back runs when the stack is empty, nothing is visible, or the visible page is
        // not a details fragment. Otherwise exactly one entry is popped.
        if (count == 0 || currentFragment == null || !(currentFragment instanceof HHSmartConditionsDetailsFragment)) {
            Log.e(LOG_TAG, "hh_back: onBackPressed super");
            super.onBackPressed();
        } else {
            superBackPressed(1);
        }
    }

    /**
     * Returns the first fragment, in the manager's list order, whose user-visible hint is true.
     * Returns null when none is.
     */
    Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.getUserVisibleHint())
                return fragment;
        }
        return null;
    }

    /**
     * call the super function
     * @param backTo
     */
    private void superBackPressed(int backTo) {
        // Calls the default back handler backTo times. With 1, as onBackPressed passes, it pops a
        // single back-stack entry.
        int i = 0;
        while (i < backTo) {
            super.onBackPressed();
            i++;
        }
    }
}
