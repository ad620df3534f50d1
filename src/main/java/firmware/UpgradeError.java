package firmware;

/**
 * Why a firmware upgrade stopped: the type, and for errors the device reported, its error code.
 */
public class UpgradeError {

    /** The firmware file could not be read. */
    public static final int FILE_ERROR = 1;
    /** The device answered a command with a failure or sent something unexpected. */
    public static final int PROTOCOL_ERROR = 2;
    /** The device does not support GAIA or the upgrade. */
    public static final int NOT_SUPPORTED = 3;
    /** The device reported an error during the upgrade (see getDeviceCode). */
    public static final int DEVICE_ERROR = 4;

    private final int type;
    private final int deviceCode;

    public UpgradeError(int type) {
        this(type, 0);
    }

    public UpgradeError(int type, int deviceCode) {
        this.type = type;
        this.deviceCode = deviceCode;
    }

    public int getType() {
        return type;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public String getMessage() {
        switch (type) {
            case FILE_ERROR:
                return "The firmware file could not be read";
            case PROTOCOL_ERROR:
                return "The device did not accept the upgrade";
            case NOT_SUPPORTED:
                return "The device does not support the upgrade";
            case DEVICE_ERROR:
                return String.format("The device reported error 0x%04X", deviceCode);
            default:
                return "Unknown upgrade error " + type;
        }
    }
}
