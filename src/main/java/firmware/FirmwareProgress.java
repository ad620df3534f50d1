package firmware;

/**
 * The progress of a firmware upload: the share of the file acknowledged by the device and, once
 * the time spent is known, an estimate of the time left at the same rate.
 */
public class FirmwareProgress {

    private final double progress;
    private long transferDuration;

    /** @param progress The share of the file sent, in percent (0 to 100). */
    public FirmwareProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    /** @return The share of the file sent, in percent. */
    public double getProgress() {
        return progress;
    }

    /** @param transferDuration The time since the upload started, in milliseconds. */
    public void setTransferDuration(long transferDuration) {
        this.transferDuration = transferDuration;
    }

    /** @return The time left at the rate so far, in milliseconds; 0 before any progress. */
    public long getRemainingMillis() {
        if (progress <= 0) {
            return 0;
        }
        return (long) (transferDuration * (100 - progress) / progress);
    }
}
