package com.dratalor.syrotix.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that turns into a spinning progress ring while its action runs. From the ring it either
 * ends in a filled circle with an icon (success) or goes back to a plain button with its text.
 * The screens drive it with startLoading, showSuccess, resetButton and dispose.
 */
public class CircularProgressButton extends AppCompatButton {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int state = STATE_IDLE;
    private CharSequence savedText;
    private float sweepStart;
    private Bitmap doneIcon;
    private ValueAnimator spinner;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** True while the ring spins. */
    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /** Hides the text, blocks clicks and spins the ring until showSuccess or resetButton. */
    public void startLoading() {
        if (state == STATE_LOADING) return;
        if (state == STATE_IDLE) savedText = getText();
        state = STATE_LOADING;
        doneIcon = null;
        setText(null);
        setClickable(false);
        arcPaint.setColor(getCurrentTextColor());
        stopSpinner();
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> {
            sweepStart = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    /** Stops the ring and shows the icon on a circle filled with the given colour. */
    public void showSuccess(int fillColor, Bitmap icon) {
        if (state == STATE_IDLE) savedText = getText();
        stopSpinner();
        state = STATE_DONE;
        fillPaint.setColor(fillColor);
        doneIcon = icon;
        setText(null);
        setClickable(false);
        invalidate();
    }

    /** Goes back to the plain button with the text it had before loading. */
    public void resetButton() {
        resetButton(null);
    }

    /** Goes back to the plain button, then runs the given action (which may set a new label). */
    public void resetButton(Runnable onReset) {
        stopSpinner();
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            doneIcon = null;
            setText(savedText);
            setClickable(true);
            invalidate();
        }
        if (onReset != null) onReset.run();
    }

    /** Stops any running animation and lets go of the icon; called when the screen goes away. */
    public void dispose() {
        stopSpinner();
        doneIcon = null;
    }

    private void stopSpinner() {
        if (spinner != null) {
            spinner.removeAllUpdateListeners();
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpinner();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_IDLE) return;
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - arcPaint.getStrokeWidth();
        if (radius <= 0) return;
        if (state == STATE_LOADING) {
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcBounds, sweepStart, 270f, false, arcPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (doneIcon != null && !doneIcon.isRecycled()) {
                float half = radius * 0.6f;
                arcBounds.set(cx - half, cy - half, cx + half, cy + half);
                canvas.drawBitmap(doneIcon, null, arcBounds, null);
            }
        }
    }
}
