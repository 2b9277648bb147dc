/*
 * Vertical index bar of 28 entries, an up arrow, A to Z and #, each with an equal share of the
 * view's height. A touch is mapped to the entry under the finger and reported through
 * OnTouchAssortListener. Release, cancel, leaving the bar vertically or moving more than 100px
 * sideways from the down point ends the selection with onTouchAssortUP. onTouchEvent and onDraw
 * share selectIndex, which picks the highlighted entry, and every touch event triggers a redraw.
 */
package com.pelvelin.smarthome.fragments.IrController.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sunvalley.sunhome.R;

public class SideBar extends View {
    public static final String TAG = "com.pelvelin.smarthome.fragments.IrController.ui.SideBar";
    // 触摸事件
    private OnTouchAssortListener onTouch;
    // 字母表
    public static final String[] assort = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    // 选中
    private int selectIndex = -1;
    private Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
        this.onTouch = onTouch;
    }

    // 接口, 按下Item的字母和抬起事件监听回调函数
    public interface OnTouchAssortListener {

        void onTouchAssortListener(String str);

        void onTouchAssortUP();
    }

    /**
     * X position of the last ACTION_DOWN; later moves are measured against it to detect sideways
     * drift.
     */
    private float mLastMotionX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float y = event.getY();
        // 算出点击的字母索引位置
        int index = (int) (y / getHeight() * assort.length);

        // 非字母表内， 抬起事件
        if (index < 0 || index >= assort.length) {
            // A y outside the bar gives an out-of-range index and is treated as a release for any
            // action, even DOWN. On a 560px bar, y=560 gives 28, but y=-10 gives (int)(-0.5),
            // which is 0, so a slightly negative y still selects the arrow.
            selectIndex = -1;
            if (onTouch != null)
                onTouch.onTouchAssortUP();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = currentX;
                    selectIndex = index;
                    if (onTouch != null)
                        onTouch.onTouchAssortListener(assort[selectIndex]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The listener fires only when the entry under the finger changes while the
                    // finger is within 100px sideways of the down point, not on every move.
                    if (selectIndex != index && Math.abs(currentX-mLastMotionX)<=100f) {
                        selectIndex = index;
                        if (onTouch != null)
                            onTouch.onTouchAssortListener(assort[selectIndex]);
                    }
                    //左右滑动距离不能超过100f;
                    if (Math.abs(currentX-mLastMotionX)>100f && selectIndex != -1){
                        // After drifting, selectIndex is -1, so UP fires only once. Coming back
                        // within 100px selects the entry again, because -1 differs from any valid
                        // index.
                        selectIndex = -1;
                        if (onTouch!=null){
                            onTouch.onTouchAssortUP();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Both up and cancel end the selection, and the invalidate below redraws the bar
                // with no highlight.
                case MotionEvent.ACTION_CANCEL:
                    if (onTouch != null) {
                        onTouch.onTouchAssortUP();
                    }
                    selectIndex = -1;
                    break;
            }
        }

        invalidate(); // 告诉需要重绘
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // 每个字母占有的高度
        int singleHeight = viewHeight / assort.length;
        for (int i = 0; i < assort.length; i++) {
            paint.setAntiAlias(true); // 防锯齿
            paint.setTypeface(Typeface.DEFAULT);
            // Text size is 32% of the view width, so a 50px-wide bar draws 16px letters.
            paint.setTextSize((float) (viewWidth * 0.32));
            // 选中的状态
            if (i == selectIndex) {
                paint.setColor(getResources().getColor(R.color.ir_main_color));
            } else {
                paint.setColor(Color.parseColor("#616161"));
            }
            // x坐标等于中间原点-字符串得一半
            float xPos = viewWidth / 2 - paint.measureText(assort[i]) / 2;
            // The baseline sits at the bottom of slot i: entry 0 at singleHeight and entry 27 at
            // 28 times singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(assort[i], xPos, yPos, paint);
            // reset clears all paint state, which is why anti-aliasing, typeface and size are set
            // again on each pass of the loop.
            paint.reset(); // 重置画笔
        }
    }
}
