/*
 * Drives a camera preview and feeds its frames to a replaceable frame processor. start opens the
 * camera with the wanted facing, sets preview size, format, focus and rotation, gives it four
 * reusable buffers and starts a processing thread. The preview callback hands each filled buffer
 * to FrameProcessingRunnable, which keeps only the newest and passes it, with size and rotation
 * metadata, to the processor under processorLock. A buffer returns to the camera when it is
 * replaced unprocessed or once processing ends. stop ends the thread before releasing the camera.
 */
package camera.detector;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dratalor.syrotix.utils.camera.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the back camera's preview and hands its NV21 frames, one at a time and always the newest,
 * to a {@link FrameProcessor} on a processing thread, with the overlay the results are drawn on.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = CameraInfo.CAMERA_FACING_FRONT;

    private static final String TAG = "CameraSource";
    /** Preview size asked for; the supported size nearest to it is used. */
    private static final int REQUESTED_WIDTH = 1280;
    private static final int REQUESTED_HEIGHT = 720;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    /**
     * Guards frameProcessor. The processing thread holds it while a frame is processed, so
     * setFrameProcessor and release wait for that frame to finish before stopping the processor.
     */
    private final Object processorLock = new Object();
    private final FrameProcessingRunnable processingRunnable = new FrameProcessingRunnable();
    /** Preview buffers handed to the camera, with the ByteBuffer that wraps each. */
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<>();

    private Camera camera;
    /**
     * No code here assigns it, so createCamera always looks for the back camera.
     */
    private int facing = CAMERA_FACING_BACK;
    /** Frame rotation as FrameMetadata carries it: 0, 1, 2 or 3 quarter turns. */
    private int rotation;
    private Camera.Size previewSize;
    private Thread processingThread;
    private FrameProcessor frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.graphicOverlay = overlay;
        // Removes any graphics left on the overlay before frames are drawn on it.
        graphicOverlay.clear();
    }

    /** Stops the camera and the processor; the source can't be started again afterwards. */
    public void release() {
        // Stopped before taking processorLock: stop joins the processing thread, which takes it.
        stop();
        synchronized (processorLock) {
            graphicOverlay.clear();
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }

    /** Opens the camera and starts the preview on the given surface and the frame processing. */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        // Calling start again while the camera is open leaves the camera, surface and thread as
        // they are.
        if (camera != null) {
            return this;
        }
        camera = createCamera();
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        // Each start creates a new thread, because a Thread can only be started once. The shared
        // runnable is re-activated before the thread starts because stop left it inactive.
        processingThread = new Thread(processingRunnable, "CameraFrames");
        processingRunnable.setActive(true);
        processingThread.start();
        return this;
    }

    /** Stops the preview and the processing thread and closes the camera. */
    public synchronized void stop() {
        // Deactivating wakes the processing thread's wait, so join returns once any frame in
        // progress is finished. The camera is released only after that, because the thread's
        // finally block returns buffers to it.
        processingRunnable.setActive(false);
        if (processingThread != null) {
            try {
                processingThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "Frame processing thread interrupted on stop.");
            }
            processingThread = null;
        }
        if (camera != null) {
            camera.stopPreview();
            // Removing the callback stops frames from reaching the runnable before the camera is
            // released.
            camera.setPreviewCallbackWithBuffer(null);
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            camera.release();
            camera = null;
        }
        // These buffers belonged to the released camera; createCamera allocates new ones on the
        // next start.
        bytesToByteBuffer.clear();
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * The old processor is stopped under processorLock, so it is never stopped in the middle of a
     * frame, and its graphics are cleared from the overlay.
     */
    public void setFrameProcessor(FrameProcessor processor) {
        synchronized (processorLock) {
            graphicOverlay.clear();
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    private Camera createCamera() throws IOException {
        // The first camera whose facing matches is used. If none matches, -1 remains and becomes
        // an IOException.
        int cameraId = -1;
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened = Camera.open(cameraId);
        if (opened == null) {
            throw new IOException("Could not open camera " + cameraId);
        }
        Camera.Parameters parameters = opened.getParameters();
        // The size is chosen before the buffers are sized from it. previewSize is also read by the
        // processing thread for every frame's metadata.
        previewSize = nearestPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is used only where it is supported; otherwise the camera keeps
        // its default focus mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        setRotation(opened, parameters, info);
        opened.setParameters(parameters);

        // With the buffer variant, the camera only fills buffers handed to it through
        // addCallbackBuffer.
        opened.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
        // Four buffers: one being filled, one being processed, two spare.
        for (int i = 0; i < 4; i++) {
            opened.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
        return opened;
    }

    /**
     * Picks the size with the smallest sum of width and height distances from 1280x720. For
     * example, among 1280x720, 1920x1080 and 640x480 the sums are 0, 1000 and 880, so 1280x720
     * wins. The strict less-than keeps the earlier size on ties, and a null list keeps the
     * camera's current size.
     */
    private static Camera.Size nearestPreviewSize(List<Camera.Size> sizes, Camera.Size fallback) {
        Camera.Size best = fallback;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /** Turns the preview to the display's orientation and records the frames' rotation. */
    private void setRotation(Camera camera, Camera.Parameters parameters, CameraInfo info) {
        WindowManager windowManager = activity.getWindowManager();
        int degrees = 0;
        // Turns the display's rotation constant into degrees; ROTATION_0 and any other value count
        // as 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        int angle;
        int displayAngle;
        // Worked example for the back camera: with a sensor orientation of 90 and the display at
        // 0, angle = (90 - 0 + 360) % 360 = 90 and rotation = 1; with the display at 90, angle = 0
        // and rotation = 0.
        if (info.facing == CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera's preview is mirrored
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // Sensor orientations and display rotations are multiples of 90, so rotation lies between
        // 0 and 3.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private byte[] createPreviewBuffer(Camera.Size size) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) size.height * size.width * bitsPerPixel;
        // NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1382400 bytes, and one
        // extra byte is added on top.
        byte[] byteArray = new byte[(int) Math.ceil(sizeInBits / 8.0d) + 1];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        // Registered so setNextFrame can reuse this wrapper instead of allocating one per frame.
        // The map matches the array by identity.
        bytesToByteBuffer.put(byteArray, buffer);
        return byteArray;
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            processingRunnable.setNextFrame(data, camera);
        }
    }

    /**
     * Holds the newest frame and hands it to the processor on the processing thread. A frame that
     * arrives before the previous one was taken replaces it, and its buffer goes back to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {
        private final Object lock = new Object();
        /**
         * start sets it to true again each time, because stop leaves it false.
         */
        private boolean active = true;
        private ByteBuffer pendingFrameData;

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                // A frame that was not taken yet is dropped and its buffer returned to the camera
                // at once, so the camera keeps having buffers to fill.
                if (pendingFrameData != null) {
                    camera.addCallbackBuffer(pendingFrameData.array());
                    pendingFrameData = null;
                }
                ByteBuffer buffer = bytesToByteBuffer.get(data);
                if (buffer == null) {
                    // not one of this source's buffers
                    buffer = ByteBuffer.wrap(data);
                }
                pendingFrameData = buffer;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            ByteBuffer data;
            while (true) {
                synchronized (lock) {
                    // Waits until a frame arrives or stop deactivates the runnable. Deactivation
                    // ends the loop even when a frame is pending.
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    // The frame is taken and the slot cleared under the lock, so processing runs
                    // without the lock and the camera can deliver the next frame meanwhile.
                    data = pendingFrameData;
                    pendingFrameData = null;
                }
                try {
                    synchronized (processorLock) {
                        if (frameProcessor != null) {
                            frameProcessor.process(data, new FrameMetadata.Builder()
                                    .setWidth(previewSize.width)
                                    .setHeight(previewSize.height)
                                    .setRotation(rotation)
                                    .setFormat(ImageFormat.NV21)
                                    .build(), graphicOverlay);
                        }
                    }
                } catch (RuntimeException e) {
                    // A failing processor loses only this frame, and the loop keeps running.
                    Log.e(TAG, "Exception thrown from frame processor", e);
                } finally {
                    // The buffer goes back to the camera whether processing succeeded or threw; if
                    // no camera is open, the buffer is left out.
                    Camera current = camera;
                    if (current != null) {
                        current.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }
}
