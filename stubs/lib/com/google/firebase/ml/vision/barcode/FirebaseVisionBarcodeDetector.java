/*
 * Decoding here uses ZXing core on one worker thread, unlike Firebase ML Vision, which runs its
 * own detector model. Decode reads only the width, the height and the leading luminance bytes, and
 * ignores the metadata's rotation and format, so a rotated frame is searched as it lies. Value
 * types come from ZXing's result parser, which has no driver-licence type, so getValueType never
 * returns 12 here, while Firebase can report TYPE_DRIVER_LICENSE.
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.internal.firebase_ml.g5_2;
import com.google.android.gms.internal.firebase_ml.x4_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeWrapper;
import app.vision.BarcodeSource;

/**
 * Stand-in for Firebase ML Vision's barcode detector (the library is not served): decodes the
 * luminance plane of a frame with ZXing core on a worker thread and completes the task with every
 * barcode of the requested formats found in it (an empty list when there is none).
 */
public class FirebaseVisionBarcodeDetector implements Closeable {

    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FirebaseVisionBarcodeDetector(x4_2 options) {
        for (g5_2 format : options.getFormats()) {
            formats.add(format.zxingFormat());
        }
    }

    public Task<List<BarcodeWrapper>> detect(FirebaseVisionImage image) {
        if (executor.isShutdown()) {
            return Tasks.forException(new IllegalStateException("Detector is closed"));
        }
        return Tasks.call(executor, () -> decode(image));
    }

    private List<BarcodeWrapper> decode(FirebaseVisionImage image) {
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(image.getBytes(), width, height, 0, 0, width, height, false)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<BarcodeWrapper> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                barcodes.add(new BarcodeWrapper(new DecodedBarcode(result)));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return barcodes;
    }

    @Override
    public void close() throws IOException {
        executor.shutdown();
    }

    /** One ZXing result seen through the detector's barcode interface. */
    private static final class DecodedBarcode implements BarcodeSource {
        private final Result result;

        DecodedBarcode(Result result) {
            this.result = result;
        }

        /** The format flag: bit n for the n-th g5_2 format (1 CODE_128 ... 256 QR_CODE ... 4096 AZTEC). */
        @Override
        public int getFormat() {
            for (g5_2 format : g5_2.values()) {
                if (format.zxingFormat() == result.getBarcodeFormat()) {
                    return 1 << format.ordinal();
                }
            }
            return 0;
        }

        /** The value type code, 0 unknown ... 12, from ZXing's reading of the content. */
        @Override
        public int getValueType() {
            switch (ResultParser.parseResult(result).getType()) {
                case ADDRESSBOOK: return 1;
                case EMAIL_ADDRESS: return 2;
                case ISBN: return 3;
                case TEL: return 4;
                case PRODUCT: return 5;
                case SMS: return 6;
                case TEXT: return 7;
                case URI: return 8;
                case WIFI: return 9;
                case GEO: return 10;
                case CALENDAR: return 11;
                default: return 0;
            }
        }

        @Override
        public Rect getBoundingBox() {
            ResultPoint[] points = result.getResultPoints();
            if (points == null || points.length == 0) {
                return null;
            }
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                left = Math.min(left, point.getX());
                top = Math.min(top, point.getY());
                right = Math.max(right, point.getX());
                bottom = Math.max(bottom, point.getY());
            }
            return new Rect((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }
    }
}
