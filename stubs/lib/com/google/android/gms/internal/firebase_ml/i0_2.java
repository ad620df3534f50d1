package com.google.android.gms.internal.firebase_ml;

/**
 * Stand-in for Firebase ML Vision's internal barcode log enums (the library is not served): the
 * barcode formats and value types that app.barcode.BarcodeWrapper reports.
 */
public final class i0_2 {

    private i0_2() {
    }

    /** Barcode format. */
    public enum a_2 {
        FORMAT_UNKNOWN, FORMAT_CODE_128, FORMAT_CODE_39, FORMAT_CODE_93, FORMAT_CODABAR,
        FORMAT_DATA_MATRIX, FORMAT_EAN_13, FORMAT_EAN_8, FORMAT_ITF, FORMAT_QR_CODE, FORMAT_UPC_A,
        FORMAT_UPC_E, FORMAT_PDF417, FORMAT_AZTEC
    }

    /** Barcode value type. */
    public enum b_2 {
        TYPE_UNKNOWN, TYPE_CONTACT_INFO, TYPE_EMAIL, TYPE_ISBN, TYPE_PHONE, TYPE_PRODUCT, TYPE_SMS,
        TYPE_TEXT, TYPE_URL, TYPE_WIFI, TYPE_GEO, TYPE_CALENDAR_EVENT, TYPE_DRIVER_LICENSE
    }
}
