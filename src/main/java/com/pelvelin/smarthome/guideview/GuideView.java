/*
 * Builds a swipeable voice-assistant setup guide inside a given parent view, with one page per
 * entry of the bundled image array. Each page shows a downloaded image if that file exists on
 * disk, and otherwise a bundled drawable. The constructor runs a fixed sequence: it chooses the
 * image and URL arrays by device country, inflates the pages and indicator dots, shows a go-to-app
 * label on the last page, and starts a download whose handler refreshes single pages by index.
 * Subclasses swap the arrays, the local file naming and the downloader by overriding the protected
 * hooks, and page changes recolor the dot row.
 */
package com.pelvelin.smarthome.guideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.agilelink.AppParameters;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.guideview.downloadimage.DownLoadAlexaImage;
import com.sunvalley.sunhome.R;

import java.io.File;
import java.util.ArrayList;

public class GuideView implements View.OnClickListener {
    /**
     * Bundled drawable ids, one per page. The length of this array sets the page count, and each
     * entry is the fallback image for its page.
     */
    protected int[] mVoiceWizardImages;
    /**
     * Download URLs for the guide images, chosen by device country in initImageURLContent.
     */
    protected String[] mVoiceWizardURLs;

    private String                  mPageViewName   = "";
    protected int                   curPageIndex;

    /**
     * The views, imageViews and textViews lists are parallel: index i in each belongs to page i.
     */
    protected ArrayList<View>       views;
    protected ArrayList<ImageView>  imageViews;
    protected ArrayList<TextView>   textViews;

    public  View                    mParentView;
    private ImageView[]             pointViews;
    protected ViewPager             mWelcomeVP;
    protected LinearLayout          mWelcomePointLL;

    protected LayoutInflater        mLi;

