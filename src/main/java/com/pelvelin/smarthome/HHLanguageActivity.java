/*
 * Shows a fixed two-row language list under the voice-control wizard title. The rows are an "en"
 * entry and a "ja" entry, built in that order. onCreate runs findView, initView and setListener in
 * sequence: the last two need the ListView that findView looks up. Tapping a row does nothing.
 * isAvilible checks whether a package name is among the installed packages.
 */
package com.pelvelin.smarthome;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.adapters.HHLanguageAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Language settings interface
 */
public class HHLanguageActivity extends AppCompatActivity {

    public static final String VOICE = "VOICE";
    private ListView aclanguage_lv;
    private TextView aclanguage_titletv;

    boolean isNeedFinish = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the activity directly instead of going through onBackPressed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_activity_language);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        actionBar.setTitle(R.string.addConfig_BTN_voiceControlWizard);
        // Must run first, because initView and setListener use the ListView it assigns.
        findView();
        initView();
        setListener();

    }

    @Override
    public void finish() {
        super.finish();

    }


    private HHLanguageAdapter mAdapter;

    private void findView() {
        aclanguage_lv = (ListView) findViewById(R.id.aclanguage_lv);
        aclanguage_titletv = (TextView) findViewById(R.id.aclanguage_titletv);

        // Replaces the %@ placeholder in the tip text with the app name.
        String msg = getString(R.string.addConfig_text_VCWTip);
        msg = msg.replace("%@", getString(R.string.app_sunhome_name));
    }

    private List<HHLanguageAdapter.LanguageBean> mLBeans;

    private void initView() {
        // A new list is built on each onCreate, and rows appear in insertion order, with English
        // first.
        mLBeans = new ArrayList<>();

        HHLanguageAdapter.LanguageBean mLanguageBean = new HHLanguageAdapter.LanguageBean();
        mLanguageBean.setmLName("English");
        mLanguageBean.setmLCode("en");
        mLBeans.add(mLanguageBean);

        HHLanguageAdapter.LanguageBean mLanguageBean1 = new HHLanguageAdapter.LanguageBean();
        mLanguageBean1.setmLName("日语");
        mLanguageBean1.setmLCode("ja");
        mLBeans.add(mLanguageBean1);

        mAdapter = new HHLanguageAdapter(HHLanguageActivity.this, mLBeans);
        aclanguage_lv.setAdapter(mAdapter);
    }

    private void setListener() {
        // The handler body is empty, so selecting a row has no effect here.
        aclanguage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Copies every installed package name into a list, then does a linear contains check. Flag 0
     * asks for no extra package details. A null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName) {
        // Get the package management class from the context
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// Determine whether the package name is in the collection or not

    }

}
