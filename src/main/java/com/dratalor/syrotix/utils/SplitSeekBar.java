package com.dratalor.syrotix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar whose track is split into one segment per step (the fan speeds): a white gap is drawn
 * across the track band at every step between 0 and max.
 */
public class SplitSeekBar extends AppCompatSeekBar {

    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplitSeekBar(Context context) {
        super(context);
        init();
    }

    public SplitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplitSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gapPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        gapPaint.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int steps = getMax();
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (steps <= 1 || trackWidth <= 0) return;
        // Gaps cut the track band only, which is centred vertically.
        float band = getProgressDrawable() != null && getProgressDrawable().getIntrinsicHeight() > 0
                ? getProgressDrawable().getIntrinsicHeight() : getHeight() / 3f;
        float top = (getHeight() - band) / 2;
        float bottom = top + band;
        for (int i = 1; i < steps; i++) {
            float x = getPaddingLeft() + trackWidth * i / (float) steps;
            canvas.drawLine(x, top, x, bottom, gapPaint);
        }
    }
}
