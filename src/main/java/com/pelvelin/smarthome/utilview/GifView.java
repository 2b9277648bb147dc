/*
 * Custom view that decodes a resource once in setMovieResource and then either animates it as a
 * Movie or draws it as a Bitmap. onMeasure sizes the view to the content's natural size within the
 * parent's limits. onDraw scales the content uniformly to fit while keeping its aspect ratio. For
 * an animation, each frame is picked from the time elapsed since the first draw, and the view
 * schedules its own next redraw while it is visible.
 */
package com.pelvelin.smarthome.utilview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop. A resource that can't be decoded as a movie is drawn
 * as a still picture.
 */
public class GifView extends View {

    private Movie mMovie;
    private Bitmap mStill;
    /**
     * Uptime in ms of the first drawn frame; 0 means not started, so setMovieResource resets it
     * and onDraw sets it on the next draw.
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie draws only in software
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** Shows the GIF (or picture) of the given raw or drawable resource id. */
    public void setMovieResource(int resId) {
        mMovie = null;
        mStill = null;
        mMovieStart = 0;
        try {
            InputStream is = getResources().openRawResource(resId);
            mMovie = Movie.decodeStream(is);
            is.close();
        } catch (Exception e) {
            mMovie = null;
        }
        // A decode that fails, throws or reports a negative duration falls back to decoding the
        // same resource as a plain bitmap.
        if (mMovie == null || mMovie.duration() < 0) {
            mMovie = null;
            mStill = BitmapFactory.decodeResource(getResources(), resId);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (mMovie != null) {
            w = mMovie.width();
            h = mMovie.height();
        } else if (mStill != null) {
            w = mStill.getWidth();
            h = mStill.getHeight();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            // Loops by remainder: with a 1200 ms GIF and 3000 ms elapsed, the movie is set to 600
            // ms.
            mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
            // Takes the smaller ratio so that the whole frame fits; for example, a 100x50 GIF in a
            // 300x300 view scales by 3 and is drawn as 300x150 from the top left.
            float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
            canvas.save();
            canvas.scale(scale, scale);
            mMovie.draw(canvas, 0, 0);
            canvas.restore();
            // A one-frame GIF has no duration and needs no next frame
            if (duration > 0 && getVisibility() == View.VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (mStill != null && mStill.getWidth() > 0 && mStill.getHeight() > 0) {
            float scale = Math.min((float) getWidth() / mStill.getWidth(), (float) getHeight() / mStill.getHeight());
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(mStill, 0, 0, null);
            canvas.restore();
        }
    }
}