    private IGoToAPP        mIGoToAPP;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object. Each message's obj must be an Integer page index, and that page's
     * image is reloaded from disk.
     */
    protected final Handler         mHandler    = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Integer imageIndex = (Integer) msg.obj;
            msgRefreshHandler(imageIndex);
        }
    };

    /**
     * The order matters. The arrays must be chosen before pages are inflated, the text views must
     * exist before the last label is set, and imageViews must be filled before downloads can post
     * refreshes. Overridden hooks run before a subclass's own constructor body, so they may rely
     * only on fields set here.
     */
    public GuideView(View parentView, String pageViewName, IGoToAPP goToAPP) {
        mPageViewName = pageViewName;
        mIGoToAPP = goToAPP;
        mParentView = parentView;
        initImageURLContent();
        initViewContentInfo();
        initViewShowValue();
        initDownLoadImage();
    }

    protected void initImageURLContent() {
        mVoiceWizardImages = AppParameters.mAlexaVoiceWizardImages;

        String locale = getLocaleCountry(mParentView.getContext());
        // JP picks the _JA list. ES, CN and every other country use the default Alexa list.
        if (locale.equalsIgnoreCase("ES")) {
            mVoiceWizardURLs = AppParameters.mAlexaVoiceWizardURLs;
        } else if (locale.equalsIgnoreCase("CN")) {
            mVoiceWizardURLs = AppParameters.mAlexaVoiceWizardURLs;
        } else if (locale.equalsIgnoreCase("JP")) {
            mVoiceWizardURLs = AppParameters.mAlexaVoiceWizardURLs_JA;
        } else {
            mVoiceWizardURLs = AppParameters.mAlexaVoiceWizardURLs;
        }
    }

    private void initViewContentInfo() {
        mWelcomeVP      =   (ViewPager)     mParentView.findViewById(R.id.ainit_welcomevp);
        mWelcomePointLL =   (LinearLayout)  mParentView.findViewById(R.id.ainit_welcomepointll);

        mLi = LayoutInflater.from(mParentView.getContext());

        // Pages must be built before the dots, because the dot count comes from views.size().
        initViewPageInfo();
        createPointViews(views.size());
        mWelcomeVP.setAdapter(mPagerAdapter);
        mWelcomeVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index within 0 to size-1, so it can index pointViews
                // directly.
                int pageIndex = position % views.size();
                curPageIndex = pageIndex;
                setBackground(pageIndex);
            }
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override public void onPageScrollStateChanged(int arg0) { }
        });
        mPagerAdapter.notifyDataSetChanged();
    }

    protected void initViewPageInfo() {

        views = new ArrayList<View>();
        imageViews = new ArrayList<ImageView>();
        textViews  = new ArrayList<TextView>();

        for(int i = 0; i < mVoiceWizardImages.length; i++) {
            // Each page inflates its own copy of the layout. The go-to-app label is hidden on
            // every page here and re-shown only on the last page by initViewShowValue.
            View item = mLi.inflate(R.layout.hh_page_guide5, null);
            views.add(item);

            ImageView showIv = (ImageView)item.findViewById(R.id.showIv);
            initImageValue(showIv, mVoiceWizardImages[i], i);

            imageViews.add(showIv);

            TextView gotoAPPTv  = (TextView)item.findViewById(R.id.guide_gotoapptv);
            gotoAPPTv.setVisibility(View.GONE);
            textViews.add(gotoAPPTv);

        }
    }

    /**
     * Prefers a file at the local path for this index, decoded as a bitmap. When no file exists,
     * for example before that image's download has finished, it falls back to the bundled drawable
     * id.
     */
    private void initImageValue(ImageView imageView, int defaultValue, int index) {
        String defaultLocalImagePath = acceptImageLocalPath(index);
        if (new File(defaultLocalImagePath).exists()) {
            Bitmap defaultBackImage = BitmapFactory.decodeFile(defaultLocalImagePath);
            imageView.setImageBitmap(defaultBackImage);
        }else {
            imageView.setImageResource(defaultValue);
        }
    }

    protected String acceptImageLocalPath(int index) {
        // Index 0 maps to alexa1.png under the Alexa guide directory, so file names are one-based.
        return OEMInfo.getVoiceGuideAlexaImagePath() + "alexa" + (index + 1) +".png";
    }

    protected void initDownLoadImage() {
        DownLoadAlexaImage.getInstance().startDownloadImage(mParentView.getContext(), mVoiceWizardURLs, mHandler);
    }

    protected String getLocaleCountry(Context context) {
        // Uses the country part of the current configuration locale, such as "JP".
        return context.getResources().getConfiguration().locale.getCountry() ;
    }

    private void msgRefreshHandler() {
        for(int i = 0; i < mVoiceWizardImages.length; i++) {
            msgRefreshHandler(i);
        }
    }

    /**
     * Re-runs the file-or-drawable choice for one page, so the page's image switches once its file
     * has been written.
     */
    private void msgRefreshHandler(int imageIndex) {
        initImageValue(imageViews.get(imageIndex), mVoiceWizardImages[imageIndex], imageIndex);
    }

    /**
     * The first dot starts selected in the primary theme color, and the rest use the light color.
     * Dot size and margins come from dimension resources.
     */
    private void createPointViews(int num) {
        pointViews = new ImageView[num];
        for (int i = 0; i < num; i++) {
            ImageView imgView = new ImageView(mParentView.getContext());
            pointViews[i] = imgView;
            if (i == 0) {
                imgView.setImageResource(R.drawable.hh_guide_status_select);
                imgView.setColorFilter(ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary), PorterDuff.Mode.SRC_ATOP);
            } else {
                imgView.setImageResource(R.drawable.hh_guide_status);
                imgView.setColorFilter(ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary_light), PorterDuff.Mode.SRC_ATOP);
            }

            int imgSize   = (int)mWelcomePointLL.getResources().getDimension(R.dimen.public_size_12);
            int imgMargin = (int)mWelcomePointLL.getResources().getDimension(R.dimen.public_size_5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
            params.setMargins(imgMargin, imgMargin, imgMargin, imgMargin);
            mWelcomePointLL.addView(imgView, params);
        }
    }

    private void setBackground(int pos) {
        // Recolors every dot on each call, so only the dot at pos stays highlighted.
        for (int i = 0; i < pointViews.length; i++) {
            if (i == pos) {
                pointViews[i].setImageResource(R.drawable.hh_guide_status_select);
                int color = ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary);
                pointViews[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                pointViews[i].setImageResource(R.drawable.hh_guide_status);
                int color = ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary_light);
                pointViews[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Pages are pre-built views held in the views list, and the adapter adds and removes them
     * rather than creating new ones.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);

        }
    };

    private void initViewShowValue() {
        // Replaces every "%@" placeholder in the string with the page name.
        String gotoAPPStr = mParentView.getContext().getString(R.string.CND_text_goToAPP).replace("%@", mPageViewName);

        // Only the last page shows the label. This needs at least one page, because an empty list
        // gives index -1.
        TextView toAPPTv = textViews.get(textViews.size() - 1);
        toAPPTv.setVisibility(View.VISIBLE);
        toAPPTv.setText(gotoAPPStr);
        toAPPTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIGoToAPP.goToAPP();
            }
        });
    }

    public ViewPager getmWelcomeVP() {
        return mWelcomeVP;
    }

    public LinearLayout getmWelcomePointLL() {
        return mWelcomePointLL;
    }

    public void onClick(View v) {
    }

    public void gotoHomePage(){
    }

    /**
     * The label text is built once in the constructor, so a name set here later does not change
     * it.
     */
    public void setmPageViewName(String pageViewName){
        mPageViewName = pageViewName;
    }

    /**
     * Callback run when the go-to-app label on the last page is tapped.
     */
    public static interface IGoToAPP{
        void goToAPP();
    }

}
