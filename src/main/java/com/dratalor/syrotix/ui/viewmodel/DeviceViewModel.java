/*
 * Keeps the observable device list for the selected place and walks each mesh device through a
 * numbered status sequence: connect packet, handshake packet, lock request, then config frames
 * until status 10. Bus events reach onBusEvent on the main thread, which reloads the list, applies
 * single-device updates, or queues device replies so that handleDeviceCommand processes one at a
 * time. Reply handlers raise the status and call processDeviceStatus again to send the next step.
 * A main-looper Handler holds the timers: ping and command-response timeouts keyed by boxed device
 * ids, and frame-resend and whole-configuration timeouts keyed by what codes offset by the device
 * id.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.SmartHomeApp;

import api.ApiResult;
import app.bluetooth.MeshConnectionThread;
import cache.BundleCache;
import bus.BusEvent;
import connection.ConnectionState;
import app.mesh.MeshDataQueue;
import app.device.bundle.FirmwareVersionParser;
import app.device.bundle.InfoPacketParser;
import app.device.bundle.MacAddressParser;
import repo.DeviceRepository;
import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;
import app.syrotix.util.PeripheralHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One shared instance is obtained through getInstance, since the constructor is private. Bus
 * events, the Rx results observed in onBusEvent and the Handler timers are all delivered on the
 * main thread, where the list and its position map are changed.
 */
public class DeviceViewModel extends BaseViewModel {

    /**
     * Set only by fetchUpdatesAvailable: true when the place has at least one device with an
     * update, false on an empty result or a failed request.
     */
    public ObservableBoolean updatesAvailable = new ObservableBoolean(false);
    /**
     * Devices shown for the place. A single update appends only status-10 devices, while a full
     * reload adds whatever the repository returns.
     */
    public final ObservableList<Device> devices = new ObservableArrayList<>();
    /**
     * Maps a device id to its index in devices, so the two must stay in step. After a removal
     * every index is rebuilt, and lookups still guard with pos < devices.size().
     */
    private HashMap<Integer, Integer> devicePositions = new HashMap<>();
    /**
     * Holds one boxed Integer per device id, so every timer post and removal for a device uses the
     * same object; see timeoutKey.
     */
    private final HashMap<Integer, Integer> timeoutKeys = new HashMap<>();
    /**
     * Re-pointed to the fresh copy with the same id on reload or update, and cleared when the
     * device leaves the list or is removed.
     */
    public final ObservableField<Device> selectedDevice = new ObservableField<>();
    /**
     * Set to true once a device removal succeeds; nothing in this class sets it back to false.
     */
    public ObservableBoolean deviceRemoved = new ObservableBoolean(false);

    private static final String TAG = "e";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DeviceViewModel instance = null;

    /**
     * Assigned only in createRepository; every device read, save and server call in this class
     * goes through it.
     */
    private DeviceRepository deviceRepository;
    // The base class's mesh connection, which holds the selected place; this class's own
    // deviceRepository field hides the base one.
    private MeshConnectionThread placeRepository;
    private Disposable busDisposable;
    /**
     * Created once in the constructor on the main looper; initHandler lists its what codes.
     */
    private Handler handler;
    /**
     * FIFO of pending reply handlers. The head stays in the deque while it runs and is removed by
     * nextDeviceCommand, so a size of 1 right after an add means nothing else is running.
     */
    private final ArrayDeque<Runnable> replies = new ArrayDeque<>();

    private void fetchUpdatesAvailable() {
        // Skips the request when no place is selected; otherwise asks the repository for that
        // place's devices with updates.
        if (this.placeRepository.getSelectedPlace() == null) return;
        deviceRepository.getDevicesWithUpdates(this.placeRepository.getSelectedPlace().getPlaceId(),
                new ApiResult.ListCallback<Device>() {
                    @Override
                    public void onFailure() {
                        AppLog.error(TAG, "No devices with updates available");
                        updatesAvailable.set(false);
                    }

                    @Override
                    public void onSuccess(List<Device> result) {
                        // Any non-empty list turns the flag on and an empty one turns it off.
                        updatesAvailable.set(result.size() > 0);
                    }
                });
    }

    /**
     * Sends the next step for a device's status and returns true only when the device is fully
     * configured, meaning status 10 with cnfVersion equal to cnfVersionUpdate. Below 8 it sends a
     * connect packet, at 8 a handshake packet, and at 9, or at 10 with a version still to apply,
     * it requests a lock, but only when config data is present. Example: status 9 with empty
     * config data matches no branch and returns false without sending anything, as does any status
     * above 10.
     */
    private boolean processDeviceStatus(Device currentDevice) {
       if (currentDevice.getStatusId() < 8) {
            sendConnectPacket(currentDevice.getDeviceId());
        } else if (currentDevice.getStatusId() == 8) {
            sendHandshakePacket(currentDevice.getDeviceId());
        } else if (currentDevice.getStatusId() == 9 && currentDevice.getConfigData() != null
                && !currentDevice.getConfigData().isEmpty()) {
            requestLock(currentDevice);
        } else if (currentDevice.getStatusId() == 10 && currentDevice.getCnfVersion() !=
                currentDevice.getCnfVersionUpdate() && currentDevice.getConfigData() != null
                && !currentDevice.getConfigData().isEmpty()) {
            requestLock(currentDevice);
        } else if (currentDevice.getStatusId() == 10 && currentDevice.getCnfVersion() ==
                currentDevice.getCnfVersionUpdate()) {
            return true;
        }
        return false;
    }

