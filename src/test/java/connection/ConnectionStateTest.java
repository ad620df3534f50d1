/*
 * Exercises ConnectionState's bridge connection through Robolectric's Bluetooth shadows. A scan
 * finds an advertising device, the GATT link comes up with the mesh service's two endpoints, an
 * outgoing packet is split across them, and incoming notifications are joined back together. When
 * the link drops, scanning starts again. The listener records what ConnectionState reports, the
 * test collects the mesh state strings published on the app's bundle cache, and each step is
 * followed by idling ConnectionState's own looper.
 */
package connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.dratalor.syrotix.ui.SmartHomeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.bluetooth.BearerListener;
import meshlib.ResultCode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionStateTest {

    /**
     * Bridge connect and disconnect callbacks as text, in the order they came.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Whole packets handed to deliverData after they were joined back together.
     */
    private final List<byte[]> delivered = new ArrayList<>();

    private final BearerListener listener = new BearerListener() {
        // processData returns IS_BRIDGE when the second byte is 3 and NOT_MESH otherwise; the
        // timeout and advert callbacks do nothing.
        @Override public ResultCode processData(byte[] data) { return data[1] == 3 ? ResultCode.IS_BRIDGE : ResultCode.NOT_MESH; }
        @Override public void onAdvertReceived(BluetoothDevice device, int rssi) { }
        @Override public void cancelTimeout() { }
        @Override public void deliverData(byte[] data) { delivered.add(data); }
        @Override public void scheduleTimeout(long timeoutMillis) { }
        @Override public void onBridgeConnected(String address) { calls.add("connected " + address); }
        @Override public ResultCode processDataWithFlags(byte[] data, int flags) { return ResultCode.MESH_PACKET; }
        @Override public void onBridgeDisconnected() { calls.add("disconnected"); }
    };

    /**
     * Builds a characteristic that can be written and can notify, with the 0x2902 client
     * configuration descriptor that a client writes to turn notifications on.
     */
    private static BluetoothGattCharacteristic endpoint(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    @Test
    public void connectsToTheBridgeSegmentsPacketsAndReconnectsWhenTheLinkDrops() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
        List<String> states = new ArrayList<>();
        // Only events with code 65532 are kept; their Bundle holds the state under
        // mesh_state_for_ui.
        SmartHomeApp.getBundleCache().getEvents().subscribe(e -> {
            if (e.code == 65532) states.add(((Bundle) e.data).getString("mesh_state_for_ui"));
        });

        // start launches ConnectionState's own looper thread, so getLooper is read only after it.
        ConnectionState client = new ConnectionState(listener, RuntimeEnvironment.getApplication());
        client.start();
        ShadowLooper looper = shadowOf(client.getLooper());
        // connect, then idle, registers the scan callback that the next step takes from the
        // scanner shadow.
        client.connect();
        looper.idle();

        // The bridge advertises the mesh service in its UUID list.
        BluetoothDevice bridge = adapter.getRemoteDevice("00:11:22:33:44:55");
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{3, 3, (byte) 0xF1, (byte) 0xFE, 0});
        // The result goes to the first registered callback.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(bridge, record, -50, 0));
        // A second of looper time passes, so work the scan result schedules for later also runs.
        looper.idleFor(Duration.ofSeconds(1));

        // The connection attempt started by the scan shows up as the bridge's first GATT client.
        BluetoothGatt gatt = shadowOf(bridge).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(ConnectionState.MESH_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic continuation = endpoint(ConnectionState.MTL_CONTINUATION_UUID);
        BluetoothGattCharacteristic complete = endpoint(ConnectionState.MTL_COMPLETE_UUID);
        service.addCharacteristic(continuation);
        service.addCharacteristic(complete);
        // Added as discoverable so that service discovery after the connection finds both
        // endpoints.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(bridge).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Idled five times because the connection, discovery and notification setup may each post
        // more work.
        for (int i = 0; i < 5; i++) looper.idle();
        assertEquals(Arrays.asList("CONNECTING", "CONNECTED"), states);
        assertEquals("connected 00:11:22:33:44:55", calls.get(0));

        // 25 bytes go out as 20 on the continuation endpoint and 5 on the complete one.
        byte[] packet = new byte[25];
        // Byte i holds the value i, so each part can be compared by position.
        for (int i = 0; i < packet.length; i++) packet[i] = (byte) i;
        client.receiveData(packet);
        for (int i = 0; i < 3; i++) looper.idle();
        // The first 20 bytes, 0 to 19, are on continuation and bytes 20 to 24 are on complete.
        assertArrayEquals(Arrays.copyOf(packet, 20), continuation.getValue());
        assertArrayEquals(Arrays.copyOfRange(packet, 20, 25), complete.getValue());

        // Notifications are joined until the complete endpoint ends the packet.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, continuation, Arrays.copyOf(packet, 20));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, complete, Arrays.copyOfRange(packet, 20, 25));
        looper.idle();
        // The two notifications come out as one 25-byte array in a single deliverData call.
        assertArrayEquals(packet, delivered.get(0));

        shadowOf(bridge).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        looper.idle();
        // After the drop the state goes back to CONNECTING, and no disconnected state is
        // published.
        assertEquals(Arrays.asList("CONNECTING", "CONNECTED", "CONNECTING"), states);
        assertEquals("disconnected", calls.get(1));
        // A registered scan callback shows that scanning resumed after the drop.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // quit stops the looper thread that start launched.
        client.quit();
    }
}
