/*
 * Builds a five-page guide inside a given parent view. It inflates five fixed page layouts, sets
 * each page's picture from AppParameters, and feeds the pages to the ViewPager through the inner
 * adapter. It also adds one indicator dot per page to the dot row, and page selection recolors
 * those dots. The fifth page holds a tip text that shows the page name and, when tapped, hands
 * control to the IGoToAPP callback. All setup runs from the constructor, and each view is looked
 * up before it is used.
 */
package com.pelvelin.smarthome.guideview;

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
import com.sunvalley.sunhome.R;

import java.util.ArrayList;

/**
 * 语音引导页面控制类
 *      显示五个向导页面，包含五页viewpager页面切换，及指示器控件的切换处理操作
 */
public class GuideViewOld implements View.OnClickListener {
    /**
     * One dot per page, in page order, so a page index is also a dot index.
     */
    private ImageView[] pointViews;
    /** 向导页面的父控件 */
    public View mParentView;

    protected ViewPager mWelcomeVP;
    protected LinearLayout mWelcomePointLL;
    protected ArrayList<View> views;
    /** 记录当前页面索引值 */
    protected int                  curPageIndex;

    /** 向导页面切换到APP的TextView控件 */
    protected TextView guide_gotoapptv;
    protected ImageView show1;
    protected ImageView show2;
    protected ImageView show3;
    protected ImageView show4;
    protected ImageView show5;

    /**
     * Replaces the "%@" marker in the tip text; it must not be null, since String.replace throws
     * on a null replacement.
     */
    private String mPageViewName = "";