    /**
     * Turns the device's JSON config data into frame_id to bundle entries. Each element needs
     * command_code as a string Integer.decode accepts (decimal, or hex with a 0x or # prefix), an
     * int frame_id and a packet string; a repeated frame_id keeps the last one. Returns null on
     * any JSON error, which makes sendNextConfigPacket send nothing.
     */
    private HashMap<Integer, Bundle> parseConfigPackets(Device device) {
        JSONArray configDataArray;
        HashMap<Integer, Bundle> configMap = new HashMap<>();

        try {
            configDataArray = new JSONArray(device.getConfigData());
            for (int i = 0; i < configDataArray.length(); i++) {
                JSONObject param = configDataArray.getJSONObject(i);
                Bundle configBundle = new Bundle();
                // The byte cast keeps the low eight bits, so a decoded 300 is stored as 44.
                configBundle.putByte("cmd_code", (byte) Integer.decode(param.getString("command_code")).intValue());
                configBundle.putByte("frame_id", (byte) param.getInt("frame_id"));
                configBundle.putString("packet", param.getString("packet"));
                configMap.put(param.getInt("frame_id"), configBundle);
            }
            return configMap;
        } catch (JSONException e) {
            AppLog.debug(TAG, "JSON Parsing Error : " + e.getMessage());
            return null;
        }
    }

    public static DeviceViewModel getInstance(final Application application) {
        // Double-checked locking: the unlocked first check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // building two instances.
        if (instance == null) {
            synchronized (DeviceViewModel.class) {
                if (instance == null) {
                    instance = new DeviceViewModel(application);
                }
            }
        }
        return instance;
    }

    private DeviceViewModel(Application application) {
        super(application);
        // Must run before any method that reads the selected place, since all of them dereference
        // placeRepository.
        placeRepository = super.deviceRepository;
        // The handler has to exist before any timer is posted or cancelled.
        initHandler();
    }

