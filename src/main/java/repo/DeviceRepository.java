package repo;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.data.source.remote.requestpojo.EditDeviceApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.GetDeviceDetailsApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ApiResponse;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.DeviceAndModelDetails;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.model.ModelConfiguration;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.work.FirmwareUpdatesWork.UpdateCheckResult;

import api.ApiResult;
import app.network.ApiService;
import app.network.ApiServiceProvider;
import app.network.ResponseCallback;
import app.repository.UserRepository;
import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Central repository for devices. Server calls for the signed-in user, with the local device
 * store of app.repository kept in step with their results.
 */
public class DeviceRepository implements ApiResult<Device, Long> {
    private static final String tag = "e";
    private static volatile DeviceRepository instance;

    private final app.repository.DeviceRepository deviceDao;
    private final UserRepository userDao;

    private DeviceRepository(SyroTixDatabase db) {
        deviceDao = app.repository.DeviceRepository.getInstance(AppExecutors.getInstance(), db);
        userDao = UserRepository.getInstance(AppExecutors.getInstance(), db);
    }

    /**
     * Double-checked locking; the database argument is used only on the first call.
     */
    public static DeviceRepository getInstance(SyroTixDatabase database) {
        if (instance == null) {
            synchronized (DeviceRepository.class) {
                if (instance == null) {
                    instance = new DeviceRepository(database);
                }
            }
        }
        return instance;
    }

    // ---- server calls, on the current user ----

    /**
     * Registers the device with the server under its place. The server's device is handed back;
     * storing it is left to the caller (save).
     */
    public void associate(Device device, final ApiCallback<Device> callback) {
        AssociateDevice body = new AssociateDevice(device.getModelNo(), device.getSlNo(), device.getName(),
                device.getUuid(), device.getUuidHash(), device.getInterfaceVer(), device.getPcbModelNo(),
                device.getPcbSlNo(), device.getWarrantyDate(), device.getPcbWarrantyDate());
        withUser(callback, user -> ApiServiceProvider.getService()
                .associateDevice(user.getId(), device.getPlaceId(), body)
                .enqueue(new ResponseCallback<>(listener(callback))));
    }

    /**
     * The server's record of a discovered device and the model details for its interface version.
     */
    public void fetchDetails(Device device, final ApiCallback<DeviceAndModelDetails> callback) {
        withUser(callback, user -> ApiServiceProvider.getService()
                .getDeviceDetails(user.getId(), new GetDeviceDetailsApi(device.getUuid(), device.getInterfaceVer()))
                .enqueue(new ResponseCallback<>(listener(callback))));
    }

    /**
     * Renames the device on the server, then stores the new name locally.
     */
    public void updateDevice(Device device, final ApiCallback<Device> callback) {
        withUser(callback, user -> ApiServiceProvider.getService()
                .updateDevice(user.getId(), device.getPlaceId(), device.getDeviceId(), new EditDeviceApi(device.getName()))
                .enqueue(new ResponseCallback<>(new ResponseCallback.Listener<Device>() {
                    @Override
                    public void onSuccess(Device result) {
                        device.setName(result.getName());
                        deviceDao.updateDevice(device);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure();
                    }
                })));
    }