    private final Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }

        }
    };

    /**
     * ViewPager适配器，把views视图添加进viewpager中
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return views.size();
        }

        // Removes the same view that instantiateItem added for this position.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }
        // Returns the page view itself as the key, so isViewFromObject can match by identity.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    /** 从向导页面跳转到APP的回调 */
    private IGoToAPP mIGoToAPP;
    public interface IGoToAPP{
        /** 从向导页面跳转到APP主面 */
        public void goToAPP();
    }

    /**
     * initViewContentInfo must run first, because it finds guide_gotoapptv, which
     * initViewShowValue then fills.
     */
    public GuideViewOld(View parentView,String name, IGoToAPP iGotoAPP){
        mPageViewName = name;
        mIGoToAPP = iGotoAPP;
        mParentView = parentView;
        initViewContentInfo();
        initViewShowValue();
    }

    public void gotoHomePage(){
    }

    @Override
    public void onClick(View v) {

    }

    private void initViewContentInfo(){
        // Both views must exist in the parent layout, or the casts and later calls fail with null
        // views.
        mWelcomeVP = (ViewPager) mParentView.findViewById(R.id.ainit_welcomevp);
        mWelcomePointLL = (LinearLayout) mParentView.findViewById(R.id.ainit_welcomepointll);

        LayoutInflater inflater = LayoutInflater.from(mParentView.getContext());
        //加载固定图片
        View view1 = inflater.inflate(R.layout.hh_page_guide1, null);
        View view2 = inflater.inflate(R.layout.hh_page_guide2, null);
        View view3 = inflater.inflate(R.layout.hh_page_guide3, null);
        View view4 = inflater.inflate(R.layout.hh_page_guide4, null);
        View view5 = inflater.inflate(R.layout.hh_page_guide5, null);

        show1 = (ImageView) view1.findViewById(R.id.showIv);
        show2 = (ImageView) view2.findViewById(R.id.showIv);
        show3 = (ImageView) view3.findViewById(R.id.showIv);
        show4 = (ImageView) view4.findViewById(R.id.showIv);
        show5 = (ImageView) view5.findViewById(R.id.showIv);
        guide_gotoapptv = (TextView) view5.findViewById(R.id.guide_gotoapptv);

        // Runs once the five showIv images are found and before the pages reach the adapter.
        initViewImageViewInfo();

        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);

        // Sized from the page list, so the dots always match the five pages.
        createPointViews(views.size());
        mWelcomeVP.setAdapter(mPagerAdapter);

        mWelcomeVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With five pages the position is already 0 to 4, so the modulo leaves it
                // unchanged; selecting the fourth page gives index 3 and lights dot 3.
                curPageIndex = position % views.size();
                setBackground(curPageIndex);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tells the pager that the adapter's data is ready after the list and listener are set up.
        mPagerAdapter.notifyDataSetChanged();

        guide_gotoapptv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback given to the constructor must not be null, or this tap throws.
                mIGoToAPP.goToAPP();
            }
        });


    }

    /** 展示固定的向导引导图片 */
    protected void initViewImageViewInfo(){
        // AppParameters.mAlexaVoiceWizardImages must hold at least five resource ids, one per
        // page, in page order.
        show1.setImageResource(AppParameters.mAlexaVoiceWizardImages[0]);
        show2.setImageResource(AppParameters.mAlexaVoiceWizardImages[1]);
        show3.setImageResource(AppParameters.mAlexaVoiceWizardImages[2]);
        show4.setImageResource(AppParameters.mAlexaVoiceWizardImages[3]);
        show5.setImageResource(AppParameters.mAlexaVoiceWizardImages[4]);

    }

    /**
     * 创建指示器定点
     *
     * @param counts
     */
    private void createPointViews(int counts) {
        pointViews = new ImageView[counts];
        for (int i = 0; i < counts; i++) {
            pointViews[i] = new ImageView(mParentView.getContext());
            // Dot 0 starts selected because the pager opens on page 0 before any selection event
            // fires.
            if (i == 0) {
                pointViews[i].setImageResource(R.drawable.hh_guide_status_select);
                pointViews[i].setColorFilter(ContextCompat.getColor(mParentView.getContext(),
                        R.color.app_theme_primary), PorterDuff.Mode.SRC_ATOP);
            } else{
                pointViews[i].setImageResource(R.drawable.hh_guide_status);
                pointViews[i].setColorFilter(ContextCompat.getColor(mParentView.getContext(),
                        R.color.app_theme_primary_light), PorterDuff.Mode.SRC_ATOP);
            }
            // Each dot is a square of the public_size_12 dimension with public_size_5 margins on
            // every side.
            int marginW = (int) mWelcomePointLL.getResources().getDimension(R.dimen.public_size_12);
            int margin = (int) mWelcomePointLL.getResources().getDimension(R.dimen.public_size_5);
            LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(marginW, marginW);
            pointLayoutParams.setMargins(margin, margin, margin, margin);
            mWelcomePointLL.addView(pointViews[i], pointLayoutParams);
        }
    }

    /**
     * Every dot is reset on each call, so exactly one dot shows the selected drawable and primary
     * tint; an index outside 0 to 4 leaves all dots unselected.
     */
    private void setBackground(int selectItems) {
        for (int i = 0; i < pointViews.length; i++) {
            if (i == selectItems){
                pointViews[i].setImageResource(R.drawable.hh_guide_status_select);
                int color = ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary);
                pointViews[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }else{
                pointViews[i].setImageResource(R.drawable.hh_guide_status);
                int color = ContextCompat.getColor(mParentView.getContext(), R.color.app_theme_primary_light);
                pointViews[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * 从语音引导界面过度到APP主界面的提示
     */
    private void initViewShowValue(){
        /** 将提示文字中的%@替换为页面名称 */
        String val = mParentView.getContext().getString(R.string.CND_text_goToAPP);
        // For a tip string "Open %@" and the name "Echo", the text becomes "Open Echo".
        val = val.replace("%@", mPageViewName);
        guide_gotoapptv.setText(val);
    }

    public ViewPager getmWelcomeVP() {
        return mWelcomeVP;
    }

    public LinearLayout getmWelcomePointLL() {
        return mWelcomePointLL;
    }

    /**
     * Changes the stored name only; the tip text already set in the constructor is not rebuilt
     * here.
     */
    public void setmPageViewName(String mPageViewName) {
        this.mPageViewName = mPageViewName;
    }
}
