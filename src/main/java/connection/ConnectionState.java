/*
 * Keeps all connection work on this HandlerThread: public methods, scan results and GATT callbacks
 * each post their work to its handler, so the mutable fields are changed on that one thread.
 * connect starts a scan, and onScanRecord hands each record to the listener and gathers bridges
 * for a one-second window. selectBridge opens GATT to the queue's head, and onServicesDiscovered
 * queues notification setup followed by onLinkReady. Outgoing packets become queued characteristic
 * writes, and incoming notifications are joined until a segment arrives on the complete
 * characteristic. closeLink tears everything down, and onLinkLost scans again while wanted is
 * true.
 */
package connection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dratalor.syrotix.ui.SmartHomeApp;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import app.bluetooth.BearerListener;
import app.scan.DeviceResult;
import app.syrotix.util.AppLog;
import app.syrotix.util.DescendingComparator;
import app.syrotix.util.ScanResultQueue;

import meshlib.ResultCode;

/**
 * The Bluetooth LE client of a mesh bridge, behind MeshBearer. It scans, hands every scan record
 * to the mesh stack through its listener, connects over GATT to the strongest bridge found, writes
 * the stack's packets to the bridge's mesh transport characteristics and hands the bridge's
 * notifications back. A lost link is reconnected. Each change of state is published on the bus as
 * event 65532 with "mesh_state_for_ui" holding the {@link ResultState} name.
 */
public class ConnectionState extends HandlerThread {

    /** The connection state shown on the snackbar and cards. */
    public enum ResultState {
        CONNECTED,
        CONNECTING,
        BT_OFF
    }

    /** The bridge's mesh transport service (16-bit UUID 0xFEF1, as in its advertisements). */
    public static final UUID MESH_SERVICE_UUID = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
    /** Takes and notifies every segment of a packet but the last. */
    public static final UUID MTL_CONTINUATION_UUID = UUID.fromString("c4edc000-9daf-11e3-8003-00025b000b00");
    /** Takes and notifies the last (or only) segment of a packet. */
    public static final UUID MTL_COMPLETE_UUID = UUID.fromString("c4edc000-9daf-11e3-8004-00025b000b00");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String LOG_TAG = "ConnectionState";
    private static final int SEGMENT_SIZE = 20;
    private static final long CONNECT_TIMEOUT = 10000;
    private static final long SELECT_DELAY = 1000;

    private final BearerListener listener;
    private final Context context;
    /**
     * Bridges seen in the selection window, held in a ScanResultQueue of capacity 4 ordered by
     * DescendingComparator; selectBridge polls the head and drops the rest.
     */
    private final ScanResultQueue<DeviceResult> bridges = new ScanResultQueue<>(4, new DescendingComparator());
    /**
     * Pending GATT steps, started one at a time by nextOperation.
     */
    private final Queue<Runnable> gattOperations = new LinkedList<>();
    /**
     * Gathers notification segments until one arrives on the complete characteristic.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private Handler handler;
    private BluetoothGatt gatt;
    /**
     * The last published state; it starts null, so the first publish always dispatches.
     */
    private ResultState state;
    // True between connect() and disconnect(): a lost link is then reconnected.
    private boolean wanted;
    private boolean scanning;
    private boolean connected;
    private boolean frequentCall;
    /**
     * True while a queued step has been started and its callback is awaited.
     */
    private boolean operationPending;

    public ConnectionState(BearerListener listener, Context context) {
        super("MeshBridge");
        this.listener = listener;
        this.context = context;
    }

