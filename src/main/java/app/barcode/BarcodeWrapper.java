package app.barcode;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.internal.firebase_ml.i0_2;

import com.google.android.gms.common.internal.Preconditions;
import app.vision.BarcodeSource;

/**
 * A scanned barcode with value.
 */
public class BarcodeWrapper {
    /**
     * Maps detector format flags to {@link i0_2.a_2} values.
     */
    private static final SparseArray<i0_2.a_2> formatMap = new SparseArray<>();

    /**
     * Maps detector value types to {@link i0_2.b_2} values.
     */
    private static final SparseArray<i0_2.b_2> valueTypeMap =
            new SparseArray<>();

    static {
        // The -1 key matches what getFormatCode returns for 0 or for flags above 4096, so those
        // map to FORMAT_UNKNOWN.
        formatMap.put(-1, i0_2.a_2.FORMAT_UNKNOWN);
        // Keys are single-bit flags. A combined or non-power-of-two value such as 3 or 100 has no
        // entry and falls back to FORMAT_UNKNOWN in getBarcodeFormat.
        formatMap.put(1, i0_2.a_2.FORMAT_CODE_128);
        formatMap.put(2, i0_2.a_2.FORMAT_CODE_39);
        formatMap.put(4, i0_2.a_2.FORMAT_CODE_93);
        formatMap.put(8, i0_2.a_2.FORMAT_CODABAR);
        formatMap.put(16, i0_2.a_2.FORMAT_DATA_MATRIX);
        formatMap.put(32, i0_2.a_2.FORMAT_EAN_13);
        formatMap.put(64, i0_2.a_2.FORMAT_EAN_8);

        formatMap.put(128, i0_2.a_2.FORMAT_ITF);
        formatMap.put(256, i0_2.a_2.FORMAT_QR_CODE);
        formatMap.put(512, i0_2.a_2.FORMAT_UPC_A);
        formatMap.put(1024, i0_2.a_2.FORMAT_UPC_E);

        formatMap.put(2048, i0_2.a_2.FORMAT_PDF417);
        formatMap.put(4096, i0_2.a_2.FORMAT_AZTEC);
        // Value types are plain sequential codes 0..12, not bits. Anything outside that range has
        // no entry.
        valueTypeMap.put(0, i0_2.b_2.TYPE_UNKNOWN);
        valueTypeMap.put(
                1, i0_2.b_2.TYPE_CONTACT_INFO);
        valueTypeMap.put(2, i0_2.b_2.TYPE_EMAIL);
        valueTypeMap.put(3, i0_2.b_2.TYPE_ISBN);
        valueTypeMap.put(4, i0_2.b_2.TYPE_PHONE);
        valueTypeMap.put(5, i0_2.b_2.TYPE_PRODUCT);
        valueTypeMap.put(6, i0_2.b_2.TYPE_SMS);
        valueTypeMap.put(7, i0_2.b_2.TYPE_TEXT);
        valueTypeMap.put(8, i0_2.b_2.TYPE_URL);
        valueTypeMap.put(9, i0_2.b_2.TYPE_WIFI);
        valueTypeMap.put(10, i0_2.b_2.TYPE_GEO);
        valueTypeMap.put(11, i0_2.b_2.TYPE_CALENDAR_EVENT);
        valueTypeMap.put(12, i0_2.b_2.TYPE_DRIVER_LICENSE);
    }

    /**
     * Barcode container object from the detector.
     */
    private final BarcodeSource barcode;

    /**
     * Creates a BarcodeWrapper from a detected barcode.
     *
     * @param barcode detected barcode object
     */
    public BarcodeWrapper(BarcodeSource barcode) {
        this.barcode = Preconditions.checkNotNull(barcode);
    }

    /**
     * Translates the format code into an {@link i0_2.a_2} value. Unknown formats are mapped to
     * {@link i0_2.a_2#FORMAT_UNKNOWN}.
     */
    public final i0_2.a_2 getBarcodeFormat() {
        i0_2.a_2 result = formatMap.get(getFormatCode());
        // SparseArray.get returns null for a missing key, so unlisted codes become FORMAT_UNKNOWN
        // instead of null.
        return result == null ? i0_2.a_2.FORMAT_UNKNOWN : result;
    }

    /** Returns the format flag, or -1 when it is 0 or above the highest known flag. */
    public int getFormatCode() {
        int format = barcode.getFormat();
        // For example, 256 stays 256 (QR code), while 0 and 8192 both become -1. Negative inputs
        // other than -1 pass through unchanged and miss the map.
        return format > 4096 || format == 0 ? -1 : format;
    }

    /**
     * Translates the value type code into an {@link i0_2.b_2} value. Unknown
     * value types will be mapped to {@link i0_2.b_2#TYPE_UNKNOWN}.
     *
     * @see #getValueTypeCode()
     */
    public final i0_2.b_2 getBarcodeValueType() {
        i0_2.b_2 result = valueTypeMap.get(getValueTypeCode());
        // A code outside 0..12 gives null from the map and is reported as TYPE_UNKNOWN.
        return result == null ? i0_2.b_2.TYPE_UNKNOWN : result;
    }

    /** Returns the value type as an integer. */
    public int getValueTypeCode() {
        return barcode.getValueType();
    }

    /**
     * Returns the bounding box of the barcode.
     */
    public Rect getBoundingBox() {
        return barcode.getBoundingBox();
    }

    /**
     * Returns the barcode value in its raw encoded form.
     */
    public String getRawValue() {
        return barcode.getRawValue();
    }
}
