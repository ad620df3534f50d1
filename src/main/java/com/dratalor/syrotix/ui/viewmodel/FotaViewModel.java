/*
 * Holds the state of a Bluetooth firmware upgrade for data binding and drives the upgrade through
 * a bound OtauBleService. Calls that need the service before attachService has run are queued in
 * pendingActions and replayed in order once the binder arrives. Messages from the service enter
 * through handleServiceMessage, which turns each message code into an update of the observable
 * fields the UI watches. It also answers confirmation requests itself. reset returns the upgrade
 * state to its idle values, while loadDevicesWithUpdates fills a separate list from the place and
 * device repositories.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableParcelable;
import androidx.lifecycle.ViewModel;

import repo.DeviceRepository;
import app.repo.PlaceRepository;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.services.OtauBleService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import api.ApiResult;
import firmware.FirmwareProgress;
import firmware.UpgradeError;
import app.syrotix.util.AppLog;

public class FotaViewModel extends ViewModel {
    private OtauBleService.LocalBinder bleService;
    /**
     * Holds actions deferred while bleService is null; attachService drains them first-in
     * first-out, and reset discards them.
     */
    private LinkedList<Runnable> pendingActions = new LinkedList<>();

    private final ObservableParcelable<Device> selectedDevice = new ObservableParcelable<>();
    private final ObservableBoolean upgradeStarted = new ObservableBoolean();
    private final ObservableInt connectionState = new ObservableInt();
    private final ObservableBoolean upgradeSupported = new ObservableBoolean();
    private final ObservableBoolean gaiaSupported = new ObservableBoolean();
    private final ObservableInt upgradeStep = new ObservableInt();
    private final ObservableField<FirmwareProgress> uploadProgress = new ObservableField<>();
    private final ObservableBoolean upgradeFinished = new ObservableBoolean();
    private final ObservableField<UpgradeError> upgradeError = new ObservableField<>();
    public final ObservableArrayList<Device> devicesWithUpdates = new ObservableArrayList<>();

    /**
     * Set only by markReady; reset leaves it unchanged, so once set it stays true for the life of
     * this view model.
     */
    private boolean ready;
    private PlaceRepository fotaRepository = PlaceRepository.getInstance(SyroTixDatabase.getInstance());
    private DeviceRepository deviceRepository = DeviceRepository.getInstance(SyroTixDatabase.getInstance());

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public void attachService(OtauBleService.LocalBinder localBinder){
        bleService = localBinder;
        // run the actions queued while no service was attached
        while (!pendingActions.isEmpty()){
            // poll removes the head, so each queued action runs once, in the order it was added.
            Runnable action = pendingActions.poll();
            if(action != null)
             action.run();
        }
    }

    /**
     * Starts an upload of the selected device's local firmware file. Returns false when no device
     * is selected, the device has no local path, or the file does not exist; returns true once the
     * file is handed to the service.
     */
    public boolean upgradeFromLocalFile(){
        Device device = selectedDevice.get();
        if(device != null && device.getFirmwareUpdateUriLocal() != null) {
            File file = new File(device.getFirmwareUpdateUriLocal());
            if(!file.exists()) return false;

            bleService.startUpload(file);
            return true;
        }
        return false;
    }

    /**
     * Returns true both when the connection is started and when it is only queued for a later
     * attachService. In the queued case the device is captured now, so a later selectDevice does
     * not change which device is connected.
     */
    public boolean connectDevice(){
        Device device = this.selectedDevice.get();
        if(device == null) return false;

        if(bleService == null) {
            pendingActions.add(() -> {
                connectToDevice(device);
            });
            return true;
        }
        return bleService.connect(bluetoothAdapter.getRemoteDevice(device.getMac()));
    }

    public void disconnect(){
        if(bleService != null) bleService.shutdown();
    }
    /**
     * The message codes come from the service: 0 carries the new connection state, and 1 and 2
     * carry GAIA and upgrade support as an int where 1 means supported. 3 marks the end, 4 asks
     * for confirmation, 5 carries the step, 6 an UpgradeError and 7 the upload progress.
     */
    public void handleServiceMessage(Message msg){
        StringBuilder logBuilder = new StringBuilder("Handle a message from BLE service: ");
        switch (msg.what){
            case 0:
                int state = (int) msg.obj;
                connectionState.set(state);

                // Example: an obj of BluetoothProfile.STATE_CONNECTING is stored and logged as
                // CONNECTING; any value outside the four profile states is still stored but is
                // logged as UNKNOWN.
                String stateDesc = "UNKNOWN";
                if(state == BluetoothProfile.STATE_CONNECTED) {
                    stateDesc = "CONNECTED";
                } else if(state == BluetoothProfile.STATE_CONNECTING) {
                    stateDesc = "CONNECTING";
                } else if(state == BluetoothProfile.STATE_DISCONNECTING) {
                    stateDesc = "DISCONNECTING";
                } else if(state == BluetoothProfile.STATE_DISCONNECTED) {
                    stateDesc = "DISCONNECTED";
                }

                logBuilder.append("CONNECTION_STATE_HAS_CHANGED: ").append(stateDesc);
                break;

            case 1:
                boolean gaiaSupported = ((int) msg.obj) == 1;
                this.gaiaSupported.set(gaiaSupported);
                // Lack of support is reported through upgradeError as well as the flag, using the
                // same error code 3 as the upgrade-support case below.
                if(!gaiaSupported){
                    UpgradeError error = new UpgradeError(3);
                    this.upgradeError.set(error);
                }
                logBuilder.append("GAIA_SUPPORT: ").append(gaiaSupported);
                break;

            case 2:
                boolean upgradeSupported = ((int) msg.obj) == 1;
                this.upgradeSupported.set(upgradeSupported);
                if(!upgradeSupported){
                    UpgradeError error = new UpgradeError(3);
                    this.upgradeError.set(error);
                }
                logBuilder.append("UPGRADE_SUPPORT: ").append(upgradeSupported);
                break;

            case 6:
                UpgradeError upgradeError = (UpgradeError) msg.obj;
                this.upgradeError.set(upgradeError);
                logBuilder.append("UPGRADE_ERROR: ").append(upgradeError.getMessage());
                break;

            case 3:
                this.upgradeFinished.set(true);
                logBuilder.append("UPGRADE_FINISHED");
                break;

            case 5:
                int step = (int) msg.obj;
                this.upgradeStep.set(step);
                logBuilder.append("UPGRADE_STEP_HAS_CHANGED: ").append(step);
                break;

            // Confirmation requests are answered yes at once, without asking the user; this calls
            // the service, so bleService must already be attached.
            case 4:
                int requestId = (int) msg.obj;
                confirmUpgrade(requestId, true);
                logBuilder.append("UPGRADE_REQUEST_CONFIRMATION: ").append(requestId);
                break;

            case 7:
                FirmwareProgress uploadProgress = (FirmwareProgress) msg.obj;
                this.uploadProgress.set(uploadProgress);
                logBuilder.append("UPGRADE_UPLOAD_PROGRESS");
                break;
            default:
                logBuilder.append("UNKNOWN MESSAGE: ").append(msg);
        }

        // upload progress messages are too frequent to log
        if(msg.what != 7) {
            Log.d("FotaVM", logBuilder.toString());
        }
    }

    /**
     * Clears queued actions and puts every upgrade observable back to its idle value; bleService,
     * ready and devicesWithUpdates are left as they are.
     */
    public void reset(){
        pendingActions.clear();
        this.selectedDevice.set(null);
        this.upgradeStarted.set(false);
        this.connectionState.set(BluetoothProfile.STATE_DISCONNECTED);
        this.upgradeSupported.set(false);
        this.gaiaSupported.set(false);
        this.upgradeStep.set(0);
        this.uploadProgress.set(null);
        this.upgradeFinished.set(false);
        this.upgradeError.set(null);
    }
    private void connectToDevice(Device device){
        bleService.connect(bluetoothAdapter.getRemoteDevice(device.getMac()));
    }
    private void confirmUpgrade(int requestId, boolean confirm){
        bleService.sendAck(requestId, confirm);
    }

    public void selectDevice(Device device){
        this.selectedDevice.set(device);
    }

    /**
     * Passes the current selection, which is null if no device has been selected or if reset has
     * run since.
     */
    public void checkForUpdates(){
        deviceRepository.checkFirmwareUpdate(this.selectedDevice.get());
    }

    public void cancelUpgrade(){
        bleService.cancelTransfer();
    }

    /**
     * Gets the place from observePlaces, then asks the device repository for that place's devices
     * with updates. On success the contents of the bound list are replaced rather than the list
     * itself, so bindings keep observing the same instance. Either failure only logs.
     */
    public void loadDevicesWithUpdates(){

        fotaRepository.observePlaces(new ApiResult.LoadCallback<Place>() {
            @Override
            public void onFailure() {
                AppLog.error("FotaVM", "Default Place not available");
            }

            @Override
            public void onSuccess(Place place) {
                deviceRepository.getDevicesWithUpdates(place.getPlaceId(), new ApiResult.ApiListCallback<Device>() {
                    @Override
                    public void onFailure() {
                        AppLog.error("FotaVM", "No devices with updates available");
                    }

                    @Override
                    public void onSuccess(List<Device> devices) {
                        devicesWithUpdates.clear();
                        devicesWithUpdates.addAll(devices);
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public ObservableBoolean getUpgradeStarted() {
        return upgradeStarted;
    }

    public ObservableBoolean getGaiaSupported() {
        return gaiaSupported;
    }

    public ObservableInt getConnectionState() {
        return connectionState;
    }

    public ObservableParcelable<Device> getSelectedDevice() {
        return selectedDevice;
    }

    public ObservableBoolean getUpgradeFinished() {
        return upgradeFinished;
    }

    public ObservableField<UpgradeError> getUpgradeError() {
        return upgradeError;
    }

    public ObservableInt getUpgradeStep() {
        return upgradeStep;
    }

    public ObservableBoolean getUpgradeSupported() {
        return upgradeSupported;
    }

    public ObservableField<FirmwareProgress> getUploadProgress() {
        return uploadProgress;
    }

    public void markReady(){
        this.ready = true;
    }

    /**
     * Only sets the flag; the upload itself is started by upgradeFromLocalFile.
     */
    public void markUpgradeStarted(){
        this.upgradeStarted.set(true);
    }
}
