package com.dratalor.syrotix.utils.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.barcode.BarcodeWrapper;

/**
 * Graphic instance for rendering barcode position and content information in an overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint boxPaint;
    private final Paint textPaint;
    private final BarcodeWrapper barcode;

    BarcodeGraphic(GraphicOverlay overlay, BarcodeWrapper barcode) {
        super(overlay);
        this.barcode = barcode;
        boxPaint = new Paint();
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(54.0f);
        // Construction alone schedules an overlay redraw, even before the graphic is added.
        invalidate();
    }

    /**
     * Draws the barcode block annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // This throws inside the overlay's onDraw, while the overlay lock is held.
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // With facing 1, translateX mirrors, so after this step left lies to the right of right.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);

        // Renders the barcode value at the bottom of the box.
        canvas.drawText(barcode.getRawValue(), rect.left, rect.bottom, textPaint);
    }
}
