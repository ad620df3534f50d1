/*
 * Animated drawable that grows a filled circle from the centre of its bounds out to half their
 * width, then fades a scaled icon in over it. Each start builds fresh animators: a 120 ms
 * decelerating radius animation whose end listener marks the icon revealed and starts an 80 ms
 * alpha ramp from 0 to 255. Each frame stores a value, then invalidates both this drawable and the
 * host view, and draw reads those fields. Bounds must be set before start, because maxRadius, the
 * centre and the scaled icon all come from onBoundsChange.
 */
package app.syrotix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleRevealDrawable extends Drawable implements Animatable {

    private View view;
    private boolean revealed;

    /**
     * bitmap is the scaled copy that gets drawn; sourceBitmap keeps the original, so each resize
     * scales from it rather than from an earlier copy.
     */
    private Bitmap bitmap;
    private Bitmap sourceBitmap;
    private Paint circlePaint;
    private Paint bitmapPaint;

    private float bitmapLeft;
    private float bitmapTop;
    private int bitmapAlpha;

    private float centerX;
    private float centerY;
    private float radius;

    private float maxRadius;
    private ValueAnimator animator;
    private boolean running;

    public CircleRevealDrawable(View view, int mainColor, Bitmap bitmap) {
        this.view = view;
        this.running = false;

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(mainColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        // Only the paint's alpha matters for drawBitmap; draw overwrites it with bitmapAlpha every
        // frame.
        bitmapPaint.setColor(0x00000000);
        this.bitmap = bitmap;
        this.sourceBitmap = bitmap;
        // Default state
        this.bitmapAlpha = 0;
        this.radius = 0;
    }

    private void onBitmapAlphaUpdate(ValueAnimator animation) {
        bitmapAlpha = (int) animation.getAnimatedValue();
        invalidateSelf();
        view.invalidate();
    }

    private void onRadiusUpdate(ValueAnimator animation) {
        radius = (float) animation.getAnimatedValue();
        invalidateSelf();
        view.invalidate();
    }

    private void setupAnimators() {
        final ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255);
        alphaAnimator.setDuration(80);
        alphaAnimator.addUpdateListener(this::onBitmapAlphaUpdate);

        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(120);
        animator.addUpdateListener(this::onRadiusUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                running = false;
                revealed = true;
                alphaAnimator.start();
            }
        });
    }

    public void cancelAnimator() {
        if (animator != null) {
            // end() first snaps the radius to maxRadius and fires the end listener, so the
            // drawable lands revealed with the icon fade started; only then are the listeners
            // removed.
            animator.end();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = null;
        running = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is drawn in every state, even at radius 0 before start; the icon appears only
        // once revealed.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (revealed) {
            bitmapPaint.setAlpha(bitmapAlpha);
            canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, bitmapPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Calculate icon size
        int iconSize = (int) ((bounds.right - bounds.left) * 0.6);
        int iconSizeHeight = (int) ((bounds.bottom - bounds.top) * 0.6);
        // Calculate position of icon
        // Middle of w-h - icon size
        bitmapLeft = bounds.left + (bounds.right - bounds.left - iconSize) / 2;
        bitmapTop = bounds.top + (bounds.bottom - bounds.top - iconSizeHeight) / 2;
        // Resize icon
        bitmap = Bitmap.createScaledBitmap(sourceBitmap, iconSize, iconSizeHeight, false);
        // Calculate radius and center
        maxRadius = (bounds.right - bounds.left) / 2;
        centerX = (bounds.right + bounds.left) / 2;
        centerY = (bounds.bottom + bounds.top) / 2;
    }

    @Override
    public void start() {
        // A second start while running is ignored; once finished, running is false, and start
        // replays from radius 0.
        if (isRunning()) return;
        revealed = false;
        setupAnimators();
        running = true;
        animator.start();
    }

    @Override
    public void stop() {
        if (!isRunning()) return;
        running = false;
        // cancel() still calls onAnimationEnd on the listener, so the icon is revealed and fades
        // in at whatever radius was reached.
        animator.cancel();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