    private synchronized Handler handler() {
        // getLooper waits until the thread has started, so calls made right after start() queue.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    /** Starts scanning and connects to the strongest bridge found. */
    public void connect() {
        handler().post(() -> {
            wanted = true;
            // The checks run in order: Bluetooth off comes before an existing link, and while a
            // GATT attempt is already open nothing new starts, so repeated calls never open a
            // second link.
            if (!isBluetoothOn()) {
                publish(ResultState.BT_OFF);
            } else if (connected) {
                publish(ResultState.CONNECTED);
            } else if (gatt == null) {
                publish(ResultState.CONNECTING);
                startScan();
            }
        });
    }

    /** Stops scanning and closes the link; nothing reconnects until connect() is called again. */
    public void disconnect() {
        handler().post(() -> {
            // With wanted false, selectBridge, reset and onLinkLost no longer connect or scan
            // again.
            wanted = false;
            stopScan();
            closeLink();
        });
    }

    /** Follows the adapter: on connects again, off drops the link and shows BT_OFF. */
    public void setScanning(boolean on) {
        if (on) {
            connect();
        } else {
            // wanted is left unchanged here, so turning the adapter back on through connect
            // resumes as before.
            handler().post(() -> {
                scanning = false;
                closeLink();
                publish(ResultState.BT_OFF);
            });
        }
    }

    /** Drops a link or attempt that did not complete in time and starts again. */
    public void reset() {
        handler().post(() -> {
            AppLog.debug(LOG_TAG, "Bridge connection timed out, retrying");
            closeLink();
            // A retry happens only while a link is wanted and the adapter is on; otherwise the
            // link just stays closed.
            if (wanted && isBluetoothOn()) {
                publish(ResultState.CONNECTING);
                startScan();
            }
        });
    }

    /** Sends a packet of the mesh stack to the bridge, in segments of at most 20 bytes. */
    public void receiveData(byte[] data) {
        // The caller's array is copied before posting, so later changes by the caller cannot alter
        // what is sent.
        final byte[] packet = data.clone();
        handler().post(() -> {
            if (!connected || gatt == null) {
                AppLog.debug(LOG_TAG, "No bridge connected, packet dropped");
                return;
            }
            BluetoothGattService service = gatt.getService(MESH_SERVICE_UUID);
            // A 45-byte packet gives bytes 0-20 and 20-40 to the continuation characteristic and
            // 40-45 to the complete one; a packet of 20 bytes or fewer goes whole to the complete
            // characteristic, and an empty one queues nothing.
            for (int start = 0; start < packet.length; start += SEGMENT_SIZE) {
                int end = Math.min(start + SEGMENT_SIZE, packet.length);
                UUID target = end < packet.length ? MTL_CONTINUATION_UUID : MTL_COMPLETE_UUID;
                final byte[] segment = Arrays.copyOfRange(packet, start, end);
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(target);
                // Each segment is its own queued write, so it is written only after
                // onCharacteristicWrite has reported the one before.
                queueOperation(() -> {
                    characteristic.setValue(segment);
                    return gatt.writeCharacteristic(characteristic);
                });
            }
        });
    }

    /** True while the stack awaits traffic: the scan then runs in low-latency mode. */
    public void setFrequentCall(boolean frequentCall) {
        handler().post(() -> {
            // A change restarts a running scan so the new scan mode applies at once; with no scan
            // running, the next startScan picks it up.
            if (this.frequentCall != frequentCall) {
                this.frequentCall = frequentCall;
                if (scanning) {
                    stopScan();
                    startScan();
                }
            }
        });
    }

    private boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void publish(ResultState newState) {
        if (newState != state) {
            state = newState;
            Bundle bundle = new Bundle();
            bundle.putString("mesh_state_for_ui", newState.name());
            SmartHomeApp.getBundleCache().dispatch(65532, bundle);
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        // From Android 12 scanning needs BLUETOOTH_SCAN, which the user may have declined.
        if (scanner == null || scanning || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            // When skipped for lack of a scanner or permission, scanning stays false, so a later
            // connect, reset or link loss can try again.
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(frequentCall ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED)
                .build();
        // No filter is given, so every advertisement reaches onScanRecord and the listener decides
        // what is a mesh packet or a bridge.
        scanner.startScan(null, settings, scanCallback);
        scanning = true;
    }

    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null && scanning) {
            scanner.stopScan(scanCallback);
        }
        // The flag is cleared even without a scanner, so it never blocks a later startScan.
        scanning = false;
    }

    private void onScanRecord(BluetoothDevice device, byte[] record, int rssi) {
        ResultCode code = listener.processData(record);
        // Mesh packets go to the stack with their signal strength; bridge adverts are reported
        // and, while a link is wanted and none is open, collected for selection.
        if (code == ResultCode.MESH_PACKET) {
            listener.processDataWithFlags(record, rssi);
        } else if (code == ResultCode.IS_BRIDGE) {
            listener.onAdvertReceived(device, rssi);
            if (wanted && gatt == null) {
                // The first bridge seen opens a short window; the strongest one seen in it wins.
                if (bridges.isEmpty()) {
                    handler().postDelayed(this::selectBridge, SELECT_DELAY);
                }
                bridges.offer(new DeviceResult(device, rssi));
            }
        }
    }

    private void selectBridge() {
        DeviceResult best = bridges.poll();
        // The other candidates of this window are dropped, so the next bridge seen starts a new
        // window and schedules its own selectBridge.
        bridges.clear();
        // If a link opened, or disconnect ran, during the window, this call does nothing.
        if (best == null || gatt != null || !wanted) {
            return;
        }
        stopScan();
        AppLog.debug(LOG_TAG, "Connecting to bridge " + best.getDevice().getAddress());
        // The listener's timeout spans connection, discovery and notification setup; onLinkReady
        // or closeLink cancels it.
        listener.scheduleTimeout(CONNECT_TIMEOUT);
        // autoConnect false makes a direct attempt, whose results arrive at gattCallback and are
        // posted back to this thread.
        gatt = best.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    private void onLinkReady() {
        connected = true;
        listener.cancelTimeout();
        listener.onBridgeConnected(gatt.getDevice().getAddress());
        publish(ResultState.CONNECTED);
    }

    private void closeLink() {
        // Saved first so the listener hears onBridgeDisconnected only for a link that reached
        // onLinkReady, not for a failed attempt.
        boolean wasConnected = connected;
        connected = false;
        // Dropping queued steps and partial notification data keeps anything from the old link out
        // of a new one.
        gattOperations.clear();
        operationPending = false;
        incoming.reset();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        listener.cancelTimeout();
        if (wasConnected) {
            listener.onBridgeDisconnected();
        }
    }

    private void onLinkLost() {
        closeLink();
        if (wanted && isBluetoothOn()) {
            publish(ResultState.CONNECTING);
            startScan();
        }
    }

    /** A GATT operation; true when it was started and its callback will follow. */
    private interface GattOperation {
        boolean start();
    }

    // GATT runs one operation at a time: the next starts when the callback of the last arrives.
    private void queueOperation(GattOperation operation) {
        gattOperations.add(() -> {
            // A step that cannot start, or finds no link, moves straight on, because no callback
            // will come to advance the queue.
            if (gatt == null || !operation.start()) {
                nextOperation();
            }
        });
        if (!operationPending) {
            nextOperation();
        }
    }

    private void nextOperation() {
        Runnable next = gattOperations.poll();
        // operationPending turns false only when the queue is empty, so the next queueOperation
        // starts its step at once.
        operationPending = next != null;
        if (next != null) {
            next.run();
        }
    }

    private void enableNotifications(BluetoothGattService service, UUID uuid) {
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        queueOperation(() -> {
            gatt.setCharacteristicNotification(characteristic, true);
            // Notifications need both the local flag and a write to the bridge's client
            // configuration descriptor; onDescriptorWrite then advances the queue.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor == null) {
                return false;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        });
    }

    private void onNotification(UUID uuid, byte[] value) {
        if (value == null) {
            return;
        }
        incoming.write(value, 0, value.length);
        // Notifications of 20, 20 and 5 bytes, the last on the complete characteristic, are handed
        // on as one 45-byte packet.
        if (MTL_COMPLETE_UUID.equals(uuid)) {
            byte[] packet = incoming.toByteArray();
            incoming.reset();
            listener.deliverData(packet);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() != null) {
                final byte[] record = result.getScanRecord().getBytes();
                final BluetoothDevice device = result.getDevice();
                final int rssi = result.getRssi();
                // The record, device and RSSI are read on the scanner's callback thread and the
                // work is posted to the handler thread.
                handler().post(() -> onScanRecord(device, record, rssi));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            AppLog.error(LOG_TAG, "Scan failed " + errorCode);
            // Clearing the flag lets a later startScan try again.
            handler().post(() -> scanning = false);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler().post(() -> {
                // Callbacks from a GATT object that has already been closed or replaced are
                // ignored.
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // Services are discovered only once the link is up; any disconnected state,
                    // whatever its status, counts as a lost link.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onLinkLost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler().post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService service = g.getService(MESH_SERVICE_UUID);
                // A device lacking the mesh service or either transport characteristic is dropped,
                // and scanning resumes.
                if (status != BluetoothGatt.GATT_SUCCESS || service == null
                        || service.getCharacteristic(MTL_CONTINUATION_UUID) == null
                        || service.getCharacteristic(MTL_COMPLETE_UUID) == null) {
                    AppLog.error(LOG_TAG, "Not a mesh bridge: " + g.getDevice().getAddress());
                    onLinkLost();
                    return;
                }
                enableNotifications(service, MTL_CONTINUATION_UUID);
                enableNotifications(service, MTL_COMPLETE_UUID);
                // Queued last, onLinkReady runs only after both descriptor writes have completed;
                // it returns false so the queue moves on.
                queueOperation(() -> {
                    onLinkReady();
                    return false;
                });
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked: any write result releases the next queued step.
            handler().post(ConnectionState.this::nextOperation);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler().post(ConnectionState.this::nextOperation);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final UUID uuid = characteristic.getUuid();
            // This overload gets the value as a parameter on newer Android versions, while the
            // older one reads it from the characteristic; both copy it before posting.
            final byte[] copy = value.clone();
            handler().post(() -> onNotification(uuid, copy));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            final byte[] copy = value != null ? value.clone() : null;
            handler().post(() -> onNotification(uuid, copy));
        }
    };
}
