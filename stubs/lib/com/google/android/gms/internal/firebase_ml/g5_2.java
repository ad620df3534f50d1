package com.google.android.gms.internal.firebase_ml;

/**
 * Stand-in for Firebase ML Vision's internal detector-option format enum (the library is not
 * served). Each value names the ZXing format that the stand-in detector decodes for it.
 */
public enum g5_2 {
    CODE_128(com.google.zxing.BarcodeFormat.CODE_128),
    CODE_39(com.google.zxing.BarcodeFormat.CODE_39),
    CODE_93(com.google.zxing.BarcodeFormat.CODE_93),
    CODABAR(com.google.zxing.BarcodeFormat.CODABAR),
    DATA_MATRIX(com.google.zxing.BarcodeFormat.DATA_MATRIX),
    EAN_13(com.google.zxing.BarcodeFormat.EAN_13),
    EAN_8(com.google.zxing.BarcodeFormat.EAN_8),
    ITF(com.google.zxing.BarcodeFormat.ITF),
    QR_CODE(com.google.zxing.BarcodeFormat.QR_CODE),
    UPC_A(com.google.zxing.BarcodeFormat.UPC_A),
    UPC_E(com.google.zxing.BarcodeFormat.UPC_E),
    PDF417(com.google.zxing.BarcodeFormat.PDF_417),
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC);

    private final com.google.zxing.BarcodeFormat zxingFormat;

    g5_2(com.google.zxing.BarcodeFormat zxingFormat) {
        this.zxingFormat = zxingFormat;
    }

    public com.google.zxing.BarcodeFormat zxingFormat() {
        return zxingFormat;
    }
}
