/*
 * Drives discovery and association of nearby devices for the UI through observable fields. Bus
 * events from the app's bundle cache are subscribed in onStart and disposed in onStop, and
 * commandHandlers converts most of them. Discovery events add devices to discoveredDevices once
 * their details arrive from the cloud. Progress and handshake events update the counters, and the
 * associated event finishes the selected device. The user picks a device through selectedIndex and
 * toggleDeviceSelection. initiateAssociation then registers it in the cloud, saves the returned
 * device locally and starts the local association, whose completion sets associationStage to 2.
 * Failures restart discovery and set the stage to -1.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableField;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import repo.DeviceRepository;

import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.ui.SmartHomeApp;

import connection.ConnectionState;
import api.ApiResult;
import bus.BusEvent;
import network.NetworkUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class DeviceDiscoveryViewModel extends BaseViewModel {

    private final static String TAG = "b";
    private int transactionId = -1; //for cancelling ongoing operation if any
    /**
     * Holds model details keyed by interface version. It is filled only for discovered devices
     * whose serial number comes back as "NA", and is read back through getModelMasters.
     */
    private final HashMap<String, List<ModelMaster>> modelMasterMap = new HashMap<>();

    public final ObservableList<Device> discoveredDevices = new ObservableArrayList<>(); //list for displaying discovered devices
    /**
     * Companion to discoveredDevices, keyed by UUID hash. It is put into each converted bus event
     * bundle as "device_map", and entries are removed when the selected device is cancelled or
     * associated.
     */
    private final HashMap<Integer, Device> devicesByUuidHash = new HashMap<>();
    public final ObservableInt associateProgress = new ObservableInt();
    /**
     * Whether the running association can be cancelled, taken from "is_cancellable" in the latest
     * progress event for the selected device.
     */
    private final ObservableBoolean isCancellable = new ObservableBoolean();

    /**
     * Any value other than -1 indexes discoveredDevices, so the index must be reset whenever that
     * entry is removed, as cancelTransaction and the associated event do.
     */
    public final ObservableInt selectedIndex = new ObservableInt(-1); //selected device index on Discovery screen
    public final ObservableField<Device> associatedDevice = new ObservableField<>();
    /**
     * The device chosen for association. requestAssociation requires it, and progress, handshake
     * and associated events are matched against it.
     */
    public final ObservableField<Device> selectedDevice = new ObservableField<>();

    // 0 -> initial state, 1 -> API association success, 2 -> device associated, -1 -> API association failure;
    // handshake stage updates are written here as they arrive
    public ObservableInt associationStage = new ObservableInt(0);
    /**
     * Handshake percentage for the selected device; negative values from events are ignored.
     */
    public ObservableInt handshakeProgress = new ObservableInt(0);
    /**
     * Instance shared across the process through getInstance; volatile so that the double-checked
     * locking there publishes a fully built object.
     */
    private static volatile DeviceDiscoveryViewModel instance;
    private DeviceRepository deviceDataRepository;

    /**
     * Association is requested only after the local save succeeds. On failure discovery restarts
     * and associationStage is set to -1.
     */
    private void saveDeviceToDb(final Device device) {
        AppLog.debug(TAG, "********---  SAVING DEVICE TO DB  --- ***********");
        deviceDataRepository.save(device, new ApiResult.ApiCallback<Long>() {
            @Override
            public void onFailure() {
                AppLog.error(TAG, "Device Saving to Local DB Failed");
                restartDiscovery();
                associationStage.set(-1);
            }

            @Override
            public void onSuccess(Long response) {
                AppLog.debug(TAG, "********---  DEVICE SAVED TO DB -> STARTING ASSOCIATION  --- ***********");
                // The device passed on is the one the cloud returned, not selectedDevice itself,
                // but requestAssociation still requires a selection to exist.
                requestAssociation(device);

            }
        });
    }

    private void startDiscovery() {
        AppLog.debug(TAG, "*************************STARTING DISCOVERY************************************");
        deviceRepository.startScan();
    }

    private void stopDiscovery() {
        AppLog.debug(TAG, "*************************STOPPING DISCOVERY************************************");
        deviceRepository.stopScan();
    }

    /**
     * Does nothing without a selection. Scanning is stopped first, and the id returned by
     * startAssociation is kept in transactionId so that cancelTransaction can cancel it later.
     */
    private void requestAssociation(Device device) {
        if (selectedDevice.get() != null) {
            stopDiscovery(); /*stopping device discovery*/
            transactionId = deviceRepository.startAssociation(device.getUuidHash(), -1,
                    false, device.getDeviceId());
            AppLog.debug(TAG, "********---  ASSOCIATION REQUEST SENT FOR DEVICE ID :  "+device.getDeviceId()+
                    " with tansaction id "+transactionId+"--- ***********");
        }
    }

    /**
     * Removes the selected device from both the list and the UUID map and clears the selection. It
     * then cancels the repository association if one was started. transactionId is left unchanged;
     * restartDiscovery resets it afterwards.
     */
    private void cancelTransaction() {
        AppLog.debug(TAG, "******************---  CANCELLING TRANSACTION --- **************************");
        if (selectedIndex.get() != -1) {
            // selectedIndex must still point into discoveredDevices here; otherwise get throws
            // IndexOutOfBoundsException.
            Device deviceInfo = discoveredDevices.get(selectedIndex.get());
            devicesByUuidHash.remove(deviceInfo.getUuidHash());
            discoveredDevices.remove(deviceInfo);
            selectedIndex.set(-1);
            selectedDevice.set(null);
        }
        if (transactionId != -1) {
            deviceRepository.cancelAssociation(transactionId);
            AppLog.debug(TAG, "********---  CANCELLED TRANSACTION --- ****************");

        }
    }

    public DeviceDiscoveryViewModel(Application application) {
        super(application);
    }

    /**
     * The application argument is used only by the call that creates the instance; later calls
     * return the same object whatever they pass.
     */
    public static DeviceDiscoveryViewModel getInstance(final Application application) {
        if (instance == null) {
            synchronized (DeviceDiscoveryViewModel.class) {
                if (instance == null) {
                    instance = new DeviceDiscoveryViewModel(application);
                }
            }
        }
        return instance;
    }

    /**
     * The order matters. The running transaction is cancelled while transactionId still holds its
     * id, then the id and both collections are cleared before scanning restarts. The stage is set
     * to 0 last, so a caller that wants -1 must set it after this returns, as both failure paths
     * do.
     */
    public void restartDiscovery() {
        AppLog.debug(TAG, "***********---  RESTARTING DISCOVERY --- ***********");
        cancelTransaction();
        transactionId = -1;
        devicesByUuidHash.clear();
        discoveredDevices.clear();
        startDiscovery();
        associationStage.set(0);
        AppLog.debug(TAG, "**********---  RESTARTED DISCOVERY --- ***********");
    }
    private Disposable busSubscription;
    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(TAG, "Device View Model Registering to bus");
        // Events are subscribed on an io thread but delivered on the main thread, so
        // handleBusEvent and the observable fields it changes run on the main thread.
        busSubscription = SmartHomeApp.getBundleCache().getEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::handleBusEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops further handleBusEvent calls; a later onStart subscribes again.
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
    }

    /**
     * Nothing happens without a selection. Picking the device that is already selected calls
     * notifyChange so observers still react, because ObservableField.set with the same object does
     * not notify.
     */
    public void toggleDeviceSelection() {
        if (selectedIndex.get() != -1) {
            final Device device = discoveredDevices.get(selectedIndex.get());
            if (device == selectedDevice.get()) {
                selectedDevice.notifyChange();
            } else {
                selectedDevice.set(device);
            }

        }
    }

    /**
     * Asks the cloud to associate the selected device. On success the stage becomes 1 and the
     * returned device is saved, which leads to the local association request. On failure discovery
     * restarts and the stage is then set to -1.
     */
    public void initiateAssociation() {
        AppLog.debug(TAG, "*************--- INITIALIZNG ASSOCIATION --- *************");
        if (selectedDevice.get() != null) {
            final Device deviceData = selectedDevice.get();
            deviceDataRepository.associate(deviceData, new ApiResult.ApiCallback<Device>() {
                @Override
                public void onFailure() {
                    AppLog.debug(TAG, "*******--- API FAILED --> Association Failed " +
                            "-->Restarting Discovery --- ******");
                    restartDiscovery();
                    associationStage.set(-1);
                }

                @Override
                public void onSuccess(Device response) {
                    AppLog.debug(TAG, "*******--- API SUCCESS---- DATA FROM CLOUD :  "
                            + response.toString() + " --- ******");
                    associationStage.set(1);
                    saveDeviceToDb(response);
                }
            });
        }
    }

    /**
     * Resets only the progress and result fields; the discovered devices, the selection and any
     * running transaction are left as they are.
     */
    public void resetState() {
        //reset all to base value
        associationStage.set(0);
        handshakeProgress.set(0);
        associateProgress.set(0);
        associatedDevice.set(null);
    }

    /**
     * Dispatches on busEvent.code. For 100, 101, 216 and 102, the UUID map is added to the bundle,
     * commandHandlers converts it off the main thread, and the result is handled on the main
     * thread. For 65532 and 65541 the bundle is read directly. Other codes are ignored.
     */
    void handleBusEvent(BusEvent<Integer, Bundle> busEvent) {
        if (busEvent.code == 101 ||
                busEvent.code == 100) {
            busEvent.data.putSerializable("device_map", devicesByUuidHash);
            commandHandlers.get(busEvent.code).convert(busEvent.data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Object o) {
                    final Device finalDevice = (Device) o;
                    // Devices with no UUID, no command converter, or already in the list are
                    // dropped before any network call.
                    if (finalDevice.getUuid() == null || finalDevice.getCommandConverter() == null ||
                            discoveredDevices.contains(finalDevice)) {
                        return;
                    }
                    // Without network the device is not listed and only a snackbar appears; a
                    // later discovery event for the same device can still add it.
                    if (NetworkUtils.isConnected) {
                        deviceDataRepository.fetchDetails(finalDevice, new ApiResult.ApiCallback<ResponseResult.DeviceAndModelDetails>() {
                            @Override
                            public void onFailure() {
                                AppUtils.showSnackbar("Failed to fetch device details from server");
                                AppLog.debug(TAG, "Failed to fetch device Details from Cloud");
                            }

                            @Override
                            public void onSuccess(ResponseResult.DeviceAndModelDetails modelDetails) {
                                // Checked again because the fetch is asynchronous: a second
                                // discovery event for the same device may have added it while this
                                // request was running.
                                if (discoveredDevices.contains(finalDevice) || finalDevice.getCommandConverter() == null) {
                                    AppLog.debug(TAG, "Cannot List Device. No Model Info Parser or CommandConverter. UUID hash : "
                                            + finalDevice.getUuidHash());
                                    return;
                                }
                                // The device is bound to whichever place the repository has
                                // selected at the moment the details arrive.
                                final String currentPlaceId = deviceRepository.getSelectedPlace().getPlaceId();

                                finalDevice.setPlaceId(currentPlaceId);
                                finalDevice.setStatusId(modelDetails.device.getStatusId());
                                finalDevice.setModelNo(modelDetails.device.getModelNo());
                                finalDevice.setPcbModelNo(modelDetails.device.getPcbModelNo());
                                finalDevice.setSlNo(modelDetails.device.getSlNo());
                                finalDevice.setPcbSlNo(modelDetails.device.getPcbSlNo());
                                finalDevice.setWarrantyDate(modelDetails.device.getWarrantyDate());
                                finalDevice.setPcbWarrantyDate(modelDetails.device.getPcbWarrantyDate());
                                // A serial of "NA" means there is no product record, so the model
                                // list is stored per interface version and the device keeps its
                                // own name. Otherwise the first model entry supplies the name,
                                // configuration version and JSON; with two entries returned, only
                                // get(0) is used.
                                if ("NA".equals(modelDetails.device.getSlNo())) {
                                    //product serial and model nos not available
                                    //store model master in map with interface version as key
                                    modelMasterMap.put(finalDevice.getInterfaceVer(), modelDetails.modelDetails);

                                } else {
                                    // An empty model list keeps the device out of
                                    // discoveredDevices.
                                    if (modelDetails.modelDetails.isEmpty()) {
                                        AppLog.error(TAG, "Product model not available in cloud");
                                        AppUtils.showSnackbar("Product model not available");
                                        return;
                                    }
                                    AppLog.debug(TAG, modelDetails.modelDetails.get(0).getConfigurationJson());
                                    finalDevice.setName(modelDetails.modelDetails.get(0).getModelName());
                                    finalDevice.setCnfVersionUpdate(modelDetails.modelDetails.get(0).getVersion());
                                    finalDevice.setConfigData(modelDetails.modelDetails.get(0).getConfigurationJson());
                                }
                                AppLog.debug(TAG, "Adding device to the list : " + finalDevice.toString());
                                discoveredDevices.add(finalDevice);
                            }
                        });
                    } else {
                        AppUtils.showSnackbar("Device found! Could not fetch details. Please check internet connection.");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLog.error(TAG, "Exception in MESSAGE_DEVICE_DISCOVERED " + e.getMessage());

                }
            });
        } else if (busEvent.code == 216) {

            busEvent.data.putSerializable("device_map", devicesByUuidHash);
            // Progress arrives as a Bundle, and entries for any device other than the selected
            // one, matched by UUID hash, are ignored.
            commandHandlers.get(busEvent.code).convert(busEvent.data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Object o) {
                            Bundle result = (Bundle) o;
                            if (selectedDevice.get() != null) {
                                if (result.getInt("uuid_hash") == selectedDevice.get().getUuidHash()) {
                                    associateProgress.set(result.getInt("associate_progress"));
                                    isCancellable.set(result.getBoolean("is_cancellable"));
                                    AppLog.debug(TAG, associateProgress.get() + "% COMPLETED  ***************--------" +
                                            " CAN CANCEL " + isCancellable.get());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(TAG, "Exception in MESSAGE_ASSOCIATING_DEVICE " + e.getMessage());

                        }
                    });

        } else if (busEvent.code == 102) {

            busEvent.data.putSerializable("device_map", devicesByUuidHash);
            commandHandlers.get(busEvent.code).convert(busEvent.data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Object o) {
                            final Device removeDevice = (Device) o;
                            // Only the selected device's association result is handled. Its list
                            // and map entries and selectedIndex are cleared at once, before the
                            // cloud fetch below completes.
                            if (selectedDevice.get() != null &&
                                    removeDevice.getUuidHash() == selectedDevice.get().getUuidHash()) {
                                associateProgress.set(100);
                                devicesByUuidHash.remove(removeDevice.getUuidHash());
                                discoveredDevices.remove(removeDevice);
                                selectedIndex.set(-1);
                                removeDevice.setStatusId(7);


                                // associationStage 2, associatedDevice and the 65542 post happen
                                // only when this fetch succeeds. On failure the device stays out
                                // of the list and the stage is set to -1.
                                deviceDataRepository.fetchDeviceByUuid(removeDevice.getUuid(), new ApiResult.DataCallback<Device>() {
                                    @Override
                                    public void onSuccess(Device result) {
                                        removeDevice.setPeripheralList(result.getPeripheralList());
                                        deviceDataRepository.update(removeDevice);
                                        associationStage.set(2);
                                        associatedDevice.set(removeDevice);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("current_device",removeDevice);
                                        SmartHomeApp.getBundleCache().dispatch(
                                                65542,bundle);
                                        AppLog.debug(TAG, "Device associated successfully" + removeDevice.toString());
                                    }

                                    @Override
                                    public void onFailure() {
                                        AppLog.error(TAG, "Failed to fetch associated device from Cloud");
                                        associationStage.set(-1);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(TAG, "Exception in MESSAGE_DEVICE_ASSOCIATED" + e.getMessage());

                        }
                    });

        } else if (busEvent.code==65532) {
            // valueOf throws if "mesh_state_for_ui" is missing or is not the name of a
            // ResultState.
            final ConnectionState.ResultState connectionState = ConnectionState.ResultState.valueOf(busEvent.data.getString("mesh_state_for_ui"));
            // Acting only on a change means repeated CONNECTED events restart discovery once, on
            // the transition into CONNECTED.
            if (connectionState != uiState.get()) {
                uiState.set(connectionState);
                if (uiState.get() == ConnectionState.ResultState.CONNECTED) {
                    restartDiscovery();
                }
            }
        } else if (busEvent.code==65541) {
            final Bundle bundle = busEvent.data;
            final int deviceId = bundle.getInt("handshake_device_id");
            final Device selectedDeviceData = selectedDevice.get();
            if (selectedDeviceData != null && deviceId == selectedDeviceData.getDeviceId()) {
                //current selected device handshake progress updated
                final int progress = bundle.getInt("handshake_progress_data");
                // A negative progress value, such as -1, leaves the last value in place.
                if (progress > -1) {
                    handshakeProgress.set(progress);
                }
                // Bundle.getInt gives 0 when the key is absent, which resets the stage to its
                // initial value.
                final int stage = bundle.getInt("handshake_stage_data");
                if (stage!=associationStage.get()) {
                    associationStage.set(stage);
                }
            }
        }
    }

    /**
     * Returns null for an interface version that never came back with an "NA" serial.
     */
    public List<ModelMaster> getModelMasters(String interfaceVersion) {
        return modelMasterMap.get(interfaceVersion);
    }

    @Override
    public DeviceRepository createRepository() {
        // Also kept in deviceDataRepository, which saving, association and fetches depend on, so this must
        // run before them.
        deviceDataRepository = DeviceRepository.getInstance(database);
        return deviceDataRepository;
    }
}
