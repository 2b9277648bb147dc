/*
 * Draws a group title above the first item of each run of RecyclerView items that share a title,
 * with the title for each adapter position taken from the DecorationCallback. getItemOffsets
 * reserves a 32dp gap above each item that starts a group, and onDraw fills that gap with a
 * rectangle and the upper-cased title. Groups are runs of consecutive positions, so the adapter
 * must keep items with the same title next to each other, or that title is drawn once per run.
 */
package com.pelvelin.smarthome.fragments.IrController.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.sunvalley.sunhome.R;

public class SectionDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SectionDecoration";
    private TextPaint textPaint;
    private Paint paint;
    /**
     * Header height in pixels, used both to reserve the gap in getItemOffsets and to place the
     * header rectangle in onDraw.
     */
    private int topGap;
    private Paint.FontMetrics fontMetrics;
    private DecorationCallback callback;

    public SectionDecoration(Context context, DecorationCallback decorationCallback) {
        Resources res = context.getResources();
        callback = decorationCallback;
        //分割线
        paint = new Paint();
        paint.setColor(res.getColor(android.R.color.transparent));
        //标题
        textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(context, 18));
        textPaint.setColor(res.getColor(R.color.ir_main_color));
        textPaint.getFontMetrics(fontMetrics);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        topGap = dp2px(context, 32);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        Log.i(TAG, "getItemOffsets：" + pos);
        if (pos == 0 || isFirstInGroup(pos)) { //同组的第一个才添加padding
            outRect.top = topGap;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //当前屏幕可见区域内recyclerview的leftX、rightX开始建立分割区域
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            // Fetched for every visible child, not only for group starts, so the callback must
            // return a non-null title for every position.
            String group = callback.getTitle(pos).toUpperCase();
            //每组分割线只建立在第一个子view上
            if (pos == 0 || isFirstInGroup(pos)) {
                // The header fills the reserved gap, from topGap above the child's top down to its
                // top. The text baseline sits on the child's top edge, 30px in from the left
                // padding.
                int groupBottom = view.getTop();
                int groupTop = groupBottom - topGap;
                c.drawRect(left, groupTop, right, groupBottom, paint);
                c.drawText(group, left + 30, groupBottom, textPaint);
            }
        }
    }

    //返回false意味着这一项与上一项处在同一个组内，返回true意味着当前项与前一项不再一个组内
    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            String currentGroupTag = callback.getTitle(pos);
            String lastGroupTag = callback.getTitle(pos - 1);
            return !lastGroupTag.equals(currentGroupTag);
        }
    }

    /**
     * dp 转成px
     */
    protected int dp2px(Context context, int dp) {
        // The cast truncates the result: 32dp at density 1.5 gives 48px, and at density 1.33 gives
        // 42.56, which becomes 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * sp 转成px
     */
    protected int sp2px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public interface DecorationCallback {
        String getTitle(int position);
    }
}