    /**
     * Removes the device from the place on the server; only then is it marked removed locally.
     */
    public void removeDevice(Device device, String placeId, final ApiCallback<Void> callback) {
        withUser(callback, user -> ApiServiceProvider.getService()
                .removeDevice(user.getId(), placeId, device.getDeviceId())
                .enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        deviceDao.removeDeviceByName(device, placeId, callback);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure();
                    }
                })));
    }

    /**
     * Blocking, for FirmwareUpdatesWork: sends the installed firmware of all devices and stores
     * the updates the server offers. updateAvailable is false when the check itself failed.
     */
    public UpdateCheckResult checkForUpdates() {
        UpdateCheckResult result = new UpdateCheckResult();
        User user = userDao.loadCurrentUser();
        if (user == null) {
            return result;
        }
        try {
            Response<ApiResponse<List<FirmwareUpdates>>> response = ApiServiceProvider.getService()
                    .checkFirmwareUpdates(user.getId(), deviceDao.getFirmwareUpdates())
                    .execute();
            ApiResponse<List<FirmwareUpdates>> body = response.body();
            if (response.isSuccessful() && body != null && body.status == 200 && body.result != null) {
                result.updates = body.result;
                result.updateRequired = deviceDao.saveFirmwareUpdates(body.result);
                result.updateAvailable = true;
            }
        } catch (IOException e) {
            AppLog.error(tag, "Error checking firmware updates", e);
        }
        return result;
    }

    /**
     * Blocking, for DeviceModelConfigUpdatesWork: fetches the configuration of every model in use
     * and stores it on the devices of that model.
     */
    public boolean updateDeviceModelConfigs() {
        User user = userDao.loadCurrentUser();
        if (user == null) {
            return false;
        }
        try {
            List<ModelConfiguration> models = deviceDao.getModelConfigurations();
            Response<ApiResponse<List<ModelMaster>>> response = ApiServiceProvider.getService()
                    .getModelConfig(user.getId(), models)
                    .execute();
            ApiResponse<List<ModelMaster>> body = response.body();
            if (response.isSuccessful() && body != null && body.status == 200 && body.result != null) {
                deviceDao.saveModelMasters(body.result);
                return true;
            }
        } catch (IOException e) {
            AppLog.error(tag, "Error fetching model configurations", e);
        }
        return false;
    }

    /**
     * Stores the firmware the device now runs, then syncs and checks for newer firmware.
     */
    public void checkFirmwareUpdate(Device device) {
        if (device != null) {
            deviceDao.updateFirmware(device);
        }
        AppUtils.startSyncWithUpdates();
    }

    // ---- local store ----

    public void save(Device device, ApiCallback<Long> callback) {
        deviceDao.insertDevice(device, callback);
    }

    public void saveDevice(Device device) {
        deviceDao.updateDevice(device);
    }

    /**
     * Saves a device after association. The state update leaves configData and cnfVersionUpdate
     * out, so the model configuration picked for it in the add dialog, if any, is stored with its
     * model.
     */
    public void update(Device device) {
        saveDevice(device);
        if (device.getConfigData() == null) return;
        AppExecutors.getInstance().getDiskIO().execute(() -> SyroTixDatabase.getInstance().deviceDao().updateDeviceName(
                device.getCnfVersionUpdate(), device.getConfigData(), device.getModelNo(), device.getInterfaceVer()));
    }

    public void saveConfig(Device device, ApiCallback<Void> callback) {
        deviceDao.updateDeviceWithCallback(device, callback);
    }

    /**
     * A discovered device that is already stored has been reset, so it is marked removed.
     */
    public void registerDiscoveredDevice(Device device, ApiCallback<Void> callback) {
        deviceDao.removeDevice(device, callback);
    }

    public void loadDevices(String placeId, ListCallback<Device> callback) {
        deviceDao.getDevicesByPlace(placeId, callback);
    }

    public void fetchDeviceByUuid(String uuid, ItemCallback<Device> callback) {
        deviceDao.getDeviceByUuid(uuid, callback);
    }

    public void fetchDevice(int deviceId, String placeId, ItemCallback<Device> callback) {
        deviceDao.getDeviceByIdentity(deviceId, placeId, callback);
    }

    /**
     * Devices of the place whose firmware update is already downloaded.
     */
    public void getDevicesWithUpdates(String placeId, ListCallback<Device> callback) {
        deviceDao.getDevicesByGroup(placeId, callback);
    }

    public void saveDownload(String path, String pcbModelNo, int major, int minor, int revision) {
        deviceDao.updateDeviceFields(path, pcbModelNo, major, minor, revision);
    }

    public String getDownloadedFilePath(String pcbModelNo, int major, int minor, int revision) {
        return deviceDao.getFirmwareUpdateUrl(pcbModelNo, major, minor, revision);
    }

    public List<String> getDownloadedFilePaths() {
        return deviceDao.getDeviceIds();
    }

    // ---- helpers ----

    private interface UserCall {
        void run(User user);
    }

    /**
     * Runs the call with the stored user, or reports failure on the main thread when there is
     * none.
     */
    private void withUser(final ApiCallback<?> callback, final UserCall call) {
        userDao.getCurrentUserAsync(user -> {
            if (user == null) {
                AppExecutors.getInstance().getMainThread().execute(callback::onFailure);
            } else {
                call.run(user);
            }
        });
    }

    private static <T> ResponseCallback.Listener<T> listener(final ApiCallback<T> callback) {
        return new ResponseCallback.Listener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure();
            }
        };
    }
}
