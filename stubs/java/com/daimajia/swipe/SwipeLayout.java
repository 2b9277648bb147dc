// Stands in for the swipe-row library's layout: a list row that slides open to show the buttons
// hidden under it. The last child is the surface; the first child is the bottom view, laid out at
// the right edge (layout_gravity="right"). A drag to the left slides the surface away to show it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view stays in place and is uncovered by the surface. */
        LayDown,
        /** The bottom view is pulled in from the right edge together with the surface. */
        PullOut
    }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    /** How far the surface is moved: 0 closed, -bottom width open. */
    private float offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void open() {
        setOffset(-bottomWidth());
    }

    public void close() {
        setOffset(0);
    }

    public boolean isOpen() {
        return offset != 0 && offset == -bottomWidth();
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // keeps an open row open (at the new width) after a relayout
        if (offset != 0) {
            offset = -bottomWidth();
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && getBottomView() != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                return getBottomView() != null;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setOffset(downOffset + ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settles to the nearer end; a tap on an open row closes it
                if (dragging && offset < -bottomWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int bottomWidth() {
        View bottom = getBottomView();
        return bottom != null ? bottom.getWidth() : 0;
    }

    private void setOffset(float value) {
        offset = Math.max(-bottomWidth(), Math.min(0, value));
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        surface.setTranslationX(offset);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() + offset : 0);
    }
}
