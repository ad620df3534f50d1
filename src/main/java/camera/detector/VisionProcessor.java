package camera.detector;

import android.graphics.ImageFormat;

import com.dratalor.syrotix.utils.camera.GraphicOverlay;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for frame processors. Subclasses need to implement {@link
 * #onSuccess(Object, FrameMetadata, GraphicOverlay)} to define what they want to with the detection
 * results and {@link #detectInImage(FirebaseVisionImage)} to specify the detector object.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessor<T> implements FrameProcessor {

    /**
     * True while a detection is in flight. process skips new frames until a success or failure
     * callback clears it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The listeners capture this frame's metadata and overlay, so results are drawn against the
     * frame that produced them.
     */
    private void processImage(FirebaseVisionImage image , FrameMetadata metadata , GraphicOverlay overlay) {
        // Set before the listeners are added, so a detection that completes at once still clears it.
        running.set(true);
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                // Cleared before the subclass callback runs, so an exception
                                // thrown there cannot leave every later frame skipped.
                                running.set(false);
                                VisionProcessor.this.onSuccess(results, metadata, overlay);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Failure clears the flag as well; otherwise one failed detection
                                // would block all later frames.
                                running.set(false);
                                VisionProcessor.this.onFailure(e);
                            }
                        });
    }

    @Override
    public void process(ByteBuffer data, FrameMetadata metadata, GraphicOverlay overlay) {
        // Frames that arrive while busy are dropped, not buffered.
        if(running.get()){
            return;
        }
        // The buffer is always described as NV21. Width, height and rotation come from the frame
        // metadata.
        FirebaseVisionImage inputImage =
                FirebaseVisionImage.fromByteBuffer(
                        data,
                        new FirebaseVisionImageMetadata.Builder()
                                .setFormat(ImageFormat.NV21)
                                .setWidth(metadata.getWidth())
                                .setHeight(metadata.getHeight())
                                .setRotation(metadata.getRotation())
                                .build());
        processImage(inputImage, metadata, overlay);
    }

    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    /**
     * Callback that executes with a successful detection result.
     */
    protected abstract void onSuccess(
            T results, FrameMetadata metadata, GraphicOverlay overlay);

    protected abstract void onFailure(Exception e);
}
