/*
 * Contract for handlers that take one frame's bytes, with its metadata and an overlay, and can be
 * stopped.
 */
package camera.detector;

import com.dratalor.syrotix.utils.camera.GraphicOverlay;

import java.nio.ByteBuffer;

public interface  FrameProcessor {
    void process(ByteBuffer bitmap , FrameMetadata frameMetadata , GraphicOverlay overlay);
    void stop();
}
