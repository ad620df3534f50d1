package com.google.firebase.ml.vision.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionImage (the library is not served): a frame's
 * bytes (NV21 or YV12; the luminance plane comes first) with their metadata.
 */
public class FirebaseVisionImage {

    private final byte[] bytes;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        this.bytes = bytes;
        this.metadata = metadata;
    }

    /** Copies the buffer's remaining bytes, so the camera may reuse the buffer at once. */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return new FirebaseVisionImage(bytes, metadata);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return metadata;
    }
}
