/*
 * Keeps one BLE GATT link per service and runs the operations sent over it one at a time. connect
 * records the device and startGatt opens the link. Reads, notification switches and writes become
 * GattOperation lambdas queued on the main thread. nextOperation starts one of them and waits for
 * its completion callback before starting the next. The GATT callback reposts every event to the
 * main thread and ignores connection changes from a replaced gatt. Subclasses must call initialize
 * before connect, and they receive each event through the abstract on… methods.
 */
package ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * A service holding one GATT connection. Reads, writes and descriptor writes run one at a time,
 * as GATT allows, and every GATT callback is handed to the subclass on the main thread.
 */
public abstract class BaseGattService extends Service {

    private static final String TAG = "BaseGattService";
    /**
     * This is the Client Characteristic Configuration descriptor, which
     * setCharacteristicNotification writes to switch notifications on in the remote device itself.
     */
    private static final UUID CLIENT_CONFIG_UUID = BleUuids.fromName("Client Characteristic Configuration");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the operations waiting behind the one in flight. It is only added to and polled from
     * runnables on the main thread.
     */
    private final Queue<GattOperation> operations = new LinkedList<>();
    /**
     * True while a started operation's completion callback is still outstanding. A newly queued
     * operation starts at once only when this is false.
     */
    private boolean operationPending;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * Read by connectGatt on the next startGatt, so changing it does not affect a link that is
     * already open.
     */
    private boolean autoConnect;
    /**
     * Mirrors the last known connection state. connect accepts only DISCONNECTED, and queue
     * accepts only CONNECTED.
     */
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    /** A GATT operation; true when it started and its callback will follow. */
    private interface GattOperation {
        boolean start(BluetoothGatt gatt);
    }

    protected void initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is unavailable. Without
        // initialize, adapter stays null and connect always returns false.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    protected void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /** Connects to the device; false when Bluetooth is off or a link is already up or pending. */
    public boolean connect(BluetoothDevice device) {
        // Any state other than DISCONNECTED refuses the call, so connecting again while CONNECTING
        // or CONNECTED returns false instead of opening a second link.
        if (device == null || adapter == null || !adapter.isEnabled()
                || state != BluetoothProfile.STATE_DISCONNECTED) {
            return false;
        }
        this.device = device;
        return startGatt();
    }

