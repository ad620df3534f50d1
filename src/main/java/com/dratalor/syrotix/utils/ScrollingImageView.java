/*
 * Paints one bitmap repeated across the width and shifts it on each frame by an amount worked out
 * from elapsed time and speed. setImageDrawable turns the drawable into that bitmap, and onMeasure
 * takes its height from it. onDraw both paints the tiles and advances scrollOffset, and it asks
 * for the next frame only while speed is non-zero and the view is shown.
 */
package com.dratalor.syrotix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * A view that tiles an image (android:src) side by side and scrolls it sideways without end, as
 * the moving air of the fan. The speed is in image widths ("turns") per 10 s: one turn takes
 * 10000 / speed ms. A negative speed scrolls the other way and 0 stands still.
 */
public class ScrollingImageView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private Bitmap bitmap;
    private float scrollOffset;
    private float speed;
    private long lastFrameTime;

    public ScrollingImageView(Context context) {
        super(context);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0) setImageDrawable(AppCompatResources.getDrawable(context, src));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Resetting the frame clock here makes the first frame after a speed change move by the
        // time since this call, not since the last drawn frame.
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        bitmap = null;
        // A BitmapDrawable's own bitmap is used as is. Other drawables with a positive intrinsic
        // size are rendered once into a new bitmap of that size; anything else leaves no image and
        // the view draws nothing.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the bitmap plus vertical padding, and width takes what the parent offers;
        // with no bitmap the wanted height is 0.
        int height = bitmap == null ? 0 : bitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() == 0) return;
        int width = bitmap.getWidth();
        // Tiling starts scrollOffset pixels left of the edge and repeats until the right edge is
        // passed, so the strip never shows a hole.
        float left = -scrollOffset;
        while (left < getWidth()) {
            canvas.drawBitmap(bitmap, left, getPaddingTop(), null);
            left += width;
        }
        if (speed != 0f && isShown()) {
            long now = SystemClock.uptimeMillis();
            // A 300 px image at speed 2 moves 300 * 2 * 16 / 10000 = 0.96 px over a 16 ms frame.
            float moved = width * speed * (now - lastFrameTime) / 10000f;
            lastFrameTime = now;
            // The double modulo keeps the offset in [0, width) for negative motion too: width 300,
            // offset 10 and moved -20 give (-10 % 300 + 300) % 300 = 290.
            scrollOffset = ((scrollOffset + moved) % width + width) % width;
            postInvalidateOnAnimation();
        }
    }
}
