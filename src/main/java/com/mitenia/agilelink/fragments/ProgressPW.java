/*
 * Wraps a full-height popup centered over a view, with a 30-second timeout. showPW displays it and
 * queues a delayed message. The caller's finish callback runs if that message arrives before
 * dismissPW.
 */
package com.mitenia.agilelink.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ProgressPW {
    public PopupWindow popupWindow;
    private final int mCloseTime = 30 * 1000; // 30s
    /**
     * Bound to the constructing thread's looper, so the callback runs on that thread. Only
     * messages whose what is 0 trigger it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                mIProgressFinish.pwFinishHandler();
            }
        }
    };

    private IProgressFinish mIProgressFinish;

    public interface IProgressFinish {
        void pwFinishHandler();
    }


    public ProgressPW(Context mContext, int layoutId, IProgressFinish iProgressFinish) {
        mIProgressFinish = iProgressFinish;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(layoutId, null);
        popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
    }

    public void showPW(View v) {
        // The timeout only invokes the callback; the popup stays visible unless the callback
        // dismisses it.
        mHandler.sendEmptyMessageDelayed(0, mCloseTime);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismissPW() {
        // Removes every pending message 0, including any queued by repeated showPW calls, so the
        // callback cannot fire after closing.
        mHandler.removeMessages(0);
        popupWindow.dismiss();
    }
}
