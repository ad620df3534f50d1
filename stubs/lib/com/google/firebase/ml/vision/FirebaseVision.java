package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

import app.barcode.BarcodeFormatFlags;

/**
 * Stand-in for Firebase ML Vision's entry point (the library is not served): hands out barcode
 * detectors that decode with ZXing core.
 */
public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector(BarcodeFormatFlags options) {
        return new FirebaseVisionBarcodeDetector(options.createOptions());
    }
}
