/*
 * Database access for devices, with concrete steps that combine the abstract queries into
 * multi-step operations. syncDevices stamps each incoming device with the sync time. It tries an
 * update first, falls back to insertDeviceWithPeripherals when no row matched, and finally removes
 * stale rows through deleteDevicesBefore. updateDeviceWithPeripherals applies a state change and
 * rewrites peripherals only when a row changed. hasFirmwareUpdate writes every firmware record and
 * reports whether any of them carries an update URL. Peripheral rows are handled by the
 * PeripheralDao passed in, so both DAOs must be backed by the same database for these steps to
 * agree.
 */
package app.dao;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.model.ModelConfiguration;

import app.syrotix.util.AppLog;

import java.util.List;

public abstract class DeviceDao {

    private static final String TAG = "a";

    public abstract long insertDevice(Device device);

    public long insertDeviceWithPeripherals(Device device, PeripheralDao peripheralDao) {
        // A negative row id from insertDevice is treated as failure.
        long result = insertDevice(device);
        // On failure the peripherals are skipped, so no peripheral rows are written for a device
        // that was not stored.
        if (result < 0) {
            AppLog.debug(TAG, "Device insert failed for : " + device);
        } else {
            peripheralDao.insertPeripherals(Device.getPeripheralList(device));
        }
        return result;
    }

    // Updates each device, inserts it when no row matched, then clears devices older than this sync.
    public void syncDevices(final long syncTime, List<Device> deviceList, PeripheralDao peripheralDao) {
        for (Device device : deviceList) {
            // The stamp is set before the update, so a device that falls through to insert is
            // stored with this sync time too.
            device.setLastSyncTime(syncTime);
            if (updateDeviceSync(device.getDeviceId(),
                    device.getPlaceId(),
                    device.getName(),
                    device.getModelNo(),
                    device.getSlNo(),
                    device.getWarrantyDate(),
                    device.getPcbModelNo(),
                    device.getPcbSlNo(),
                    device.getPcbWarrantyDate(),
                    device.getMac(),
                    device.getFirmwareVerMajor(),
                    device.getFirmwareVerMinor(),
                    device.getFirmwareVerRevision(),
                    device.getInterfaceVer(),
                    device.getStatusId(),
                    device.getCnfVersion(),
                    device.getTimeOfAssociation(),
                    syncTime,
                    device.getUuid()) == 0) {
                // Reached only when updateDeviceSync reports zero affected rows, which this loop
                // takes to mean the device is not stored yet. Its insert result is not checked
                // here, because insertDeviceWithPeripherals logs failures itself.
                insertDeviceWithPeripherals(device, peripheralDao);
            }
        }
        // Runs after every device has been updated or inserted with syncTime, so the deletion can
        // tell the devices from this sync apart from older rows. The count returned is used only
        // for the log line.
        int result = deleteDevicesBefore(syncTime);
        AppLog.debug(TAG, "Cleared " + result + " old device during sync");
    }

    public long updateDeviceWithPeripherals(Device device, PeripheralDao peripheralDao) {
        long result = updateDeviceState(device.getDeviceId(),
                device.getPlaceId(),
                device.getName(),
                device.getFirmwareVerMajor(),
                device.getFirmwareVerMinor(),
                device.getFirmwareVerRevision(),
                device.getPowerState(),
                device.getInterfaceVer(),
                device.getLastEOR(),
                device.getMac(),
                device.getStatusId(),
                device.getIsEnabled(),
                device.getCnfVersion(),
                device.getTemperature(),
                device.getHumidity(),
                device.getUuid());
        AppLog.debug(TAG, "Updated devices : " + result);
        // Zero updated rows, or a device without a peripheral list, leaves the stored peripherals
        // untouched. A non-null but empty list still clears them through replacePeripherals.
        if (result > 0 && device.getPeripheralList() != null) {
            peripheralDao.replacePeripherals(device.getUuid(), Device.getPeripheralList(device));
        }
        return result;
    }

