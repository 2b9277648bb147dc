/*
 * Google variant of the older guide. Its only override fills the five inherited image slots, in
 * order, with bundled Google drawables rather than downloaded files.
 */
package com.pelvelin.smarthome.guideview;

import android.view.View;

import com.sunvalley.sunhome.R;

public class GoogleGuideViewOld extends GuideViewOld {
    public GoogleGuideViewOld(View parentView, String pageViewName, IGoToAPP goToAPP) {
        super(parentView, pageViewName, goToAPP);
    }

    @Override
    protected void initViewImageViewInfo() {
        show1.setImageResource(R.drawable.hh_vgooole1);
        show2.setImageResource(R.drawable.hh_vgooole2);
        show3.setImageResource(R.drawable.hh_vgooole3);
        show4.setImageResource(R.drawable.hh_vgooole4);
        show5.setImageResource(R.drawable.hh_vgooole5);
    }

}
