/*
 * Names nine device information fields; values() and ordinal() follow this order.
 */
package app.mesh2;

public enum DeviceInfoField {
    UUID_LOW,
    UUID_HIGH,
    MODEL_LOW,
    MODEL_HIGH,
    VID_PID_VERSION,
    APPEARANCE,
    LAST_ETAG,
    CONFORMANCE,
    STACK_VERSION
}
