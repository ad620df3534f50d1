/*
 * Feeds camera frames built in the test through CameraSource into BarcodeScanProcessor and checks
 * what reaches its listener. A blank frame gives no call, and a frame with two QR codes, sent
 * again and again until a result comes, gives exactly one call listing both values. ShadowCamera
 * supplies the back camera and its preview callback; the test reaches that camera through
 * CameraSource's private camera field and idles the main looper after each frame.
 */
package com.dratalor.syrotix.utils.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.barcode.BarcodeWrapper;
import camera.detector.CameraSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarcodeScanProcessorTest {

    /**
     * Side of each QR image in pixels; with the 10-pixel margin and the 20-pixel gap, two codes
     * need a frame at least 430 wide and 210 tall.
     */
    private static final int SIDE = 200;

    /** An NV21 frame: white, with the given QR codes side by side in its luminance plane. */
    private static byte[] frame(int width, int height, String... texts) throws Exception {
        // NV21 is a full luminance plane followed by interleaved chroma at a quarter of the pixel
        // count each, so it has width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // The chroma bytes get the neutral value 0x80, so the frame has no colour; the codes are
        // drawn only in luminance.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        for (int i = 0; i < texts.length; i++) {
            BitMatrix code = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, SIDE, SIDE);
            for (int y = 0; y < SIDE; y++) {
                for (int x = 0; x < SIDE; x++) {
                    if (code.get(x, y)) {
                        // Dark modules become luminance 0. Code i starts at row 10 and column 10 +
                        // i*220, so the second code's top-left pixel is at row 10, column 230.
                        nv21[(y + 10) * width + 10 + i * (SIDE + 20) + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void cameraFramesWithQrCodesReachTheListenerOnceAndABlankFrameNothing() throws Exception {
        List<List<BarcodeWrapper>> calls = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        BarcodeScanProcessor processor = new BarcodeScanProcessor(new BarcodeScanProcessor.BarcodeResultListener() {
            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onBarcodesDetected(List<BarcodeWrapper> barcodes) {
                calls.add(barcodes);
            }
        });
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSource source = new CameraSource(activity, new GraphicOverlay(activity, null));
        source.setFrameProcessor(processor);
        source.start(new SurfaceView(activity).getHolder());
        // The Camera is a private field of CameraSource; reflection gets it so the test can call
        // the preview callback itself.
        Field field = CameraSource.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(source));
        // Frames are built at the preview size CameraSource chose, so their byte count matches
        // what it delivers.
        int width = source.getPreviewSize().width;
        int height = source.getPreviewSize().height;

        camera.invokePreviewCallback(frame(width, height));
        // About half a second (25 rounds of 20 ms) lets any background detection report before the
        // test asserts that none came.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(calls.isEmpty());

        byte[] codes = frame(width, height, "MDL000001~SRL00000001", "MDL000002~SRL00000002");
        // Sends the frame up to 500 times, 20 ms apart, and stops at the first listener call; the
        // call count is checked only after release.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            camera.invokePreviewCallback(codes);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        source.release();
        assertTrue(camera.isReleased());

        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(1, calls.size());
        List<String> values = new ArrayList<>();
        for (BarcodeWrapper barcode : calls.get(0)) {
            values.add(barcode.getRawValue());
            assertEquals(256, barcode.getFormatCode());
            assertEquals(7, barcode.getValueTypeCode());
            assertTrue(barcode.getBoundingBox().width() > 0);
        }
        // Sorted because the test does not fix the order of the two codes within one result.
        values.sort(null);
        assertEquals(Arrays.asList("MDL000001~SRL00000001", "MDL000002~SRL00000002"), values);
    }
}
