package app.resources;

import com.dratalor.syrotix.R;

/**
 * Styleable attribute arrays read by the app's own views.
 */
public final class StyleableIds {

    /**
     * StyledToast's style attributes, in index order: 0 bgColor, 1 font, 2 gravity, 3 iconEnd,
     * 4 iconStart, 5 length, 6 radius, 7 solidBackground, 8 strokeColor, 9 strokeWidth,
     * 10 textBold, 11 textColor, 12 textSize.
     */
    public static final int[] styledToastAttrs = R.styleable.StyledToast;

    private StyleableIds() {
    }
}
