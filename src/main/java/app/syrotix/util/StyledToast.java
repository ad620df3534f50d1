/*
 * Shows a Toast with a custom inflated layout. Builder collects the message, colours, duration and
 * other settings, and its show constructs a StyledToast. That StyledToast inflates the layout,
 * optionally overrides those settings from the styleResId attribute set, and applies background,
 * text and icons in turn before handing rootLayout to a new Toast. styleAttributes is obtained
 * before the three apply steps and recycled only after all of them, since each one reads from it.
 */
package app.syrotix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.resources.StyleableIds;

import com.dratalor.syrotix.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * Extends LinearLayout only for its context, resources and inflate; the toast displays rootLayout,
 * not this view.
 */
@SuppressLint("ViewConstructor")
public class StyledToast extends LinearLayout {

	private TypedArray styleAttributes;

	/**
	 * Set when the style supplied a positive size; getDimension returns pixels, so applyText then
	 * uses px rather than sp.
	 */
	private boolean hasTextSize = false;

	private float textSize;
	private boolean bold;

	private int backgroundColor;

	private LinearLayout rootLayout;

	private TextView messageView;
	private String message;

	private int textColor;
	private Toast toast;
	private int fontResId;
	private int styleResId;

	private int cornerRadius;
	private int gravity;
	private int duration;

	private int rightIconRes;
	private int leftIconRes;

	private int strokeColor;
	private int strokeWidth;

	private boolean fullBackground;

	private void show() {
		inflateViews();

		toast = new Toast(getContext());
		// Centred toasts get no vertical offset; other gravities keep the Toast's default offset.
		toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
		toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(rootLayout);
		toast.show();
	}

	private void inflateViews() {
		@SuppressLint("InflateParams") View view = inflate(getContext(), R.layout.styleable_toast, null);
		// The inflated view has no parent, so getRootView returns the view itself, which the
		// layout must make a LinearLayout.
		rootLayout = (LinearLayout) view.getRootView();
		messageView = view.findViewById(R.id.textview);

		if (styleResId > 0) {
			// The numeric indexes in the read methods follow the order of
			// StyleableIds.styledToastAttrs and must change with it.
			styleAttributes = getContext().obtainStyledAttributes(styleResId, StyleableIds.styledToastAttrs);
		}

		applyBackground();
		applyText();
		applyIconsAndPadding();

		if (styleAttributes != null) {
			styleAttributes.recycle();
		}
	}

	private void readIconAttributes() {
		if (styleResId == 0) {
			return;
		}

		leftIconRes = styleAttributes.getResourceId(4, 0);
		rightIconRes = styleAttributes.getResourceId(3, 0);
	}

	private void readBackgroundAttributes() {
		if (styleResId == 0) {
			return;
		}

		int defaultBackgroundColor = ContextCompat.getColor(getContext(), R.color.default_background_color);
		int defaultCornerRadius = (int) getResources().getDimension(R.dimen.default_corner_radius);

		// When a style is set, its values overwrite the ones copied from the builder.
		fullBackground = styleAttributes.getBoolean(7, false);

		backgroundColor = styleAttributes.getColor(0, defaultBackgroundColor);

		cornerRadius = (int) styleAttributes.getDimension(6, defaultCornerRadius);

		duration = styleAttributes.getInt(5, 0); //default 0: short length. 1 for long length

		gravity = styleAttributes.getInt(2, Gravity.BOTTOM);
		// Style values 1 and 2 map to CENTER and TOP; any other value is used as read, and BOTTOM
		// applies when the attribute is absent.
		if (gravity == 1) {
			gravity = Gravity.CENTER;
		} else if (gravity == 2) {
			gravity = Gravity.TOP;
		}

		// Stroke is taken only when both width and colour are present; otherwise the earlier
		// values stay.
		if (styleAttributes.hasValue(8) && styleAttributes.hasValue(9)) {
			strokeWidth = (int) styleAttributes.getDimension(9, 0);
			strokeColor = styleAttributes.getColor(8, 0);
		}
	}

	private void readTextAttributes() {
		if (styleResId == 0) {
			return;
		}

		// Defaults to the layout's own text colour, so an absent attribute keeps it.
		textColor = styleAttributes.getColor(11, messageView.getCurrentTextColor());

		bold = styleAttributes.getBoolean(10, false);

		textSize = styleAttributes.getDimension(12, 0);
		fontResId = styleAttributes.getResourceId(1, 0);

		hasTextSize = textSize > 0;
	}

