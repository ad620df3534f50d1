package com.dratalor.syrotix.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ble.BaseGattService;
import ble.BleStates;
import ble.BleUuids;
import ble.GaiaUuids;

import bond.BondStateReceiver;

import rwcp.RwcpHelper;

import firmware.FirmwareProgress;
import firmware.UpgradeError;

import app.syrotix.util.AppUtils;

import res.ProtocolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The OtauBleService handles over the air updates of a device using GAIA and RWCP
 * over Bluetooth Low Energy.
 * The {@link OtauBleService.LocalBinder local binder} lets bound clients register
 * handlers, connect, start or cancel an upload and shut the service down.
 */
public class OtauBleService extends BaseGattService implements ProtocolHelper.Callback, BondStateReceiver.Listener, RwcpHelper.Listener {
    private static final UUID GAIA_SERVICE_UUID = GaiaUuids.fromName("CSR GAIA");
    private static final UUID GAIA_RESPONSE_UUID = BleUuids.fromName("CSR GAIA Response Endpoint");
    private static final UUID GAIA_COMMAND_UUID = BleUuids.fromName("CSR GAIA Command Endpoint");
    private static final UUID GAIA_DATA_UUID = BleUuids.fromName("CSR GAIA Data Endpoint");
    private final String logTag = this.getClass().getSimpleName();
    /**
     * The list of {@link Handler handlers} which will be notified about service and/or
     * protocol state changes.
     */
    private final List<Handler> handlers = new ArrayList<>();
    /**
     * The local {@link IBinder binder for this service} which can be used to invoke actions
     * on the service.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The list of characteristics whose descriptors have been written.
     * Their notifications are disabled again on shutdown.
     */
    private final ArrayList<UUID> discoveredUuids = new ArrayList<>();
    /**
     * The {@link ProtocolHelper gaia protocol helper} instance.
     */
    private final ProtocolHelper protocolHelper = new ProtocolHelper(this);
    /**
     * The {@link BondStateReceiver bond state receiver} instance.
     */
    private final BondStateReceiver bondStateReceiver = new BondStateReceiver(this);
    /**
     * The GAIA service resolution state: 1 when available, 0 when not.
     */
    private int serviceState = 2;
    /**
     * The current link mode for GAIA.
     */
    private int linkMode = 2;
    /**
     * Whether or not the GAIA DATA characteristic can be used for notifications.
     */
    private boolean dataNotificationsEnabled = true;
    /**
     * The RWCP helper supporting the GAIA DATA characteristic notifications.
     */
    private final RwcpHelper rwcpHelper = new RwcpHelper(this);
    /**
     * Progress updates waiting for their packets to be acknowledged.
     */
    private final Queue<FirmwareProgress> pendingPackets = new LinkedList<>();
    /**
     * The GAIA COMMAND characteristic.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    /**
     * The GAIA DATA characteristic.
     */
    private BluetoothGattCharacteristic dataCharacteristic;
    private long transferStartTime = 0;

