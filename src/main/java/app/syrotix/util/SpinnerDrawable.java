/*
 * Spinning arc drawable driven by two looping animators that start plays together. rotateAnimator
 * turns a base angle through 360 degrees every 2 s, and sweepAnimator runs from 0 to 260 every 700
 * ms, flipping the arc between shrinking and growing at each repeat. draw combines these with
 * offsetAngle, or shows progressAngle instead when progress is 0 to 100. Only the sweep and
 * progress listeners invalidate the view.
 */
package app.syrotix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Animated arc spinner drawable that can also show a determinate progress (0..100).
 */
public class SpinnerDrawable extends Drawable implements Animatable {

	private static final Interpolator linearInterpolator = new LinearInterpolator();
	private static final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * With minSweep 50 the spinner arc always spans 50 to 310 degrees: sweep 0 gives 310
	 * unreversed or 50 reversed, and sweep 260 gives the opposite.
	 */
	private static final Float minSweep = 50F;

	private final RectF arcBounds = new RectF();

	private View view;
	private ValueAnimator rotateAnimator;
	private ValueAnimator sweepAnimator;
	private ValueAnimator progressAnimator;
	private AnimatorSet animatorSet;
	private Paint paint;

	private float strokeWidth;

	private float rotationAngle;

	private float sweepAngle; //angle of the circle covered. Full circle =360 degrees

	private boolean running;
	/**
	 * Gates invalidation from the sweep listener; it is cleared on each repeat and set again by
	 * the first update with a sweep under 5 degrees.
	 */
	private boolean shouldInvalidate;

	private int progress = -1;
	private float progressAngle;
	private boolean reverse;
	private float offsetAngle;

	public SpinnerDrawable(View view, float width, int color) {
		this.view = view;
		strokeWidth = width;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);

		createAnimators();
		shouldInvalidate = true;
		animatorSet = new AnimatorSet();
	}

	private void createAnimators() {
		rotateAnimator = ValueAnimator.ofFloat(0, 360);
		rotateAnimator.setInterpolator(linearInterpolator);
		rotateAnimator.setDuration(2000);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// Only stores the angle; the redraw comes from the sweep listener on the same frames.
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotationAngle = (float) animation.getAnimatedValue();
			}
		});

		sweepAnimator = ValueAnimator.ofFloat(0, 360 - (minSweep * 2));
		sweepAnimator.setInterpolator(accelerateInterpolator);
		sweepAnimator.setDuration(700);
		sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
		sweepAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				SpinnerDrawable.this.advanceOffset();
				shouldInvalidate = false;
			}
		});
		sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (float) animation.getAnimatedValue();
				if (sweepAngle < 5.0f)
					shouldInvalidate = true;
				if (shouldInvalidate)
					view.invalidate();
			}
		});
	}

	/**
	 * Flips direction at every repeat and moves the offset 100 degrees on every second one: 0,
	 * 100, 200, 300, then 40, since 400 % 360 is 40.
	 */
	private void advanceOffset() {
		reverse = !reverse;
		if (reverse) {
			offsetAngle = (offsetAngle + (minSweep * 2)) % 360;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		float startAngle = rotationAngle - offsetAngle;
		float sweepAngle = this.sweepAngle;

		// A progress of 0 to 100 draws a determinate arc from 12 o'clock. Any other value draws
		// the spinner. Progress starts at -1, so a new drawable spins.
		if (progress >= 0 && progress <= 100) {
			// -90 is 12 o'clock because drawArc counts from 3 o'clock clockwise; progress 25 gives
			// progressAngle 90, a quarter circle.
			startAngle = -90;
			sweepAngle = progressAngle;
		} else {
			// Unreversed, the start moves forward while the end stays at rotation minus offset
			// plus 310, so the arc shrinks; reversed, the start stays put and the end grows.
			if (!reverse) {
				startAngle = startAngle + sweepAngle;
				sweepAngle = 360 - sweepAngle - minSweep;
			} else {
				sweepAngle += minSweep;
			}
		}
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
	}

	/**
	 * Each animator is ended, stripped of its update listeners so no later frame invalidates the
	 * view, then cancelled.
	 */
	public void cancelAnimators() {
		if (rotateAnimator != null) {
			rotateAnimator.end();
			rotateAnimator.removeAllUpdateListeners();
			rotateAnimator.cancel();
		}
		rotateAnimator = null;

		if (sweepAnimator != null) {
			sweepAnimator.end();
			sweepAnimator.removeAllUpdateListeners();
			sweepAnimator.cancel();
		}
		sweepAnimator = null;

		if (progressAnimator != null) {
			if (progressAnimator.isRunning()) {
				progressAnimator.end();
			}
			progressAnimator.removeAllUpdateListeners();
			progressAnimator.cancel();
		}

		if (animatorSet != null) {
			animatorSet.end();
			animatorSet.cancel();
		}
	}

	public void setProgress(int progress) {
		// A repeated value returns early, so a running progress animation is not restarted.
		if (this.progress == progress) {
			return;
		}

		this.progress = progress;

		// A negative value zeroes progressAngle and retargets the animator without starting it, so
		// draw goes back to spinning.
		if (progress < 0) {
			progressAngle = 0;
		}

		float angle = progress * 3.6F;
		// Created once and reused; later calls cancel a running animation and restart from the
		// angle reached so far, e.g. 90 towards 180 when progress goes from 25 to 50.
		if (progressAnimator == null) {
			progressAnimator = ValueAnimator.ofFloat(progressAngle, angle);
			progressAnimator.setInterpolator(accelerateInterpolator);
			progressAnimator.setDuration(200);
			progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progressAngle = (float) animation.getAnimatedValue();
					view.invalidate();
				}
			});
		} else {
			if (progressAnimator.isRunning()) {
				progressAnimator.cancel();
			}
			progressAnimator.setFloatValues(progressAngle, angle);
		}

		// While the drawable is stopped, the animation waits for start to run it.
		if (isRunning() && progress >= 0) {
			progressAnimator.start();
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		RectF arcBounds = this.arcBounds;
		// Insets by half the stroke plus 0.5 px so the stroke stays inside the bounds; bounds 0 to
		// 100 with a stroke of 8 give an arc box of 4.5 to 95.5.
		arcBounds.left = bounds.left + ((strokeWidth / 2) + .5f);
		arcBounds.right = bounds.right - ((strokeWidth / 2) + .5f);
		arcBounds.top = bounds.top + ((strokeWidth / 2) + .5f);
		arcBounds.bottom = bounds.bottom - ((strokeWidth / 2) + .5f);
	}

	@Override
	public void start() {
		if (isRunning()) {
			return;
		}

		running = true;
		animatorSet.playTogether(rotateAnimator, sweepAnimator);
		animatorSet.start();

		if (progressAnimator != null && !progressAnimator.isRunning()) {
			progressAnimator.start();
		}
	}

	@Override
	public void stop() {
		if (!isRunning()) {
			return;
		}

		running = false;
		// Only the rotate and sweep set is cancelled; a progress animation already under way keeps
		// running.
		animatorSet.cancel();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

}
