// Stand-in for the radio side of the mesh bridge: MeshBridgeStandIn behind Robolectric's Bluetooth shadows (test host).
package meshhost;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The bridge as the phone's Bluetooth sees it: it advertises the mesh service (16-bit UUID
 * 0xFEF1) to the LE scanner, accepts a GATT connection, serves the mesh transport service with
 * its two endpoints (continuation, complete; 20-byte segments), hands each packet the phone
 * writes to the {@link MeshBridgeStandIn} and notifies each packet the stand-in sends back.
 */
public class MeshBridgeGatt {
    public static final String ADDRESS = "00:02:5B:00:15:10";
    private static final UUID SERVICE = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTINUATION = UUID.fromString("c4edc000-9daf-11e3-8003-00025b000b00");
    private static final UUID COMPLETE = UUID.fromString("c4edc000-9daf-11e3-8004-00025b000b00");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final MeshBridgeStandIn bridge = new MeshBridgeStandIn(this::notifyPhone);
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattService service;

    /** Switches the bridge on: it is heard by the next LE scan. */
    public MeshBridgeGatt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 1, 6, 3, 3, (byte) 0xF1, (byte) 0xFE});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -55, 0));
    }

    /** True while the phone holds an open link to the bridge. */
    public synchronized boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The nodes not yet associated are heard once, relayed by the bridge (as when they are switched on). */
    public void relayAdverts() {
        bridge.setFrequentCall(true);
    }

    public synchronized void shutdown() {
        gatt = null;
        bridge.shutdown();
    }

    private synchronized void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(front);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{CONTINUATION, COMPLETE}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        gatt = g;
        written.reset();
        g.connect(); // the link comes up at once
    }

    /** A reply of the stand-in (a scan record carrying the mesh service data) goes out as notifications. */
    private void notifyPhone(byte[] record, Integer rssi) {
        BluetoothGatt g;
        BluetoothGattCallback callback;
        BluetoothGattService s;
        synchronized (this) {
            if (!isLinked()) {
                return;
            }
            g = gatt;
            callback = phone;
            s = service;
        }
        byte[] packet = Arrays.copyOfRange(record, 4, record.length);
        for (int start = 0; start < packet.length; start += 20) {
            int end = Math.min(start + 20, packet.length);
            UUID uuid = end < packet.length ? CONTINUATION : COMPLETE;
            callback.onCharacteristicChanged(g, s.getCharacteristic(uuid), Arrays.copyOfRange(packet, start, end));
        }
    }

    private final BluetoothGattCallback front = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (MeshBridgeGatt.this) {
                byte[] segment = shadowOf(g).getLatestWrittenBytes();
                written.write(segment, 0, segment.length);
                if (COMPLETE.equals(c.getUuid()) && g == gatt) {
                    bridge.onDataReceived(written.toByteArray());
                    written.reset();
                }
            }
            phone.onCharacteristicWrite(g, c, status);
        }
    };
}