	private void applyIconsAndPadding() {
		readIconAttributes();

		int verticalPadding = (int) getResources().getDimension(R.dimen.toast_vertical_padding);
		int paddingWithIcon = (int) getResources().getDimension(R.dimen.toast_horizontal_padding_icon_side);
		int paddingWithoutIcon = (int) getResources().getDimension(R.dimen.toast_horizontal_padding_empty_side);
		int iconSize = (int) getResources().getDimension(R.dimen.icon_size);

		if (leftIconRes != 0) {
			Drawable drawable = ContextCompat.getDrawable(getContext(), leftIconRes);
			if (drawable != null) {
				drawable.setBounds(0, 0, iconSize, iconSize);
				// setCompoundDrawablesRelative puts the icon at the start side, which is the right
				// in RTL, so the wider padding is swapped to match.
				TextViewCompat.setCompoundDrawablesRelative(messageView, drawable, null, null, null);

				if (AppUtils.isRightToLeft()) {
					rootLayout.setPadding(paddingWithoutIcon, verticalPadding, paddingWithIcon, verticalPadding);
				} else {
					rootLayout.setPadding(paddingWithIcon, verticalPadding, paddingWithoutIcon, verticalPadding);
				}
			}
		}

		if (rightIconRes != 0) {
			Drawable drawable = ContextCompat.getDrawable(getContext(), rightIconRes);
			if (drawable != null) {
				drawable.setBounds(0, 0, iconSize, iconSize);
				// This call sets all four drawables, clearing any start icon set above; the case
				// with both icons is handled after.
				TextViewCompat.setCompoundDrawablesRelative(messageView, null, null, drawable, null);

				if (AppUtils.isRightToLeft()) {
					rootLayout.setPadding(paddingWithIcon, verticalPadding, paddingWithoutIcon, verticalPadding);
				} else {
					rootLayout.setPadding(paddingWithoutIcon, verticalPadding, paddingWithIcon, verticalPadding);
				}
			}
		}

		if (leftIconRes != 0 && rightIconRes != 0) {
			Drawable drawableLeft = ContextCompat.getDrawable(getContext(), leftIconRes);
			Drawable drawableRight = ContextCompat.getDrawable(getContext(), rightIconRes);
			if (drawableLeft != null && drawableRight != null) {
				drawableLeft.setBounds(0, 0, iconSize, iconSize);
				drawableRight.setBounds(0, 0, iconSize, iconSize);
				// Both icons are reloaded and set with absolute left and right, and each side gets
				// the icon padding.
				messageView.setCompoundDrawables(drawableLeft, null, drawableRight, null);

				rootLayout.setPadding(paddingWithIcon, verticalPadding, paddingWithIcon, verticalPadding);
			}
		}
	}

	private void applyBackground() {
		readBackgroundAttributes();

		// mutate keeps the changes below from reaching other users of the same background
		// drawable; the layout background must be a GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) rootLayout.getBackground().mutate();
		drawable.setAlpha(getResources().getInteger(R.integer.defaultBackgroundAlpha));

		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}

		// The builder default of -1 keeps the layout's radius, while 0 gives square corners.
		if (cornerRadius > -1) {
			drawable.setCornerRadius(cornerRadius);
		}

		// Zero means unset, so the layout's colour stays; the same holds for textColor below.
		if (backgroundColor != 0) {
			drawable.setColor(backgroundColor);
		}

		if (fullBackground) {
			// Overrides the default alpha set above.
			drawable.setAlpha(getResources().getInteger(R.integer.fullBackgroundAlpha));
		}

		rootLayout.setBackground(drawable);
	}

	private void applyText() {
		readTextAttributes();

		messageView.setText(message);

		if (textColor != 0) {
			messageView.setTextColor(textColor);
		}

		if (textSize > 0) {
			messageView.setTextSize(hasTextSize ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		if (fontResId > 0) {
			// A font resource takes the bold flag as its style; without a font, the next block
			// bolds the current typeface instead.
			messageView.setTypeface(ResourcesCompat.getFont(getContext(), fontResId), bold ? Typeface.BOLD : Typeface.NORMAL);
		}

		if (bold && fontResId == 0) {
			messageView.setTypeface(messageView.getTypeface(), Typeface.BOLD);
		}
	}

	public void display() {
		show();
	}

	private StyledToast(Builder builder) {
		super(builder.context);

		backgroundColor = builder.backgroundColor;
		cornerRadius = builder.cornerRadius;

		rightIconRes = builder.rightIconRes;
		leftIconRes = builder.leftIconRes;

		strokeColor = builder.strokeColor;
		strokeWidth = builder.strokeWidth;

		fullBackground = builder.fullBackground;

		textColor = builder.textColor;
		textSize = builder.textSize;
		bold = builder.bold;
		fontResId = builder.fontResId;

		message = builder.message;

		gravity = builder.gravity;
		duration = builder.duration;
	}

	/**
	 * Only background colour, duration, message and text colour have setters; other fields keep
	 * their defaults, so cornerRadius -1 keeps the layout's radius and gravity stays BOTTOM.
	 */
	public static class Builder {
		private int backgroundColor;

		private int cornerRadius = -1;

		private int rightIconRes;
		private int leftIconRes;

		private int strokeColor;
		private int strokeWidth;

		private int textColor;
		private float textSize;
		private boolean fullBackground;

		private final Context context;
		private boolean bold;
		private int fontResId;
		private String message;
		private int gravity = Gravity.BOTTOM;
		private int duration;

		private StyledToast styledToast;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setBackgroundColor(int color) {
			this.backgroundColor = color;
			return this;
		}

		/**
		 * 1 gives Toast.LENGTH_LONG and any other value LENGTH_SHORT.
		 */
		public Builder setDuration(int length) {
			this.duration = length;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTextColor(int color) {
			this.textColor = color;
			return this;
		}

		/**
		 * Each call builds and shows a new StyledToast and Toast.
		 */
		public void show() {
			styledToast = new StyledToast(this);
			styledToast.display();
		}
	}

}
