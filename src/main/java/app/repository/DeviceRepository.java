/*
 * Wraps the device and peripheral DAOs behind one process-wide instance and pairs each device row
 * with its peripherals, which are looked up by the device UUID. Asynchronous methods run DAO work
 * on the disk-IO executor and post results to callbacks through the main-thread executor.
 * updateDeviceWithCallback is the exception and calls back on the disk thread. Methods that return
 * a value run the DAO on the caller's thread. Many writes then dispatch event code 65540 to the
 * app's bundle cache, some with a Bundle carrying current_device_uuid, so listeners hear of a
 * change only after the database step.
 */
package app.repository;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.model.ModelConfiguration;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.dao.DeviceDao;
import app.dao.PeripheralDao;
import api.ApiResult;
import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import java.util.List;

public class DeviceRepository implements ApiResult<Device, Long> {
    private static final String TAG = "s";

    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees a fully
     * constructed repository.
     */
    private static volatile DeviceRepository instance;

    private DeviceDao deviceDao;
    private PeripheralDao peripheralDao;

    private AppExecutors appExecutor;

    /**
     * Both DAOs are fetched from the database once here, and every method reuses them.
     */
    private DeviceRepository(AppExecutors appExecutor, SyroTixDatabase db) {
        this.appExecutor = appExecutor;
        deviceDao = db.deviceDao();
        peripheralDao = db.peripheralDao();
    }