    /** Opens the GATT connection to the last device given to connect. */
    public boolean startGatt() {
        if (device == null) {
            return false;
        }
        // The previous client is closed first. The callback also drops events whose gatt is not
        // the current one.
        if (gatt != null) {
            gatt.close();
        }
        // Operations queued for the old link are dropped; otherwise nextOperation would start them
        // on the new gatt.
        operations.clear();
        operationPending = false;
        // TRANSPORT_LE forces a BLE link even for devices that also support classic Bluetooth.
        gatt = device.connectGatt(this, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        // The state stays CONNECTING until onConnectionStateChange reports the real one.
        state = gatt != null ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_DISCONNECTED;
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            // The state changes ahead of the callback. The client is only closed and gatt cleared
            // when the DISCONNECTED callback arrives.
            state = BluetoothProfile.STATE_DISCONNECTING;
            gatt.disconnect();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    protected BluetoothGatt getGatt() {
        return gatt;
    }

    protected boolean readCharacteristic(UUID uuid) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        // The characteristic is resolved at call time, so an unknown UUID or a missing connection
        // returns false at once instead of failing later inside the queue.
        return characteristic != null && queue(g -> g.readCharacteristic(characteristic));
    }

    /** Enables or disables the notifications of the characteristic with the given UUID. */
    protected boolean setNotificationEnabled(UUID uuid, boolean enabled) {
        return setCharacteristicNotification(findCharacteristic(uuid), enabled);
    }

    /** Enables or disables notifications, locally and on the device (its configuration descriptor). */
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // The local registration must succeed first, because it lets Android deliver this
        // characteristic's notifications to the callback. The descriptor write below tells the
        // device to send them.
        if (characteristic == null || gatt == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        // Without the configuration descriptor the device side can't be switched, so the method
        // returns false even though local delivery has already been changed.
        if (descriptor == null) {
            return false;
        }
        final byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return queue(g -> {
            // The value is set only when the operation starts, so another queued write to the same
            // descriptor can't replace it first.
            descriptor.setValue(value);
            return g.writeDescriptor(descriptor);
        });
    }

    /** Writes with response. */
    protected boolean writeCommandCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return write(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /** Writes without response. */
    protected boolean writeDataCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return write(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private boolean write(final BluetoothGattCharacteristic characteristic, byte[] value, final int writeType) {
        if (characteristic == null || value == null) {
            return false;
        }
        // Cloned so the caller can reuse its array before the queued write runs.
        final byte[] copy = value.clone();
        return queue(g -> {
            // Write type and value are applied only when the operation starts, because the same
            // characteristic object may carry other queued writes with different values or types.
            characteristic.setWriteType(writeType);
            characteristic.setValue(copy);
            return g.writeCharacteristic(characteristic);
        });
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        if (gatt == null || uuid == null) {
            return null;
        }
        // Returns the first match across all discovered services. Before service discovery the
        // service list is empty, so the result is null.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /** Queues an operation on the main thread; false when there is no connection. */
    private boolean queue(GattOperation operation) {
        // The connection is checked when the call is made. The operation itself runs later on the
        // main thread, and nextOperation checks gatt again there.
        if (gatt == null || state != BluetoothProfile.STATE_CONNECTED) {
            return false;
        }
        // Posting keeps all queue access on the main thread, where completion callbacks also run,
        // so operations and operationPending need no lock.
        mainHandler.post(() -> {
            operations.add(operation);
            if (!operationPending) {
                nextOperation();
            }
        });
        return true;
    }

    /**
     * Starts the first queued operation that the stack accepts. An operation whose start returns
     * false gets no callback, so it is logged and skipped rather than stalling the queue. When the
     * queue runs empty, operationPending stays false, so the next queue call starts its operation
     * immediately.
     */
    private void nextOperation() {
        operationPending = false;
        GattOperation next;
        while ((next = operations.poll()) != null) {
            if (gatt != null && next.start(gatt)) {
                operationPending = true;
                return;
            }
            Log.w(TAG, "GATT operation could not start");
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            mainHandler.post(() -> {
                // Events from a gatt that startGatt has replaced are ignored.
                if (g != gatt) {
                    return;
                }
                state = newState;
                // On disconnection, queued operations are discarded and the client is closed.
                // Because the state is now DISCONNECTED, a later connect is accepted.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    operations.clear();
                    operationPending = false;
                    g.close();
                    gatt = null;
                }
                BaseGattService.this.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Service discovery, MTU and RSSI results don't complete a queued operation, so they
            // never call nextOperation.
            mainHandler.post(() -> BaseGattService.this.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Each completion callback reports to the subclass first and then starts the next
            // queued operation.
            mainHandler.post(() -> {
                BaseGattService.this.onCharacteristicRead(g, characteristic, status);
                nextOperation();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // The newer callback form delivers the value separately. It is stored on the
            // characteristic and passed through the older form, so subclasses read it with
            // getValue either way.
            characteristic.setValue(value);
            onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            mainHandler.post(() -> {
                BaseGattService.this.onCharacteristicWrite(g, characteristic, status);
                nextOperation();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The copy fixes the value as it was at notification time. It is set on the
            // characteristic on the main thread just before the subclass reads it.
            final byte[] copy = value.clone();
            mainHandler.post(() -> {
                characteristic.setValue(copy);
                BaseGattService.this.onCharacteristicChanged(g, characteristic);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            // The older form forwards to the newer one with the characteristic's current value. A
            // null value becomes an empty array so the clone there can't fail.
            onCharacteristicChanged(g, characteristic, value != null ? value : new byte[0]);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(() -> {
                BaseGattService.this.onDescriptorRead(g, descriptor, status);
                nextOperation();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(() -> {
                BaseGattService.this.onDescriptorWrite(g, descriptor, status);
                nextOperation();
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            mainHandler.post(() -> BaseGattService.this.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            mainHandler.post(() -> BaseGattService.this.onReadRemoteRssi(g, rssi, status));
        }
    };

    protected abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    protected abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    protected abstract void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    protected abstract void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    protected abstract void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
