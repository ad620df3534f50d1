/*
 * Holds the width, height, rotation and pixel format of a byte frame, set through a chained
 * builder whose format defaults to NV21.
 */
package com.google.firebase.ml.vision.common;

/**
 * Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (the library is not served): the
 * size, rotation and pixel format of a frame handed over as bytes.
 */
public class FirebaseVisionImageMetadata {

    private final int width;
    private final int height;
    private final int rotation;
    private final int format;

    private FirebaseVisionImageMetadata(int width, int height, int rotation, int format) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFormat() {
        return format;
    }

    public static class Builder {
        private int width;
        private int height;
        private int rotation;
        private int format = android.graphics.ImageFormat.NV21;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height, rotation, format);
        }
    }
}
