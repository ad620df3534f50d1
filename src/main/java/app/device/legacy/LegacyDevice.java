/*
 * Declares no members, so it behaves exactly like DeviceEntity.
 */
package app.device.legacy;

import base.DeviceEntity;

public class LegacyDevice extends DeviceEntity {
}
