// Replacement of the androidx.databinding runtime (no registry serves it): the color-to-drawable
// conversion that binding classes call.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
