/*
 * Runs camera frames through an ML Kit barcode detector and draws and reports what it finds.
 * detectInImage returns the detector's asynchronous task for a frame, and the onSuccess and
 * onFailure overrides handle that frame's barcodes or its error. onSuccess redraws the overlay
 * from the results and forwards non-empty lists to the listener, while onFailure logs and forwards
 * the exception. The one detector built in the constructor serves every frame until stop closes
 * it, so stop should be the last call.
 */
package com.dratalor.syrotix.utils.camera;

import android.util.Log;

import app.barcode.BarcodeFormatFlags;
import app.barcode.BarcodeWrapper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import camera.detector.FrameMetadata;
import camera.detector.VisionProcessor;

import java.io.IOException;
import java.util.List;

public class BarcodeScanProcessor extends VisionProcessor<List<BarcodeWrapper>> {
    private final FirebaseVisionBarcodeDetector barcodeDetector;
    private final BarcodeResultListener listener;

    public BarcodeScanProcessor(BarcodeResultListener listener) {
        // The format filter of 256 is fixed here, and the detector it builds is shared by every
        // frame.
        this.barcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector(
                new BarcodeFormatFlags.Builder()
                        .addFormats(256)
                        .build()
        );
        this.listener = listener;
    }

    @Override
    protected void onSuccess(List<BarcodeWrapper> results,
                             FrameMetadata frameMetadata,
                             GraphicOverlay graphicOverlay) {
        // Clearing before adding makes the overlay show only this frame's boxes, and a frame with
        // no barcodes leaves it empty.
        graphicOverlay.clear();
        for (int i = 0; i < results.size(); i++) {
            BarcodeWrapper barcode = results.get(i);
            BarcodeGraphic barcodeGraphic = new BarcodeGraphic(graphicOverlay, barcode);
            graphicOverlay.addGraphic(barcodeGraphic);
        }
        // Once per frame, with all of its barcodes.
        if (!results.isEmpty()) {
            listener.onBarcodesDetected(results);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        Log.e("BarcodeScanProc", "Barcode detection failed " + e);
        // The listener is called without a null check, so the constructor needs a non-null
        // listener.
        listener.onError(e);
    }

    @Override
    public void stop() {
        try {
            // An IOException from close is logged and swallowed, so stop always returns normally.
            barcodeDetector.close();
        } catch (IOException e) {
            Log.e("BarcodeScanProc", "Exception thrown while trying to close Barcode Detector: " + e);
        }
    }

    @Override
    protected Task<List<BarcodeWrapper>> detectInImage(FirebaseVisionImage image) {
        return barcodeDetector.detect(image);
    }

    public interface BarcodeResultListener {
        void onError(Exception e);

        void onBarcodesDetected(List<BarcodeWrapper> barcodeWrappers);
    }
}
