package com.pelvelin.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法工具
 *
 */
public class KeybordS {
	/**
	 * 打开软键盘
	 * @param mEditText
	 * @param mContext
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
	        InputMethodManager imm = (InputMethodManager) mContext
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Both calls use SHOW_FORCED, so the keyboard stays open until it is hidden
	        // explicitly, e.g. by closeKeybord.
	        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
	                InputMethodManager.HIDE_IMPLICIT_ONLY);
	        
	}
	/**
	 * 关闭软键盘
	 * @param mEditText
	 * @param mContext
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token picks the window; flag 0 hides the keyboard however it was
        // shown.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	
	
	/**
	 * 判断软键盘是否显示
	 * @param activity
	 * @return
	 */
	public static boolean isSoftInputShow(Activity activity) {
		
		int isOpen = 0;
		
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Besides an active input method and a focused view, the visible frame of the window
			// must end above the bottom of the display, i.e. the keyboard covers part of it.
			if (imm.isActive() && activity.getWindow().getCurrentFocus() != null) {
				Rect frame = new Rect();
				view.getWindowVisibleDisplayFrame(frame);
				Point size = new Point();
				activity.getWindowManager().getDefaultDisplay().getSize(size);
				if (frame.bottom < size.y) {
					isOpen = 1;
				}
			}
		}
    	return isOpen == 1;
	}
}
