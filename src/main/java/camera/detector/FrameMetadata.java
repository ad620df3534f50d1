/*
 * Holds the width, height, rotation and format of one camera frame as immutable ints. Instances
 * are built through the nested Builder, and frame processors read them back through the getters.
 */
package camera.detector;

public class FrameMetadata {

  private final int width;
  private final int height;
  private final int rotation;
  private final int format;

  /**
   * Private, so the nested Builder is the only way to create an instance.
   */
  private FrameMetadata(int width, int height, int rotation, int format) {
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

  /** Builder of {@link FrameMetadata}. */
  public static class Builder {
    /**
     * Any field whose setter is never called stays 0 in the built instance.
     */
    private int width;
    private int height;
    private int rotation;
    private int format;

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

    /**
     * Each call makes a new instance from the current values, so one Builder can be reused after
     * more setter calls.
     */
    public FrameMetadata build() {
      return new FrameMetadata(width, height, rotation, format);
    }
  }
}