    /**
     * Double-checked locking: the first call builds the repository under the class lock, and every
     * later call returns that instance and ignores its arguments.
     */
    public static DeviceRepository getInstance(AppExecutors appExecutor, SyroTixDatabase db) {
        if (instance == null) {
            synchronized (DeviceRepository.class) {
                if (instance == null) {
                    instance = new DeviceRepository(appExecutor, db);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the caller's thread with one DAO update per entry, passing version, configuration
     * JSON, model id and interface version. An empty list does nothing, and no event is dispatched
     * either way.
     */
    public void saveModelMasters(List<ModelMaster> modelMaster) {
        for (ModelMaster models : modelMaster) {
            deviceDao.updateDeviceName(models.getVersion(),
                    models.getConfigurationJson(),
                    models.getModelId(),
                    models.getInterfaceVer()
            );
        }
    }

    /**
     * Asks the DAO whether the given list yields an update, then dispatches 65540 and starts the
     * firmware-update cleanup before returning that answer. Both side effects happen whatever the
     * answer is.
     */
    public boolean saveFirmwareUpdates(List<FirmwareUpdates> updates) {
        boolean updateAvailable = deviceDao.hasFirmwareUpdate(updates);
        SmartHomeApp.getBundleCache().dispatch(65540, null);
        AppUtils.startCleanFwUpdates();
        return updateAvailable;
    }

    /**
     * Returns the DAO's row count unchanged and dispatches 65540 even when that count is zero.
     */
    public int updateDeviceFields(String category, String name, int modelId, int ver, int type) {
        int rows = deviceDao.updatePeripheralCount(category, name, modelId, ver, type);
        SmartHomeApp.getBundleCache().dispatch(65540, null);
        return rows;
    }

    /**
     * An empty list goes to onFailure, so onSuccess never receives an empty list. Peripherals are
     * filled in on the disk thread before the hop to the main thread.
     */
    public void getDevicesByPlace(String placeId, ApiResult.ListCallback<Device> callback) {
        appExecutor.getDiskIO().execute(() -> {
            List<Device> devices = deviceDao.getDevicesByPlace(placeId);
            // Runs one peripheral query per device, so three devices cost four queries in all.
            for (Device d : devices) {
                d.setPeripheralList(peripheralDao.getPeripherals(d.getUuid()));
            }
            appExecutor.getMainThread().execute(() -> {
                if (devices.isEmpty()) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(devices);
                }
            });
        });
    }

    /**
     * Synchronous form of the same device-plus-peripherals load for every device. An empty result
     * is returned as is rather than treated as failure.
     */
    public List<Device> getAllDevices() {
        List<Device> devices = deviceDao.getAllDevices();
        for (Device d : devices) {
            d.setPeripheralList(peripheralDao.getPeripherals(d.getUuid()));
        }
        return devices;
    }

    /**
     * param is cast to String, so any other type throws ClassCastException on the disk thread and
     * no callback runs.
     */
    public void getDeviceByUuid(Object param, ApiResult.ItemCallback<Device> callback) {
        appExecutor.getDiskIO().execute(() -> {
            Device device = deviceDao.getDeviceById((String) param);
            if (device == null) {
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
            } else {
                // Peripherals are attached only to a found device, still on the disk thread,
                // before it is handed to the main thread.
                device.setPeripheralList(peripheralDao.getPeripherals(device.getUuid()));
                appExecutor.getMainThread().execute(() -> {
                    callback.onSuccess(device);
                });
            }
        });
    }

    /**
     * Same flow as getDeviceByUuid, except that the lookup key is the identifier and hash pair.
     */
    public void getDeviceByIdentity(int identifier, String hash, ApiResult.ItemCallback<Device> callback) {
        appExecutor.getDiskIO().execute(() -> {
            Device device = deviceDao.getDeviceByKey(identifier, hash);
            if (device == null) {
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
            } else {
                device.setPeripheralList(peripheralDao.getPeripherals(device.getUuid()));
                appExecutor.getMainThread().execute(() -> {
                    callback.onSuccess(device);
                });
            }
        });
    }

    /**
     * Peripherals are deleted by UUID before the status write by device id, and they stay deleted
     * even when no row matches. onSuccess needs at least one updated row.
     */
    public void removeDeviceByName(Device device, String status, ApiResult.ApiCallback<Void> callback) {
        appExecutor.getDiskIO().execute(() -> {
            peripheralDao.deletePeripherals(device.getUuid());
            int updated = deviceDao.updateDeviceStatus(device.getDeviceId(), status);
            if (updated > 0) {
                appExecutor.getMainThread().execute(() -> callback.onSuccess(null));
            } else {
                appExecutor.getMainThread().execute(() -> callback.onFailure());
            }
            // Dispatched after the result is posted, whether or not the status update matched a
            // row.
            SmartHomeApp.getBundleCache().dispatch(65540, null);
        });
    }

    /**
     * A null device is ignored: no work runs and the callback is never called. Deletion goes by
     * the UUID hash, and onSuccess needs at least one deleted row.
     */
    public void removeDevice(Device device, ApiResult.ApiCallback<Void> callback) {
        if (device != null) {
            appExecutor.getDiskIO().execute(() -> {
                int deleted = deviceDao.deleteDevice(device.getUuidHash());
                if (deleted > 0) {
                    appExecutor.getMainThread().execute(() -> callback.onSuccess(null));
                } else {
                    appExecutor.getMainThread().execute(() -> callback.onFailure());
                }
                SmartHomeApp.getBundleCache().dispatch(65540, null);
            });
        }
    }

    public void insertDevice(Device device, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            long deviceId;
            try {
                // The DAO inserts the device and its peripherals together and returns an id. Only
                // an id above zero counts as success.
                deviceId = deviceDao.insertDeviceWithPeripherals(
                        device, peripheralDao);
            } catch (Exception ex) {
                // Any exception is logged and turned into onFailure. The return keeps the success
                // block from also being posted.
                Log.d(TAG, "Insert failed", ex);
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
                return;
            }
            // deviceId is definitely assigned here because the catch branch returns, which lets
            // the lambda capture it.
            appExecutor.getMainThread().execute(() -> {
                if (deviceId > 0) {
                    callback.onSuccess(deviceId);
                    Bundle bundleUpdate = new Bundle();
                    bundleUpdate.putString("current_device_uuid", device.getUuid());
                    // Dispatched after onSuccess, with the inserted device's UUID so listeners can
                    // tell which device changed.
                    SmartHomeApp.getBundleCache().dispatch(65540, bundleUpdate);
                } else {
                    callback.onFailure();
                }
                // Logged for both outcomes, after the callback has run.
                AppLog.debug(TAG, "Save Device " + deviceId + " " + device);
            });
        });
    }

    /**
     * Runs synchronously on the caller's thread, and the DAO also receives the peripheral DAO.
     */
    public void replaceDevices(long placeId, List<Device> devices) {
        deviceDao.syncDevices(placeId, devices, peripheralDao);
    }

    /**
     * Fire-and-forget update: it passes a null callback, which updateDeviceWithCallback checks
     * before each use.
     */
    public void updateDevice(Device device) {
        updateDeviceWithCallback(device, null);
    }

    /**
     * Callbacks here run on the disk thread instead of being posted to the main thread. Only
     * SQLiteException is caught. A positive count dispatches 65540 with the UUID before onSuccess.
     */
    public void updateDeviceWithCallback(Device device, ApiResult.ApiCallback<Void> callback) {
        appExecutor.getDiskIO().execute(() -> {
            long updated;
            AppLog.debug(TAG, "Device is " + device);
            try {
                updated = deviceDao.updateDeviceWithPeripherals(device, peripheralDao);
                if (updated > 0) {
                    Bundle bundleUpdate = new Bundle();
                    bundleUpdate.putString("current_device_uuid", device.getUuid());
                    SmartHomeApp.getBundleCache().dispatch(65540, bundleUpdate);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            } catch (SQLiteException ex) {
                AppLog.error(TAG, "Error updating device : " + device, ex);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Writes firmware versions, update URL, checksum, local URI and status for the device's UUID,
     * then dispatches 65540 and starts the cleanup. No DAO result is checked.
     */
    public void updateFirmware(Device device) {
        appExecutor.getDiskIO().execute(() -> {
            deviceDao.updateDeviceConfig(
                    device.getFirmwareVerMajor(),
                    device.getFirmwareVerMinor(),
                    device.getFirmwareVerRevision(),
                    device.getFirmwareVerMajorUpdate(),
                    device.getFirmwareVerMinorUpdate(),
                    device.getFirmwareVerRevisionUpdate(),
                    device.getFirmwareUpdateUrl(),
                    device.getChecksum(),
                    device.getFirmwareUpdateUriLocal(),
                    device.getStatusId(),
                    device.getUuid()
            );
            Bundle bundle = new Bundle();
            bundle.putString("current_device_uuid", device.getUuid());
            SmartHomeApp.getBundleCache().dispatch(65540, bundle);
            AppUtils.startCleanFwUpdates();
        });
    }

    /**
     * These passthroughs query on the caller's thread with no executor hop.
     */
    public List<String> getDeviceIds() {
        return deviceDao.getDeviceIds();
    }

    public List<ModelConfiguration> getModelConfigurations() {
        return deviceDao.getModelConfigurations();
    }

    public List<FirmwareUpdates> getFirmwareUpdates() {
        return deviceDao.getFirmwareUpdates();
    }

    /**
     * Returns the DAO's getDeviceUuid result for the model and its major, minor and revision
     * numbers.
     */
    public String getFirmwareUpdateUrl(String model, int major, int minor, int revision) {
        return deviceDao.getDeviceUuid(model, major, minor, revision);
    }

    /**
     * Unlike getDevicesByPlace, this leaves peripheral lists unfilled.
     */
    public void getDevicesByGroup(String param, ListCallback<Device> callback) {
        appExecutor.getDiskIO().execute(() -> {
            List<Device> devices = deviceDao.getDevicesByGroup(param);
            appExecutor.getMainThread().execute(() -> {
                // Null and empty results both lead to onFailure.
                if (devices != null && !devices.isEmpty()) {
                    callback.onSuccess(devices);
                } else {
                    callback.onFailure();
                }
            });
        });
    }
}
