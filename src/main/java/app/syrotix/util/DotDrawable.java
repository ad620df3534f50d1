/*
 * Draws the usual drawer arrow and, once setShowDot has turned it on, a small accent-coloured dot
 * ringed in white near the top-right corner of the bounds.
 */
package app.syrotix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dratalor.syrotix.R;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class DotDrawable extends DrawerArrowDrawable {
	private Paint innerPaint = new Paint();
	private Paint outerPaint;
	private boolean showDot;
	private int innerRadius;
	private int outerRadius;

	public DotDrawable(Context context) {
		super(context);
		innerPaint.setColor(context.getResources().getColor(R.color.colorAccent));
		innerPaint.setAntiAlias(true);
		// Radii are 4 and 6 dp converted to pixels; at density 2.0 that is 8 and 12 px.
		innerRadius = (int) (4 * context.getResources().getDisplayMetrics().density);

		outerPaint = new Paint();
		outerPaint.setColor(context.getResources().getColor(R.color.white));
		outerPaint.setAntiAlias(true);
		outerRadius = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!showDot) {
			return;
		}

		Rect bounds = getBounds();
		// For 48 x 48 bounds the dot centre is (40.8, 7.2).
		float x = 0.85f * bounds.width();
		float y = 0.15f * bounds.height();

		// The outer circle goes first so the inner one paints over it, leaving a 2 dp white ring.
		canvas.drawCircle(x, y, outerRadius, outerPaint);
		canvas.drawCircle(x, y, innerRadius, innerPaint);
	}

	public void setShowDot(boolean showDot) {
		this.showDot = showDot;
		invalidateSelf();
	}
}