    public boolean hasFirmwareUpdate(List<FirmwareUpdates> firmwareUpdateList) {
        boolean hasUpdate = false;
        // The loop never breaks early, so every firmware entry is written even after an update has
        // been found. An empty list returns false.
        for (FirmwareUpdates firmwareUpdates : firmwareUpdateList) {
            updateFirmware(firmwareUpdates.getVersionMajorUpdate(),
                    firmwareUpdates.getVersionMinorUpdate(),
                    firmwareUpdates.getVersionRevisionUpdate(),
                    firmwareUpdates.getUpdateUrl(),
                    firmwareUpdates.getChecksum(),
                    firmwareUpdates.getReleaseDate(),
                    firmwareUpdates.getReleaseNotes(),
                    firmwareUpdates.getPcbModelNo(),
                    firmwareUpdates.getVersionMajor(),
                    firmwareUpdates.getVersionMinor(),
                    firmwareUpdates.getVersionRevision());
            // The return value of updateFirmware is not consulted, so the flag depends only on
            // whether some entry has a non-null update URL.
            if (!hasUpdate && firmwareUpdates.getUpdateUrl() != null) {
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    public abstract int updateDeviceName(final int id, final String placeId, final String deviceName, final String uuid);

    public abstract int updateDeviceStatus(final int status_id, final String id);

    /**
     * syncDevices reads a return of zero as no matching row and then inserts.
     */
    public abstract int updateDeviceSync(final int id, final String placeId, final String deviceName, final String modelNo, final String slNo,
                                final String warrantyDate, final String pcbModelNo, final String pcbSlNo, final String pcbWarrantyDate,
                                final String macId, final int firmwareVer, final int firmwareVerMinor, final int firmwareVerRevision,
                                final String interfaceVer, final int status_id, final int configVersion, final String assocDatetime,
                                final long lastSyncTime, final String uuid);

    public abstract int deleteDevice(final int deviceId);

    /**
     * syncDevices calls this after its loop and logs the returned count as cleared devices.
     */
    public abstract int deleteDevicesBefore(final long syncTime);

    /**
     * updateDeviceWithPeripherals logs the returned count and rewrites peripherals only when it is
     * above zero.
     */
    public abstract int updateDeviceState(final int deviceId, final String placeId, final String deviceName, final int firmwareVerMajor,
                                  final int firmwareVerMinor, final int firmwareVerRevision, final int powerOn,
                                  final String interfaceVer, final long lastPowerOn, final String macId, final int status_id,
                                  final boolean isEnabled, final int configVersion, final String temperature, final String humidity,
                                  final String uuid);

    public abstract String getDeviceUuid(final String placeID, final int deviceId, final int hardwareVersion, final int orderNo);

    public abstract int updateDeviceConfig(final int versionMajor, final int versionMinor,
                                             final int versionRevision, final int deviceId,
                                             final int hardwareVersion, final int orderNo,
                                             final String firmwareUrl, final String configUrl,
                                             final String configChecksum, final int statusReportType,
                                             final String uuid);

    public abstract List<String> getDeviceIds();

    public abstract Device getDeviceById(final String deviceId);

    public abstract Device getDeviceByKey(final int name, final String uuid);

    public abstract List<Device> getDevicesByGroup(final String groupId);

    public abstract List<Device> getDevicesByPlace(final String placeId);

    public abstract List<Device> getAllDevices();

    public abstract List<ModelConfiguration> getModelConfigurations();

    public abstract List<FirmwareUpdates> getFirmwareUpdates();

    /**
     * hasFirmwareUpdate calls this once per FirmwareUpdates entry and ignores the count.
     */
    public abstract int updateFirmware(final int versionMajorUpdate, final int versionMinorUpdate, final int versionRevisionUpdate,
                                    final String updateURL, final String updateChecksum, final String releaseDate,
                                    final String releaseNotes, final String modelNo, final int versionMajor,
                                    final int versionMinor, final int versionRevision);

    public abstract int updatePeripheralCount(final String id, final String placeId, final int count, final int countSensors, final int countOthers);
}
