/*
 * Builds a looping frame animation from drawable resource IDs and starts it on an ImageView,
 * loading each frame through getDraw.
 */
package com.pelvelin.smarthome.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AnimationUtil {

    public static Drawable getDraw(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
    public static void showFrameAnimation(Context context, int[] resIds, ImageView imageview) {

        AnimationDrawable animDrawable = new AnimationDrawable();

        // A null array still sets and starts an animation, just with no frames.
        if (resIds != null) {
            for (int resId : resIds) {
                Drawable draw = getDraw(context, resId);
                // Each frame shows for 200 ms, so a full cycle takes frames × 200 ms; for example,
                // 5 frames loop once a second.
                animDrawable.addFrame(draw, 200);// 设置
                // 帧数
                // 以及播放这帧的时间
            }
        }
        animDrawable.setOneShot(false); // 循环播放
        imageview.setImageDrawable(animDrawable); // 添加动画
        animDrawable.start(); // 启动动画
    }
}
