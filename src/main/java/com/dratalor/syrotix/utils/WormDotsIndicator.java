/*
 * Draws page dots for a ViewPager with a filled worm over them. setViewPager registers this view
 * as the pager's page-change listener. onPageScrolled stores the current page and scroll fraction,
 * and onDraw works out the worm's left and right edges from those two values. The dot count is
 * read from the pager's adapter on each measure and draw, so it is 0 until a pager with an adapter
 * is set.
 */
package com.dratalor.syrotix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Page dots for a ViewPager: one hollow dot per page and a filled "worm" that stretches from the
 * current dot to the next while the pager scrolls, then shrinks onto the new dot.
 */
public class WormDotsIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Dot diameter and the gap between dots, in pixels converted from 12 dp and 8 dp.
     */
    private final float dotSize;
    private final float spacing;

    private ViewPager pager;
    private int position;
    private float offset;

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 12 * density;
        spacing = 8 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setColor(Color.WHITE);
        wormPaint.setStyle(Paint.Style.FILL);
        wormPaint.setColor(Color.WHITE);
    }

    /** Follows the given pager: its page count gives the dots, its scrolling moves the worm. */
    public void setViewPager(ViewPager viewPager) {
        // The listener comes off any previous pager so that pager no longer moves the worm.
        if (pager != null) pager.removeOnPageChangeListener(this);
        pager = viewPager;
        position = viewPager.getCurrentItem();
        offset = 0;
        viewPager.addOnPageChangeListener(this);
        // A new layout is needed because the measured width depends on the new pager's page count.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Three pages at density 2 give 3 * 24 + 2 * 16 = 104 px, plus horizontal padding.
        int width = (int) (count * dotSize + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) return;
        // Each ring is inset by half its stroke so the stroke stays inside the dot's square.
        float inset = strokePaint.getStrokeWidth() / 2;
        float top = getPaddingTop();
        float radius = dotSize / 2;
        for (int i = 0; i < count; i++) {
            float left = dotLeft(i);
            rect.set(left + inset, top + inset, left + dotSize - inset, top + dotSize - inset);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
        // The head runs ahead in the first half of the scroll, the tail catches up in the second.
        float step = dotSize + spacing;
        // With a 40 px step, offset 0.25 pushes the end 20 px right while the start stays; offset
        // 0.75 pushes the end 40 px and the start 20 px; at offset 1 both sit on the next dot.
        float start = dotLeft(position) + Math.max(0f, offset - 0.5f) * 2 * step;
        float end = dotLeft(position) + dotSize + Math.min(offset, 0.5f) * 2 * step;
        rect.set(start, top, end, top + dotSize);
        canvas.drawRoundRect(rect, radius, radius, wormPaint);
    }

    private float dotLeft(int index) {
        return getPaddingLeft() + index * (dotSize + spacing);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        // The pager reports the left page of a scroll and a fraction in [0, 1), which is what the
        // worm formula expects.
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A selection that arrives while a scroll fraction is set is left to onPageScrolled; only
        // when the fraction is 0 does it move the worm here.
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