    /**
     * Handles the reply to the connect packet (0x89, which is 137 as the unsigned command byte).
     * Only a device at status 1 or 7 moves to 8; it is saved, reports 10 percent in stage 2, and
     * processDeviceStatus then sends the handshake packet. Any other status, a null parse result
     * or a parse error does nothing.
     */
    private void handleStartHandshake(Bundle data) {
        Single<Device> parsed = new FirmwareVersionParser().convert(data);
        if (parsed != null) {
            parsed.subscribe(new SingleObserver<Device>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Device value) {
                            if (value.getStatusId() == 7 || value.getStatusId() == 1) {
                                value.setStatusId(8);
                                deviceRepository.saveDevice(value);
                                postHandshakeProgress(value.getDeviceId(), 10, 2);
                                processDeviceStatus(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Handles command byte 17. The parsed device is marked enabled and passed to
     * processDeviceStatus, which may send the next setup step; the analytics and ping handling
     * runs only for a fully configured device. The device is saved on every successful parse,
     * configured or not.
     */
    private void handleEnabledUpdate(Bundle data) {
        Single<Device> parsed = new InfoPacketParser().convert(data);
        if (parsed != null) {
            parsed.subscribe(new SingleObserver<Device>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Device value) {
                            value.setIsEnabled(true);
                            boolean canCheckConfigVersion = processDeviceStatus(value);

                            if(canCheckConfigVersion) {
                                // This is a one-hour pre-filter; fetchAnalyticsIfStale then
                                // applies a two-hour test to a freshly read copy. Example: lastEOR
                                // 90 minutes ago passes here (5,400,000 > 3,600,000 ms) but fails
                                // the two-hour test, so no analytics command is sent.
                                if (System.currentTimeMillis() - value.getLastEOR() > 3600000L) {
                                    fetchAnalyticsIfStale(value.getDeviceId());
                                } else {
                                    // Logs the remaining wait, e.g. lastEOR 40 minutes ago gives
                                    // 3,600,000 - 2,400,000 = 1,200,000 ms.
                                    AppLog.debug(TAG, "Analytics will be fetched after " + String.valueOf(3600000L - (System.currentTimeMillis() - value.getLastEOR())) + "ms");
                                }

                                if(devicePositions.containsKey(value.getDeviceId())){
                                    int pos = devicePositions.get(value.getDeviceId());
                                    if(pos < devices.size()) {
                                        // The listed copy is checked, not the parsed one just
                                        // marked enabled: a device the list still shows as
                                        // disabled gets a ping, while one already shown enabled
                                        // only has its 15 second ping deadline pushed back.
                                        if (devices.get(pos).getIsEnabled() == false) {
                                            sendPingPacket(value.getDeviceId());
                                        } else {
                                            resetPingTimeout(value.getDeviceId());
                                        }
                                    }
                                }
                            }

                            deviceRepository.saveDevice(value);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Handles the reply to the handshake packet (0x94, which is 148 as the unsigned byte). Only a
     * device at status 8 moves to 9, reports 20 percent, and processDeviceStatus then requests the
     * lock if config data is present.
     */
    private void handleMacAddressUpdate(Bundle data) {
        Single<Device> parsed = new MacAddressParser().convert(data);
        if (parsed != null) {
            parsed.subscribe(new SingleObserver<Device>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Device value) {
                            if (value.getStatusId() == 8) {
                                value.setStatusId(9);
                                deviceRepository.saveDevice(value);
                                postHandshakeProgress(value.getDeviceId(), 20, 2);
                                processDeviceStatus(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Restarts the ping timer for every listed device: all pending -1 messages are removed, then
     * each device gets one that fires in 15 seconds unless a reply resets it. Runs after a reload
     * and when the mesh connects.
     */
    private void schedulePingTimeouts() {
        if(handler.hasMessages(-1)){
            handler.removeMessages(-1);
        }
        for (Device device : devices) {
            Message msg = handler.obtainMessage(-1, timeoutKey(device.getDeviceId()));
            handler.sendMessageDelayed(msg, 15000L);
        }
    }

    private void cancelPingTimeout(int deviceId) {
        // The key must be the object from timeoutKey, because Handler compares a message's obj by
        // identity.
        if(handler.hasMessages(-1, timeoutKey(deviceId))){
            handler.removeMessages(-1, timeoutKey(deviceId));
        }
    }

    private void cancelResponseTimeout(int deviceId) {
        // Removes every pending response timeout for the device, including those left by several
        // sendCommand calls.
        if(handler.hasMessages(-2, timeoutKey(deviceId))){
            handler.removeMessages(-2, timeoutKey(deviceId));
        }
    }

    /** Handler matches a message's obj by identity, so each device id keeps one boxed key. */
    private synchronized Integer timeoutKey(int deviceId) {
        // Example: for id 500, autoboxing may create a new Integer on each call, but every call
        // here returns the first object stored for 500.
        Integer key = timeoutKeys.get(deviceId);
        if (key == null) {
            key = deviceId;
            timeoutKeys.put(key, key);
        }
        return key;
    }

    private void sendConnectPacket(int deviceId) {
        // Connect packet, sent for status below 8; the reply with command byte 137 is handled in
        // handleStartHandshake.
        MeshDataQueue.enqueue(deviceId, new byte[]{(byte) 0x89}, false, 9);
    }

    private void requestLock(Device data) {
        // Asks the device's own converter for a lock, passing the device in the bundle under
        // current_device; a device without a converter is only logged.
        if (data.getCommandConverter() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("current_device", data);
            data.getCommandConverter().sendCommand(PeripheralCommand.GET_LOCK, bundle);
        } else {
            AppLog.error(TAG, "requesting Lock for UNSUPPORTED device");
        }
    }

    private void sendHandshakePacket(int deviceId) {
        // Handshake packet, sent at status 8; the reply with command byte 148 goes to
        // handleMacAddressUpdate.
        MeshDataQueue.enqueue(deviceId, new byte[]{(byte) 0x94}, false, 9);
    }

    private void resetPingTimeout(int deviceId) {
        // Returns early for a device not in the list, so unlisted devices get no ping timer.
        if(devicePositions.containsKey(deviceId) == false){
            return;
        }

        Integer pos = devicePositions.get(deviceId);
        AppLog.debug(TAG, "#####$$$#$#$#$#$#$"+String.valueOf(handler.hasMessages(-1)));

        // Removes this device's old timer and posts a fresh 15 second one, so each reply pushes
        // the deadline back.
        if(handler.hasMessages(-1)) {
            handler.removeMessages(-1, timeoutKey(deviceId));
        }

        Message msg = handler.obtainMessage(-1, timeoutKey(deviceId));
        handler.sendMessageDelayed(msg, 15000L);
    }

    /**
     * Dispatches code 65541 on the bundle cache with the device id, a percent and a stage: this
     * class sends stage 2 during setup, stage 3 with 100 on completion, and stage -3 with -1 when
     * the whole configuration times out.
     */
    private void postHandshakeProgress(int deviceId, int progress, int stage) {
        Bundle progressData = new Bundle();
        progressData.putInt("handshake_device_id", deviceId);
        progressData.putInt("handshake_progress_data", progress);
        progressData.putInt("handshake_stage_data", stage);
        ((BundleCache) SmartHomeApp.getBundleCache()).dispatch(65541, progressData);
    }

    /**
     * Sends the config frame whose frame_id equals nextPacketIndex, or completes the configuration
     * at cnfVersionUpdate when no such frame exists, so the index after the last frame ends the
     * sequence. The config JSON is parsed again on each call, and nothing is sent when parsing
     * fails or yields no frames.
     */
    private void sendNextConfigPacket(final Device currentDevice, final int nextPacketIndex) {

        HashMap<Integer, Bundle> configMap = parseConfigPackets(currentDevice);

        if (configMap != null && !configMap.isEmpty()) {
            if(!configMap.containsKey(nextPacketIndex)){
                completeConfiguration(currentDevice, currentDevice.getCnfVersionUpdate());
            } else {
                Bundle configBundle = configMap.get(nextPacketIndex);

                // Ten-byte frame: the command code with its top bit set, the frame id, then up to
                // eight values from the packet string; unused trailing bytes stay zero.
                byte[] configDataPacket = new byte[10];
                configDataPacket[0] = (byte) (configBundle.getByte("cmd_code") | (byte) 0x80);
                configDataPacket[1] = configBundle.getByte("frame_id");

                String packetData = configBundle.getString("packet");
                List<String> configData = new ArrayList<>();
                if (packetData != null) {
                    // Splits on commas with any whitespace around them, so "0x01, 2 ,3" gives
                    // three values, which Integer.decode reads as hex or decimal.
                    configData = Arrays.asList(packetData.split("\\s*,\\s*"));
                }

                //Add the config data to the packet
                for (int i = 0; i < configData.size(); i++) {
                    configDataPacket[i + 2] = (byte) Integer.decode(configData.get(i)).intValue();
                }

                AppLog.debug(TAG, "Printing Next Config Packet to send");
                for (int i = 0; i < 10; i++) {
                    AppLog.debug(TAG, String.valueOf(configDataPacket[i]));
                }

                // Setup has already reported 20 percent, and the frames add up to 70 more.
                // Example: frame 2 of 5 gives 2 * 70 / 5 = 28, plus 20 is 48 percent; integer
                // division drops any remainder.
                int progress = (nextPacketIndex * 70) / configMap.size();
                progress += 20;
                postHandshakeProgress(currentDevice.getDeviceId(), progress, 2);
                // Config frames pass 1 as the last argument, where every other send in this class
                // passes 9.
                MeshDataQueue.enqueue(currentDevice.getDeviceId(), configDataPacket, false, 1);

                // Any earlier resend timer is cleared first, so at most one frame timer per device
                // is pending.
                cancelConfigTimeout(currentDevice);
                // what 9000 + id carries the frame index in arg2 and the device in obj, so the
                // handler resends this same frame after 5 seconds unless the next frame or
                // completion cancels the timer first.
                Message msg = handler.obtainMessage(9000 + currentDevice.getDeviceId(),
                        currentDevice.getDeviceId(), nextPacketIndex, currentDevice);
                handler.sendMessageDelayed(msg, 5000L);
            }
        }
    }

    private void sendPingPacket(int deviceId) {
        // Ping packet, sent to id 0 on mesh connect and to single devices that were just added,
        // were edited or look disabled.
        MeshDataQueue.enqueue(deviceId, new byte[]{(byte) 0x95},
                false, 9);
    }

    /**
     * Marks the passed device in place as configured at the given version, reports 100 percent in
     * stage 3, stops both config timers and saves the config; only a successful save starts a sync
     * with updates.
     */
    private void completeConfiguration(Device currentDevice, int cnfVersion) {
        currentDevice.setStatusId(10);
        currentDevice.setCnfVersion(cnfVersion);
        postHandshakeProgress(currentDevice.getDeviceId(), 100, 3);
        cancelConfigTimeout(currentDevice);
        cancelRegistrationTimeout(currentDevice);
        deviceRepository.saveConfig(currentDevice, new ApiResult.ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                AppUtils.startSyncWithUpdates();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Applies one device change to the list: a status-10 device is appended and pinged if new, or
     * replaced in place if already listed, and any other status removes it. Example: removing B
     * from [A, B, C] shifts C from index 2 to 1, which is why every position is rebuilt. Null
     * input is ignored.
     */
    private void updateDeviceList(Device data) {
        if (data == null) return;
        if (data.getStatusId() == 10) {
            if (!devicePositions.containsKey(data.getDeviceId())) {
                devices.add(data);
                // indexOf uses Device.equals, so the recorded index is the first entry equal to
                // the new device.
                devicePositions.put(data.getDeviceId(), devices.indexOf(data));
                sendPingPacket(data.getDeviceId());
            } else {
                updateExistingDevice(data);
            }
        } else {
            // remove relies on Device.equals to find the listed entry; an unlisted device leaves
            // the list unchanged.
            devices.remove(data);
            devicePositions.remove(data.getDeviceId());
            for (int i = 0; i < devices.size(); i++) {
                devicePositions.put(devices.get(i).getDeviceId(), i);
            }
            if (data.equals(selectedDevice.get())) {
                selectedDevice.set(null);
            }
        }
    }

    /**
     * Replaces the entry at the recorded position and re-points selectedDevice when the ids match,
     * so bound views see the new object.
     */
    private void updateExistingDevice(Device data) {
        if (data != null && devicePositions.containsKey(data.getDeviceId())) {
            Integer pos = devicePositions.get(data.getDeviceId());
            AppLog.debug(TAG, "UPDATING DEVICE at position: " + String.valueOf(pos));
            devices.set(pos, data);
            if (selectedDevice.get() != null && selectedDevice.get().getDeviceId() == data.getDeviceId()) {
                selectedDevice.set(data);
            }
        }
    }

    public void sendCommandWithData(Device device, PeripheralCommand command, int commandData) {
        // Wraps commandData in a bundle under data and forwards it, only for a device that has a
        // converter; any other device is logged and nothing is sent.
        if (device != null && device.getCommandConverter() != null) {
            AppLog.debug(TAG, "Command is " + command + " and commandCode is " + device.getCommandConverter().getCommandPriority(command));
            Bundle data = new Bundle();
            data.putInt("data", commandData);

            sendCommand(device, command, data);
        } else {
            AppLog.error(TAG, "change property of INVALID or UNSUPPORTED Device");
        }
    }

    public void sendCommand(Device device, PeripheralCommand command, Bundle data) {
        // Executes the command on the device and starts a 5 second response timer. A reply handled
        // in handleDeviceCommand for a listed device cancels it; otherwise a snackbar reports the
        // failure. The device must not be null.
        device.executeCommand(command, data);
        Message msg = handler.obtainMessage(-2, timeoutKey(device.getDeviceId()));
        handler.sendMessageDelayed(msg, 5000L);
    }

    /**
     * Replaces the list with the place's saved devices and needs a selected place. When enabled is
     * true, as for code 65531, each loaded device is marked not enabled until it replies.
     * selectedDevice moves to the reloaded copy with the same id or is cleared, and every device
     * gets a fresh ping timer. A failed load empties the list and map without touching the
     * selection.
     */
    public void loadSavedDevices(boolean enabled) {
        AppLog.debug(TAG, "Load saved data");
        deviceRepository.loadDevices(placeRepository.getSelectedPlace().getPlaceId(), new ApiResult.ListCallback<Device>() {
            @Override
            public void onFailure() {
                AppLog.error(TAG, "No data available");
                devices.clear();
                devicePositions.clear();
            }

            @Override
            public void onSuccess(List<Device> result) {
                AppLog.debug(TAG, "Loaded data from repo " + result);
                devices.clear();
                devicePositions.clear();
                boolean isSelectedOk = false;
                for (int i = 0; i < result.size(); i++) {
                    Device p = result.get(i);
                    if (enabled) {
                        p.setIsEnabled(false);
                    }
                    devices.add(p);
                    // i equals the index add just used, because the list was cleared above.
                    devicePositions.put(p.getDeviceId(), i);
                    if (selectedDevice.get() != null && selectedDevice.get().getDeviceId() == p.getDeviceId()) {
                        selectedDevice.set(p);
                        isSelectedOk = true;
                    }
                }

                if (!isSelectedOk) {
                    selectedDevice.set(null);
                }

                schedulePingTimeouts();
            }
        });
    }

    /**
     * Routes bus events by code: 214 queues a parsed reply, 249 handles an announce, 100 registers
     * a discovered device, 65532 tracks mesh state, 65531, 65537 and 65540 reload the list or
     * apply one device, 65542 re-sends a device's setup step, and 65535 refreshes the updates
     * flag. Other codes are ignored.
     */
    void onBusEvent(BusEvent<Integer, Bundle> event) {
        if (event.code == 214) {
            // The handler registered for this code must yield the device id the reply belongs to.
            Single parsed = BaseViewModel.commandHandlers.get(event.code).convert(event.data);
            AppLog.debug(TAG + "Data Received is BLOCK DATA >>>>>>>>>>>", event.data.toString());
            // Read on this thread, so the replies reach the queue in the order they came.
            parsed.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Integer deviceId) {
                            queueDeviceCommand(deviceId, event.data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(TAG, "Exception in Message block data " + e.getMessage());
                        }
                    });
        } else if (event.code == 65532) {
            // Only a change of state acts; on a switch to CONNECTED a ping goes to device id 0 and
            // every listed device's ping timer restarts.
            ConnectionState.ResultState newState = ConnectionState.ResultState.valueOf(event.data.getString("mesh_state_for_ui"));

            if (newState != uiState.get()) {
                uiState.set(newState);
                //update the devices everytime mesh connects
                if (uiState.get() == ConnectionState.ResultState.CONNECTED) {
                    sendPingPacket(0);
                    schedulePingTimeouts();
                }
            }

        } else if (event.code == 65531 || event.code == 65537 || event.code == 65540) {
            final Bundle data = event.data;
            // Every branch below needs a selected place, so without one the event is dropped.
            if (placeRepository.getSelectedPlace() == null) return;
            if (event.data == null) {
                // Full reload; only code 65531 marks devices not enabled and pings id 0 while the
                // mesh is connected.
                loadSavedDevices(event.code == 65531);
                if (event.code == 65531 && uiState.get() == ConnectionState.ResultState.CONNECTED) {
                    sendPingPacket(0);
                }
                fetchUpdatesAvailable();
            } else if (data.containsKey("current_device")) {
                updateDeviceList((Device) data.getParcelable("current_device"));
            } else if (data.containsKey("current_device_uuid")) {
                final String uuid = data.getString("current_device_uuid");
                if (uuid == null) return;
                deviceRepository.fetchDeviceByUuid(uuid, new ApiResult.ItemCallback<Device>() {
                    @Override
                    public void onFailure() {
                        AppLog.debug(TAG, "Can't fetch and update device : " + uuid);
                    }

                    @Override
                    public void onSuccess(Device device) {
                        updateDeviceList(device);
                    }
                });
            }
        } else if (event.code == 249) {
            // The announced id is resolved to the stored device, which is marked enabled and run
            // through processDeviceStatus; a fully configured device then gets the same analytics
            // and ping handling as command 17. Unlike handleEnabledUpdate, this copy is not saved.
            Single parsedAssetAnnounce = BaseViewModel.commandHandlers.get(event.code).convert(event.data);
            AppLog.debug(TAG + "Asset Announce : ", event.data.toString());
            parsedAssetAnnounce.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Integer deviceId) {
                            deviceRepository.fetchDevice(deviceId, placeRepository.getSelectedPlace().getPlaceId(), new ApiResult.ItemCallback <Device> () {

                                @Override
                                public void onSuccess(Device device) {
                                    device.setIsEnabled(true);
                                    boolean canCheckConfigVersion = processDeviceStatus(device);

                                    if(canCheckConfigVersion) {
                                        if (System.currentTimeMillis() - device.getLastEOR() > 3600000L) {
                                            fetchAnalyticsIfStale(device.getDeviceId());
                                        } else {
                                            AppLog.debug(TAG, "Analytics will be fetched after " + String.valueOf(3600000L - (System.currentTimeMillis() - device.getLastEOR())) + "ms");
                                        }

                                        if(devicePositions.containsKey(device.getDeviceId())){
                                            int pos = devicePositions.get(device.getDeviceId());
                                            if(pos < devices.size()) {
                                                if (devices.get(pos).getIsEnabled() == false) {
                                                    sendPingPacket(device.getDeviceId());
                                                } else {
                                                    resetPingTimeout(deviceId);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    AppLog.debug(TAG, "Asset from device not present in DB");
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(TAG, "Exception in Message block data " + e.getMessage());
                        }
                    });
        } else if (event.code == 100) {
            // Discovered devices are passed to the repository, and both outcomes are only logged.
            Single parsedDeviceDiscovered = BaseViewModel.commandHandlers.get(event.code).convert(event.data);
            AppLog.debug(TAG + "Device Discovered : ", event.data.toString());
            parsedDeviceDiscovered.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Object dd) {
                            deviceRepository.registerDiscoveredDevice((Device)dd, new ApiResult.ApiCallback<Void>() {
                                @Override
                                public void onFailure() {
                                    AppLog.debug(TAG, "Device Not present in DB.");
                                }

                                @Override
                                public void onSuccess(Void value) {
                                    AppLog.debug(TAG, "Device Already present in DB. Status changed to Dissociated");
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(TAG, "Exception in Device Discovered " + e.getMessage());
                        }
                    });
        } else if (event.code == 65542) {
            // Re-sends the step for the device's current status; the boolean result is not used
            // here.
            Device currentDevice = event.data.getParcelable("current_device");
            processDeviceStatus(currentDevice);
        } else if (event.code == 65535) {
            fetchUpdatesAvailable();
        }
    }

    public void sendSelectedDevicePacket() {
        // Sends packet 0x87 to the selected device; its reply with command byte 135 makes
        // handleDeviceCommand remove the device.
        if(selectedDevice.get()!=null) {
            byte[] devicePkt = new byte[]{(byte) 0x87};
            MeshDataQueue.enqueue(selectedDevice.get().getDeviceId(), devicePkt, false, 9);
        }
    }

    public void sendCommandToSelected(PeripheralCommand command) {
        // Sends with data 0; with no selection, sendCommandWithData logs and nothing is sent.
        sendCommandWithData(selectedDevice.get(), command, 0);
        AppLog.debug(TAG, command.name());
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(TAG, "Device View Model Registering to bus");
        // Events are received on an io thread and delivered to onBusEvent on the main thread,
        // where the list and handler state are changed.
        busDisposable = SmartHomeApp.getBundleCache().getEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBusEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the bus subscription ends; pending Handler timers and queued replies stay.
        if (busDisposable != null && !busDisposable.isDisposed()) {
            busDisposable.dispose();
        }
    }

    private void fetchAnalyticsIfStale(Integer deviceId) {
        // Re-reads the device and sends GET_ANALYTICS only when its lastEOR is more than two hours
        // old, so the callers' one-hour check only pre-filters. Needs a selected place.
        deviceRepository.fetchDevice(deviceId, placeRepository.getSelectedPlace().getPlaceId(),
                new ApiResult.ItemCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {
                        // Get analytics only if it is older than 2 hours
                        long twoHours = 1000 * 60 * 60 * 2;
                        if (device.getLastEOR() < (System.currentTimeMillis() - twoHours)) {
                            device.executeCommand(PeripheralCommand.GET_ANALYTICS, null);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Replies are applied one at a time, in their order: the device is read for the next reply
     * only after the last reply, parsed and saved in its read's callback, has queued its save. So
     * no reply saves a copy older than one saved before it.
     */
    private void queueDeviceCommand(final int deviceId, final Bundle data) {
        // Runs the new entry only when it is the sole one, so just one reply is in flight at a
        // time.
        replies.add(() -> handleDeviceCommand(deviceId, data));
        if (replies.size() == 1) replies.peek().run();
    }

    private void nextDeviceCommand() {
        // Drops the finished head, then starts the next reply if one is waiting.
        replies.poll();
        if (!replies.isEmpty()) replies.peek().run();
    }

    private void handleDeviceCommand(final int deviceId, final Bundle data) {
        // Reads the stored device, marks it enabled, adds it to the bundle under current_device
        // and dispatches on the unsigned first octet of DatagramOctets: 137, 148 and 17 go to the
        // setup and status handlers, 135 removes the device, and any other byte goes to the
        // device's converter. A null octet array only advances the queue.
        deviceRepository.fetchDevice(deviceId, placeRepository.getSelectedPlace().getPlaceId(),
                new ApiResult.ItemCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {
                        // Runs once this callback is done.
                        AppExecutors.getInstance().getMainThread().execute(() -> nextDeviceCommand());
                        device.setIsEnabled(true);

                        byte[] commandData = data.getByteArray("DatagramOctets");
                        data.putParcelable("current_device", device);
                        if (commandData != null) {
                            // unsignedByte maps the signed byte onto 0 to 255, so 0x89 compares as
                            // 137.
                            int cmdByte = AppUtils.unsignedByte(commandData[0]);
                            AppLog.debug(TAG, "Command is " + cmdByte + " for device " + device);
                            if (cmdByte == 137) {
                                handleStartHandshake(data);
                            } else if (cmdByte == 148) {
                                handleMacAddressUpdate(data);
                            } else if (cmdByte == 17) {
                                handleEnabledUpdate(data);

                            } else if (cmdByte == 135) {
                                // The ping timer stops before the removal request and is not
                                // restarted if the removal fails.
                                cancelPingTimeout(deviceId);
                                deviceRepository.removeDevice(device, placeRepository.getSelectedPlace().getPlaceId(), new ApiResult.ApiCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void value) {
                                        deviceRemoved.set(true);
                                        selectedDevice.set(null);
                                        AppUtils.showSnackbar("Device Removed");
                                    }

                                    @Override
                                    public void onFailure() {
                                        AppUtils.showSnackbar("Could not remove device");
                                    }
                                });
                            } else {
                                PeripheralHandler converter = device.getCommandConverter();
                                if (converter != null ) {
                                    data.putByteArray("extra_data", commandData);
                                    // The converter returns the updated device under
                                    // current_device plus ack, and optionally next_packet and
                                    // fwConfigVersion, which pick the config step below.
                                    Bundle result = converter.transformBundle(data);
                                    Device newDevice = result.getParcelable("current_device");
                                    boolean ack = result.getBoolean("ack");
                                    AppLog.debug(TAG, "Coming back to deviceviewmodel. Command :" + cmdByte + " Ack :" + ack);
                                    if(newDevice!=null) {
                                        if (ack && result.containsKey("next_packet")) {
                                            // The 60 second whole-configuration timer starts once
                                            // per run: later acks leave a pending one in place,
                                            // and completeConfiguration cancels it.
                                            if(!handler.hasMessages(30000+newDevice.getDeviceId())){
                                                AppLog.debug(TAG, "Registering mode config handler for device id:"+newDevice.getDeviceId());
                                                handler.sendMessageDelayed(handler.obtainMessage(30000+newDevice.getDeviceId(), newDevice), 60000L);
                                            }

                                            sendNextConfigPacket(newDevice, result.getInt("next_packet"));
                                        } else if (result.getInt("fwConfigVersion", -1) == newDevice.getCnfVersionUpdate()) {
                                            completeConfiguration(newDevice, result.getInt("fwConfigVersion"));
                                        }
                                        // Saved whenever the converter returned a device, after
                                        // any config step.
                                        deviceRepository.saveDevice(newDevice);
                                    }
                                }

                                // Only listed devices get these side effects: the ping deadline
                                // moves back and the command response timer stops.
                                if (devicePositions.containsKey(device.getDeviceId())) {
                                    resetPingTimeout(device.getDeviceId());
                                    cancelResponseTimeout(device.getDeviceId());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Advances the queue at once, so a reply for a device the repository lacks
                        // does not block those behind it.
                        nextDeviceCommand();
                        AppLog.debug(TAG, "Device not available");
                    }
                });
    }

    // Message codes: -1 ping timeout, -2 command response timeout (obj is the device id),
    // 9000 + id config packet timeout, 30000 + id whole configuration timeout (obj is the device)
    private void initHandler() {
        // Timeouts are handled on the main thread's looper, where the device list is kept.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Ping and response timers carry the boxed device id, so they act only for devices
                // still listed. Config timers carry a Device rather than an Integer id and are
                // handled in the else branch; -1 and -2 messages for unlisted devices reach it too
                // and match neither range.
                if (devicePositions.containsKey(msg.obj)) {
                    int pos;
                    Device device;
                    switch (msg.what) {
                        case -1:
                            AppLog.debug(TAG, "PING TIMEOUT OVER ---- FOR DEVICE_ID" + msg.obj);
                            pos = devicePositions.get(msg.obj);
                            if (pos < devices.size()) {
                                device = devices.get(pos);
                                // Marks the silent device not enabled and saves it; a later reply
                                // through the enabled or announce paths marks it enabled again.
                                device.setIsEnabled(false);
                                AppLog.debug(TAG, device.getName());
                                deviceRepository.saveDevice(device);
                            } 
                            break;
                        case -2:
                            AppLog.debug(TAG, "RESPONSE TIMEOUT OVER ---- FOR DEVICE_ID" + msg.obj);
                            pos = devicePositions.get(msg.obj);
                            if (pos < devices.size()) {
                                AppUtils.showSnackbar("Failed Command to " + devices.get(pos).getName());
                            }
                            break;
                    }
                } else {
                    // Frame timers resend the frame index held in arg2, which posts a new 5 second
                    // timer, so a silent device is retried every 5 seconds until the 60 second
                    // whole-configuration timer cancels the resend.
                    if (msg.what > 9000 && msg.what < 29999) {
                        Device device = (Device) msg.obj;
                        AppLog.debug(TAG, "Config Packet Timeout OVER ---- FOR DEVICE : " + device);
                        sendNextConfigPacket(device, msg.arg2);
                    } else if (msg.what > 30000 && msg.what < 40000) {
                        Device device = (Device) msg.obj;
                        AppLog.debug(TAG, "Config Timeout OVER ---- FOR DEVICE : " + device);
                        // Reports failure as progress -1 in stage -3 and stops any resend; the
                        // device's status is not changed here.
                        postHandshakeProgress(device.getDeviceId(), -1, -3);
                        cancelConfigTimeout(device);
                    }
                }
            }
        };
    }

    private void cancelConfigTimeout(Device device) {
        // Removes any pending frame resend for the device, whatever obj it carries.
        handler.removeMessages(device.getDeviceId()+9000);
    }

    private void cancelRegistrationTimeout(Device device) {
        // Removes the 60 second whole-configuration timer once configuration completes.
        handler.removeMessages(device.getDeviceId()+30000);
    }

    public void editDevice(Device data, ApiResult.ApiCallback<Device> callback) {
        // Updates the device through the repository; on success the selected device takes the
        // returned name, the caller's callback runs, then the edited device is pinged.
        deviceRepository.updateDevice(data, new ApiResult.ApiCallback<Device>() {
            @Override
            public void onSuccess(Device value) {
                if(selectedDevice.get()!=null) {
                    selectedDevice.get().setName(value.getName());
                }
                callback.onSuccess(value);
                sendPingPacket(value.getDeviceId());
                AppLog.debug(TAG, "*******--- API SUCCESS---- Edit Data :  " + value.toString() + " --- ******");
            }

            @Override
            public void onFailure() {
                AppLog.debug(TAG, "*******--- API FAILED --> Edit Device --- ******");
                callback.onFailure();
            }

        });
    }

    public void loadDevicesForPlace(String placeId, ApiResult.ListCallback<Device> callback) {
        // Passes straight to the repository without touching the list or the selection.
        this.deviceRepository.loadDevices(placeId, callback);
    }

    @Override
    public DeviceRepository createRepository() {
        // Every device read and save in this class uses the field set here.
        this.deviceRepository = DeviceRepository.getInstance(database);
        return this.deviceRepository;
    }

    public void sendSelectedCommand(PeripheralCommand command, Bundle params) {
        // Unlike sendCommandToSelected, no null or converter check happens before sendCommand.
        sendCommand(selectedDevice.get(), command, params);
    }
}
