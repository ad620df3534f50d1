package app.mesh2;

public final class GpsTime {
    /**
     * Neither field is final, so any class in the package may reassign them.
     */
    static int protocolVersion = 3;
    static int defaultLength = 32;

    // Adds 1420070400 seconds (2015-01-01 00:00:00 UTC) to the given time.
    public static long toGpsSeconds(long rawTime) {
        return rawTime + 1420070400L;
    }
}