    /**
     * Subscribes to the GAIA RESPONSE characteristic if the device is bonded,
     * otherwise reads the GAIA DATA characteristic to induce pairing.
     */
    private void ensureBonded() {
        final BluetoothDevice device = this.getDevice();

        if (null == device) return;

        // When the device is not bonded, the RESPONSE subscription is deferred. It happens in
        // onCharacteristicRead after a successful read, or in onBondStateChanged once the state
        // reaches BOND_BONDED.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // reading the DATA characteristic induces pairing
            this.readCharacteristic(GAIA_DATA_UUID);
        } else {
            Log.i(this.logTag, "Device already bonded " + device.getAddress());
            // When this descriptor write completes, onDescriptorWrite tells the protocol helper
            // and may start RWCP.
            this.setNotificationEnabled(GAIA_RESPONSE_UUID, true);
        }
    }

    /**
     * Registers the BondStateReceiver to receive bond state change.
     */
    private void registerBondReceiver() {
        final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Registered in onBind and unregistered in onUnbind; the two must stay paired.
        this.registerReceiver(this.bondStateReceiver, filter);
    }

    /**
     * Internal state reset, called on disconnection or error.
     */
    private void resetState() {
        // 2 is the value before discovery and after a reset, distinct from the 1 and 0 set by
        // discovery and link mode changes.
        this.serviceState = 2;
        this.linkMode = 2;
        this.protocolHelper.reset();
        this.rwcpHelper.reset();
        this.commandCharacteristic = null;
        this.dataCharacteristic = null;
        this.pendingPackets.clear();
        // Clearing this list means a later shutdown has no notifications left to disable.
        this.discoveredUuids.clear();
    }

    /**
     * Notify all handlers about an event.
     *
     * @param message The event message.
     * @return Whether handlers have been notified.
     */
    private synchronized boolean notifyHandlers(final int message) {
        // Each handler gets its own Message, because one Message can be sent only once. Codes used
        // in this class are: 0 connection state, 1 GAIA availability, 2 link mode, 3 transfer
        // complete, 4 ACK request, 5 protocol state, 6 error, 7 progress, 8 bond state, 9 DATA
        // notification support, 10 DATA subscription result, 11 cancelled, 12 MTU failure, 13 new
        // MTU.
        if (!this.handlers.isEmpty()) {
            for (int i = 0; i < this.handlers.size(); i++) {
                this.handlers.get(i).obtainMessage(message).sendToTarget();
            }
        }

        // The result tells the caller whether anyone received the event. onAckRequested relies on
        // it to decide who sends the ACK.
        return !this.handlers.isEmpty();
    }

    /**
     * Notify all handlers about an event.
     *
     * @param message The event message.
     * @param data    The event additional data.
     * @return Whether handlers have been notified.
     */
    private synchronized boolean notifyHandlersWith(final int message, final Object data) {
        if (!this.handlers.isEmpty()) {
            for (int i = 0; i < this.handlers.size(); i++) {
                this.handlers.get(i).obtainMessage(message, data).sendToTarget();
            }
        }

        return !this.handlers.isEmpty();
    }

    /**
     * Disables the notifications of all characteristics whose descriptors have been written.
     */
    private void resubscribeAll() {
        // Shutdown calls this before disconnecting, because descriptors can only be written while
        // the link is up.
        for (int i = 0; i < this.discoveredUuids.size(); i++) {
            this.setNotificationEnabled(this.discoveredUuids.get(i), false);
        }
    }

    /**
     * Begins a connection to a BT Low Energy device.
     *
     * @param device A remote BT device to connect to.
     */
    @Override
    public boolean connect(final BluetoothDevice device) {
        final boolean connected = super.connect(device);

        if (connected) {
            // STATE_CONNECTING is reported only when the base class accepted the attempt.
            // STATE_CONNECTED follows from onConnectionStateChange.
            this.notifyHandlersWith(0, BluetoothGatt.STATE_CONNECTING);
        }

        return connected;
    }

    /**
     * Remove a message handler from the list of message handlers.
     *
     * @param handler The handler to remove.
     */
    public synchronized void removeHandler(final Handler handler) {
        if (this.handlers.contains(handler)) {
            this.handlers.remove(handler);
        }
    }

    /**
     * Starts the upload of the given file using a high priority connection.
     */
    public void startUpload(final File file) {

        // High priority shortens the connection interval for the transfer. startGatt requests it
        // again after a reconnection while RWCP is active.
        this.getGatt().requestConnectionPriority(
                BluetoothGatt.CONNECTION_PRIORITY_HIGH);

        this.protocolHelper.startUpload(file);

        // The queue and start time are cleared for the new upload. The start time is set again by
        // the first RWCP packet sent.
        this.pendingPackets.clear();
        this.transferStartTime = 0;
    }

    @Override
    protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        if (null != characteristic) {
            if (characteristic.getUuid().equals(GAIA_DATA_UUID) && (status == BluetoothGatt.GATT_SUCCESS)) {
                // this is the event coming from a call to readCharacteristic(GAIA_DATA_UUID) to induce pairing when device is unbonded
                // as the read succeeded, we can subscribe to the GAIA RESPONSE characteristic now
                Log.i(this.logTag, "Successful read characteristic to induce pairing: no need to bond device.");
                this.setNotificationEnabled(GAIA_RESPONSE_UUID, true);
            } else {
                Log.i(this.logTag, "Received reading over characteristic: " + characteristic.getUuid());
            }
        }
    }

    @Override
    protected void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        Log.i(this.logTag, "onConnectionStateChange: " + BleStates.connectionStateName(newState, true));
        // Discovery starts only after a successful connection. Any report of STATE_DISCONNECTED
        // resets state, whatever its status.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            this.notifyHandlersWith(0, BluetoothGatt.STATE_CONNECTED);
            Log.i(this.logTag, "Attempting to start service discovery: " + gatt.discoverServices());
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            this.resetState();

            this.notifyHandlersWith(0, BluetoothGatt.STATE_DISCONNECTED);

            // If the protocol still reports RWCP active after the reset, GATT is started again so
            // the upload can resume.
            if (this.isRwcpActive()) {
                this.startGatt();
            }

            if (this.rwcpHelper.isActive()) {
                this.rwcpHelper.reset();
                this.pendingPackets.clear();
            }
        }
    }

    @Override
    protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        final UUID uuid = descriptor.getCharacteristic().getUuid();
        // Every written descriptor is recorded whatever its status, so shutdown can disable it.
        // Writing the same characteristic twice records it twice.
        this.discoveredUuids.add(uuid);

        if (uuid.equals(GAIA_RESPONSE_UUID) && status == BluetoothGatt.GATT_SUCCESS
                && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            // notify the protocol helper that the GAIA RESPONSE characteristic is subscribed
            this.protocolHelper.onResponseSubscribed();

            // starting RWCP only if the data characteristic supports notifications
            if (this.dataNotificationsEnabled) {
                this.protocolHelper.startRwcp();
            }
        } else if (uuid.equals(GAIA_DATA_UUID)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Message 10 carries true when the written value enabled notifications and false
                // when it disabled them.
                this.notifyHandlersWith(10, Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
            } else {
                // With this flag false, later RESPONSE subscriptions no longer start RWCP.
                // Handlers get the same code 9 with false as in onDataNotificationsDisabled.
                this.dataNotificationsEnabled = false;
                this.protocolHelper.onDataSubscriptionFailed();

                this.notifyHandlersWith(9, Boolean.FALSE);
            }
        }
    }

    @Override
    protected void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(this.logTag, "MTU size had been updated to " + mtu);
            this.notifyHandlersWith(13, mtu);
        } else {
            Log.w(this.logTag, "MTU request failed, mtu size is: " + mtu);
            this.notifyHandlersWith(12, Boolean.FALSE);
        }

        // the ATT header takes 3 bytes of the MTU
        final int chunk = mtu - 3;

        // The payload is applied even when the request failed, using the MTU reported with the
        // failure.
        this.protocolHelper.setMtuPayload(chunk);
    }

    @Override
    protected void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        if (null != characteristic) {
            final UUID uuid = characteristic.getUuid();
            if (uuid.equals(GAIA_RESPONSE_UUID)) {
                // notification on the GAIA RESPONSE characteristic
                final byte[] value = characteristic.getValue();
                if (null != value) {
                    this.protocolHelper.handleResponse(value);
                }
            } else if (uuid.equals(GAIA_DATA_UUID)) {
                final byte[] value = characteristic.getValue();
                if (null != value) {
                    // DATA notifications go to the RWCP helper, not the GAIA protocol helper.
                    this.rwcpHelper.receiveData(value);
                }
            } else {
                Log.i(this.logTag, "Received notification over characteristic: " + characteristic.getUuid());
            }
        }
    }

    @Override
    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // retrieve services and their characteristics
            final List<BluetoothGattService> services = gatt.getServices();

            // GAIA service is found if all characteristic were found
            boolean gaiaIsAvailable = false,
                    commandCharacteristicFound = false,
                    dataCharacteristicFound = false,
                    responseCharacteristicFound = false;

            // iterate over services to find the GAIA one
            for (final BluetoothGattService s : services) {
                // compare GAIA SERVICE uuid with available services uuids
                if (s.getUuid().equals(GAIA_SERVICE_UUID)) {
                    // retrieve GAIA characteristics
                    final List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();

                    // match the GAIA characteristics with available characteristics
                    // all GAIA characteristics must be available and must have correct properties
                    for (final BluetoothGattCharacteristic c : characteristics) {
                        final UUID cuuid = c.getUuid();

                        if (cuuid.equals(GAIA_RESPONSE_UUID) && ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)) {
                            // we are interested to receive notifications on GAIA RESPONSE characteristic
                            responseCharacteristicFound = true;
                        } else if (cuuid.equals(GAIA_COMMAND_UUID) && ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)) {
                            // we want to send commands to the GAIA COMMAND characteristic

                            // retrieve the command Characteristic
                            this.commandCharacteristic = c;

                            commandCharacteristicFound = true;
                        } else if (cuuid.equals(GAIA_DATA_UUID) && ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0)) {
                            // we want to read the GAIA DATA Characteristic to induce pairing

                            // determining whether or not we can write without response and use notifications for the DATA characteristic
                            final int properties = c.getProperties();
                            // RWCP needs both write-without-response and notify on DATA. If either
                            // is missing, onDescriptorWrite never calls startRwcp.
                            this.dataNotificationsEnabled = ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) &&
                                    ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0);
                            this.notifyHandlersWith(9, this.dataNotificationsEnabled);

                            // retrieve the data Characteristic
                            this.dataCharacteristic = c;

                            dataCharacteristicFound = true;
                        }
                    }

                    // This is set as soon as the service is seen, even if its characteristics fall
                    // short. The three flags decide actual availability.
                    gaiaIsAvailable = true;
                }
            }

            // the service state results from the analysis of the characteristics support
            this.serviceState = (gaiaIsAvailable &&
                    commandCharacteristicFound &&
                    responseCharacteristicFound &&
                    dataCharacteristicFound) ? 1 : 0;

            // During an RWCP reconnection, handlers are not told about availability again, but
            // bonding and subscription are still redone.
            if (this.serviceState != 0) {
                // GAIA available: notify
                if (!this.isRwcpActive()) {
                    this.notifyHandlersWith(1, this.serviceState);
                }

                // we were waiting for going through the bonding step
                this.ensureBonded();
            } else {
                // service no longer available: notify
                this.notifyHandlersWith(1, this.serviceState);

                // create informative message if GAIA Service is available
                final StringBuilder sb = new StringBuilder();
                sb.append("GAIA Service ");
                if (gaiaIsAvailable) {
                    sb.append("available with the following characteristics: \n");
                    sb.append(commandCharacteristicFound ? "\t- GAIA COMMAND" : "\t- GAIA COMMAND not available or with wrong properties");
                    sb.append(dataCharacteristicFound ? "\t- GAIA DATA" : "\t- GAIA DATA not available or with wrong properties");
                    sb.append(responseCharacteristicFound ? "\t- GAIA RESPONSE" : "\t- GAIA RESPONSE not available or with wrong properties");
                } else {
                    sb.append("not available.");
                }

                Log.w(this.logTag, sb.toString());
            }
        }
    }


    @Override
    public void onAckRequested(int seqNumber) {
        // If a handler is registered, it is expected to answer through sendAck. Otherwise the ACK
        // goes out here immediately with mode true.
        if (!this.notifyHandlersWith(4, seqNumber)) {
            // no handler is registered: send the ACK immediately
            this.sendAck(seqNumber, true);
        }
    }

    @Override
    public void onDataNotificationsDisabled() {
        this.dataNotificationsEnabled = false;
        this.notifyHandlersWith(9, Boolean.FALSE);
    }


    @Override
    public void onBondStateChanged(final BluetoothDevice device, final int state) {
        final BluetoothDevice connectedDevice = this.getDevice();

        if (null != device && null != connectedDevice) {
            // Bond events for other devices are ignored. Devices are matched by address, not by
            // object identity.
            if (device.getAddress().equals(connectedDevice.getAddress())) {
                Log.i(this.logTag, "ACTION_BOND_STATE_CHANGED for " + device.getAddress() + " with bond state " + BleStates.bondStateName(state));

                // notify state change
                this.notifyHandlersWith(8, state);

                if (state == BluetoothDevice.BOND_BONDED) {
                    // Bonding finished, so this completes the RESPONSE subscription that
                    // ensureBonded deferred.
                    this.setNotificationEnabled(GAIA_RESPONSE_UUID, true);
                }
            }
        }
    }

    @Override
    public void onLinkModeChanged(final boolean secured) {
        // 1 means secured and 0 means not. resetState restores 2.
        this.linkMode = secured ? 1 : 0;

        // broadcast this status to handlers
        this.notifyHandlersWith(2, secured ? 1 : 0);
    }

    @Override
    public void onTransferReset() {
        this.protocolHelper.resetTransfer();
        this.pendingPackets.clear();
    }

    @Override
    public boolean sendRwcpPacket(byte[] packet) {
        // dataCharacteristic stays null until discovery finds a readable DATA characteristic, and
        // resetState clears it again.
        boolean sent = this.writeDataCharacteristic(this.dataCharacteristic, packet);

        if (!sent) {
            Log.w(this.logTag, "Attempt to send RWCP segment on DATA ENDPOINT characteristic FAILED: " + AppUtils.toHexString(packet));
        }

        return sent;
    }

    @Override
    public boolean startGatt() {
        boolean started = super.startGatt();

        if (this.isRwcpActive()) {
            this.getGatt().requestConnectionPriority(
                    BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }

        return started;
    }

    @Override
    public void onTransferCancelled() {
        // The cancel takes effect only while connected, but handlers are told 11 in every case.
        this.cancelTransfer();
        this.notifyHandlers(11);
    }

    @Override
    public void onProgress(FirmwareProgress progress) {
        // While uploading, progress waits in the queue until its packet is acknowledged and is
        // reported from onPacketAcknowledged. Otherwise it is reported at once.
        if (this.protocolHelper.isUploading()) {
            this.pendingPackets.add(progress);
        } else {
            this.notifyHandlersWith(7, progress);
        }
    }

    @Override
    public boolean sendGaiaPacket(byte[] packet, boolean allowRwcp) {
        // Upload packets allowed over RWCP are handed to the RWCP helper and always report true.
        // The actual write happens in sendRwcpPacket.
        if (this.protocolHelper.isUploading() && allowRwcp) {
            // A start time of 0 means no RWCP packet has been sent yet for this upload.
            if (this.transferStartTime <= 0) {
                this.transferStartTime = System.currentTimeMillis();
            }
            this.rwcpHelper.sendData(packet);
            return true;
        }

        final boolean sent = this.writeCommandCharacteristic(this.commandCharacteristic, packet);

        if (!sent) {
            Log.w(this.logTag, "Attempt to send GAIA packet on COMMAND characteristic FAILED: " + AppUtils.toHexString(packet));
        }

        return sent;
    }

    @Override
    public void onPacketAcknowledged(int acknowledged) {
        FirmwareProgress firmwareProgress = null;

        // Each acknowledgement dequeues one entry, and only the last one dequeued is reported.
        // Acknowledging 3 with 5 queued reports the third. Acknowledging 4 with 2 queued drains
        // the queue and reports the second.
        while (acknowledged > 0 && !this.pendingPackets.isEmpty()) {
            firmwareProgress = this.pendingPackets.poll();
            --acknowledged;
        }

        if (null != firmwareProgress) {
            // The duration counts from the first RWCP packet of this upload.
            firmwareProgress.setTransferDuration(System.currentTimeMillis() - this.transferStartTime);
            this.notifyHandlersWith(7, firmwareProgress);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.i(this.logTag, "Service bound");
        this.initialize();
        this.setAutoConnect(false);
        this.rwcpHelper.setEnabled(false);
        // onUnbind undoes this registration.
        this.registerBondReceiver();

        return this.binder;
    }

    @Override
    public void onDestroy() {
        this.shutdown();
        Log.i(this.logTag, "service destroyed");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Log.i(this.logTag, "Service unbound");
        this.unregisterBondReceiver();
        this.shutdown();
        return super.onUnbind(intent);
    }

    /**
     * Request to cancel the current OTAU transfer.
     */
    public void cancelTransfer() {
        // Nothing is cancelled unless the base state is STATE_CONNECTED.
        if (super.getState() == BluetoothGatt.STATE_CONNECTED) {
            if (this.rwcpHelper.isActive())
                this.rwcpHelper.reset();

            this.pendingPackets.clear();
            this.protocolHelper.cancel();
        }
    }

    /**
     * Add a message handler to the list of message handlers.
     *
     * @param handler The handler to add.
     */
    public synchronized void addHandler(final Handler handler) {
        // Duplicates are ignored, so each handler receives an event once.
        if (!this.handlers.contains(handler)) {
            this.handlers.add(handler);
        }
    }

    /**
     * Called whenever the application no longer requires communications with the device.
     */
    public void shutdown() {
        // notify upper layers service is terminating
        this.notifyHandlersWith(0, BluetoothGatt.STATE_DISCONNECTING);

        // Already disconnected, so no disconnection callback will follow; reset and report here.
        // Otherwise the reset happens when onConnectionStateChange reports STATE_DISCONNECTED.
        if (super.getState() == BluetoothGatt.STATE_DISCONNECTED) {
            this.resetState();

            this.notifyHandlersWith(0, BluetoothGatt.STATE_DISCONNECTED);
        } else {
            // disable all services notification
            this.resubscribeAll();

            this.disconnect();
        }
    }

    /**
     * Unregister the BondStateReceiver to stop listening to bond state change.
     */
    private void unregisterBondReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration made in onBind.
        this.unregisterReceiver(this.bondStateReceiver);
    }

    /**
     * Sends an acknowledgement for the given sequence number through the protocol helper.
     */
    public void sendAck(final int seqNumber, final boolean mode) {
        // This is the answer handlers give to message 4. It is also sent directly when no handler
        // is registered.
        this.protocolHelper.sendAck(seqNumber, mode);
    }

    public boolean isRwcpActive() {
        return this.protocolHelper.isRwcpActive();
    }

    @Override
    public BluetoothDevice getDevice() {
        return super.getDevice();
    }

    @Override
    protected void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // nothing to do
    }

    @Override
    protected void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // nothing to do
    }

    @Override
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // nothing to do
    }

    @Override
    public void onStateChanged(final int state) {
        this.notifyHandlersWith(5, state);
    }

    @Override
    public void onTransferComplete() {
        this.notifyHandlers(3);
    }

    @Override
    public void onError(final UpgradeError error) {
        this.notifyHandlersWith(6, error);

        // Queued progress is dropped because acknowledgements for those packets will not arrive
        // after an RWCP reset.
        if (this.rwcpHelper.isActive()) {
            this.rwcpHelper.reset();
            this.pendingPackets.clear();
        }
    }

    @Override
    public void onRwcpIdle() {
        // nothing to do
    }

    @Override
    public void setDataCharacteristicEnabled(boolean enabled) {
        this.setCharacteristicNotification(this.dataCharacteristic, enabled);
    }

    /**
     * LocalBinder class provides a Binder object for local clients which will share this
     * service class in the same process.
     * A part of the public API from the service is exposed in this Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Remove a message handler from the list of message handlers.
         *
         * @param handler The handler to remove.
         */
        public synchronized void removeHandler(final Handler handler) {
            OtauBleService.this.removeHandler(handler);
        }

        /**
         * Request to cancel the current OTAU transfer.
         */
        public void cancelTransfer() {
            OtauBleService.this.cancelTransfer();
        }

        /**
         * Add a message handler to the list of message handlers.
         *
         * @param handler The handler to add.
         */
        public void addHandler(final Handler handler) {
            OtauBleService.this.addHandler(handler);
        }

        /**
         * Attempts to connect to a BLE device.
         *
         * @param device The remote BLE device to connect to.
         * @return Whether the connection attempt was started.
         */
        public boolean connect(final BluetoothDevice device) {
            return OtauBleService.this.connect(device);
        }

        /**
         * Releases the BLE service and its resources.
         */
        public void shutdown() {
            OtauBleService.this.shutdown();
        }

        public void sendAck(final int sequenceNumber, final boolean mode) {
            OtauBleService.this.sendAck(sequenceNumber, mode);
        }

        public void startUpload(File file) {
            OtauBleService.this.startUpload(file);
        }
    }
}
