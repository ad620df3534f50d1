/*
 * Declares no members, so it behaves exactly like DeviceRecord.
 */
package app.device.legacy;

import base.DeviceRecord;

public class LegacyDeviceBase extends DeviceRecord {
}
