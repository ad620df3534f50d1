package base;

/**
 * The base type of app.device.legacy.LegacyDevice, which is all that names it; it declares no
 * members because no caller uses any.
 */
public class DeviceEntity {
}
