/*
 * Shows a one-time code as separate digits. init reads the slot count from android:maxLength and
 * caps input to it with a LengthFilter. onSelectionChanged pins the caret to the end, so digits
 * can only be added or deleted at the tail. onDraw replaces the stock text drawing with one
 * underline per slot and each typed digit centred over its line.
 */
package com.dratalor.syrotix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText for the OTP that shows each digit in its own slot above a short line. The number of
 * slots is the field's maxLength (4 when the layout sets none).
 */
public class PinEntryEditText extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int slots = 4;

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The attribute is read straight from the android namespace, and 4 stays when it is
        // absent; setFilters then replaces every filter with a single LengthFilter of that size.
        if (attrs != null) slots = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", slots);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(slots)});
        setCursorVisible(false);
        setBackground(null);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays after the last digit.
        Editable text = getText();
        // Moving the selection calls this method again with start and end at the length, and that
        // call passes through to super; with a null text nothing is moved.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The default text drawing is not called; digits appear only through the loop below.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) return;
        // With 200 px of usable width and 4 slots, each slot is 50 px and the gap is 10 px, split
        // 5 px on each side, so each line runs 40 px.
        float slotWidth = available / (float) slots;
        float gap = slotWidth * 0.2f;
        float bottom = getHeight() - getPaddingBottom();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < slots; i++) {
            float left = getPaddingLeft() + i * slotWidth + gap / 2;
            float right = left + slotWidth - gap;
            // Filled slots draw their line in the text colour and empty ones in the hint colour.
            linePaint.setColor(i < length ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            if (i < length) {
                String digit = String.valueOf(text.charAt(i));
                float x = (left + right) / 2 - textPaint.measureText(digit) / 2;
                // The digit's baseline sits four stroke widths above its line.
                canvas.drawText(digit, x, bottom - linePaint.getStrokeWidth() * 4, textPaint);
            }
        }
    }
}
