package app.vision;

import android.graphics.Rect;

/**
 * A barcode as the detector found it: format flag, value type code, position and raw value.
 */
public interface BarcodeSource {
    int getFormat();

    int getValueType();

    Rect getBoundingBox();

    String getRawValue();
}
