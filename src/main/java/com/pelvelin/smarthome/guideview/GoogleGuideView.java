/*
 * Supplies the Google variant of the guide pager. It overrides the base class hooks to use the
 * Google image and URL arrays, the Google downloader and "googleN.png" local file names, and
 * leaves page building, dots and refreshes to the base class.
 */
package com.pelvelin.smarthome.guideview;

import android.view.View;

import com.mitenia.agilelink.AppParameters;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.guideview.downloadimage.DownLoadGoogleImage;

public class GoogleGuideView extends GuideView {

    public GoogleGuideView(View parentView, String pageViewName, IGoToAPP goToAPP) {
        super(parentView, pageViewName, goToAPP);
    }

    @Override
    protected void initImageURLContent() {
        mVoiceWizardImages = AppParameters.mGoogleVoiceWizardImages;

        String locale = getLocaleCountry(mParentView.getContext());
        // Only a JP country code selects the _JA list. ES, CN and every other country use the
        // default Google URL list.
        if (locale.equalsIgnoreCase("ES")) {
            mVoiceWizardURLs = AppParameters.mGoogleVoiceWizardURLs;
        } else if (locale.equalsIgnoreCase("CN")) {
            mVoiceWizardURLs = AppParameters.mGoogleVoiceWizardURLs;
        } else if (locale.equalsIgnoreCase("JP")) {
            mVoiceWizardURLs = AppParameters.mGoogleVoiceWizardURLs_JA;
        } else {
            mVoiceWizardURLs = AppParameters.mGoogleVoiceWizardURLs;
        }
    }

    @Override
    protected void initDownLoadImage() {
        // Passing the base handler means each finished download can refresh its page by index.
        DownLoadGoogleImage.getInstance().startDownloadImage(mParentView.getContext(), mVoiceWizardURLs, mHandler);
    }

    @Override
    protected String acceptImageLocalPath(int i) {
        // Index 0 maps to google1.png under the Google guide directory, so file names are
        // one-based.
        return OEMInfo.getVoiceGuideGoogleImagePath() + "google" + (i + 1) + ".png";
    }
}
