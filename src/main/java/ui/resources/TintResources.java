/*
 * Reads color state lists and drawables from styled attributes. When the attribute holds a
 * resource reference, loading goes through AppCompatResources; otherwise it falls back to the
 * TypedArray's own lookup.
 */
package ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class TintResources {
    public static ColorStateList resolveColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            // An id of 0 means the attribute holds an inline value, such as a literal color,
            // rather than a reference.
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        // Reached for absent attributes, inline values and references that AppCompat could not
        // load; TypedArray returns null when the attribute is absent.
        return typedArray.getColorStateList(index);
    }

    public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        // Same fallback as for colors: absent, inline or unloaded values go to the TypedArray
        // lookup.
        return typedArray.getDrawable(index);
    }

}
