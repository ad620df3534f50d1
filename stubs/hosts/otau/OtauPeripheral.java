/*
 * Simulates the device on the main looper. onNewGattConnection swaps the phone's callback for
 * Link, which passes each GATT event on and posts COMMAND writes to onGaia and DATA writes to
 * onSegment. Every reply goes through notify, which posts onCharacteristicChanged only when the
 * phone has enabled notifications on that characteristic through its descriptor; both flags reset
 * on each new connection. The upgrade state lives in fields that outlast reconnects, so after
 * reboot posts a disconnection, the next SYNC_REQ answers with resume point 3.
 */
package otau;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the firmware-update peripheral that OtauBleService talks to: a device behind
 * Robolectric's Bluetooth shadows serving the GAIA service 00001100-d102-11e1-9b23-00025b00a5a5
 * with its COMMAND (write), RESPONSE (notify) and DATA (read, write without response, notify)
 * characteristics. It answers GAIA commands on RESPONSE, takes RWCP segments on DATA, and runs the
 * VM upgrade as a device would: sync, start, data requests in blocks, validation, transfer
 * complete and a reboot (the link drops), then in-progress, commit and completion. It holds the
 * file bytes it received.
 */
public class OtauPeripheral implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private static final String BASE = "-d102-11e1-9b23-00025b00a5a5";
    private static final UUID SERVICE = UUID.fromString("00001100" + BASE);
    private static final UUID COMMAND = UUID.fromString("00001101" + BASE);
    private static final UUID RESPONSE = UUID.fromString("00001102" + BASE);
    private static final UUID DATA = UUID.fromString("00001103" + BASE);
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLOCK = 64;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic response;
    private BluetoothGattCharacteristic data;
    private boolean responseNotifying;
    private boolean dataNotifying;
    private int expectedSequence;
    // 0 data transfer; 3 in progress once the new image is confirmed and the device rebooted.
    private int resumePoint;
    private int requested;
    private boolean transferring;
    private int validationPolls;
    private boolean complete;
    private int reboots;

    public OtauPeripheral(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** The file bytes received in the current upgrade. */
    public byte[] getReceived() {
        return received.toByteArray();
    }

    /** True once the new image is committed. */
    public boolean isComplete() {
        return complete;
    }

    public int getReboots() {
        return reboots;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE));
        response = characteristic(RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        data = characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        data.setValue(new byte[]{0});
        service.addCharacteristic(response);
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        shadow.allowCharacteristicNotification(data);
        shadow.setGattCallback(new Link());
        responseNotifying = false;
        dataNotifying = false;
        final BluetoothGatt connected = gatt;
        radio.post(() -> shadowOf(connected).notifyConnection(device.getAddress()));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** The link: the phone's GATT operations reach the device here and are reported to the phone's callback. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            // Reading DATA makes the phone pair with the device.
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(COMMAND)) {
                radio.post(() -> onGaia(value, false));
            } else if (c.getUuid().equals(DATA)) {
                radio.post(() -> onSegment(value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean enabled = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (d.getCharacteristic().getUuid().equals(RESPONSE)) responseNotifying = enabled;
            if (d.getCharacteristic().getUuid().equals(DATA)) dataNotifying = enabled;
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            app.onConnectionUpdated(g, interval, latency, timeout, status);
        }
    }

    // ---- RWCP on DATA: SYN → SYN_ACK, DATA in order → DATA_ACK, out of order → GAP, RST → RST_ACK ----

    private void onSegment(byte[] segment) {
        int operation = (segment[0] & 0xFF) >> 6;
        int sequence = segment[0] & 0x3F;
        if (operation == 1) {
            expectedSequence = (sequence + 1) % 64;
            notify(data, dataNotifying, new byte[]{(byte) (0x40 | sequence)});
        } else if (operation == 0) {
            if (sequence != expectedSequence) {
                notify(data, dataNotifying, new byte[]{(byte) (0x80 | ((expectedSequence + 63) % 64))});
                return;
            }
            expectedSequence = (sequence + 1) % 64;
            notify(data, dataNotifying, new byte[]{(byte) sequence});
            onGaia(Arrays.copyOfRange(segment, 1, segment.length), true);
        } else if (operation == 3) {
            notify(data, dataNotifying, new byte[]{(byte) (0xC0 | sequence)});
        }
    }

    // ---- GAIA on COMMAND (or carried by RWCP), answered on RESPONSE ----

    private void onGaia(byte[] packet, boolean overRwcp) {
        int command = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        byte[] payload = Arrays.copyOfRange(packet, 4, packet.length);
        switch (command) {
            case 0x4001: // REGISTER_NOTIFICATION
            case 0x022E: // SET_DATA_ENDPOINT_MODE
            case 0x0640: // VM_UPGRADE_CONNECT
            case 0x0641: // VM_UPGRADE_DISCONNECT
                acknowledge(command, 0);
                break;
            case 0x0642: // VM_UPGRADE_CONTROL
                if (!overRwcp) acknowledge(command, 0);
                onUpgrade(payload[0] & 0xFF, Arrays.copyOfRange(payload, 3, payload.length));
                break;
            default:
                acknowledge(command, 1);
        }
    }

    private void onUpgrade(int opcode, byte[] body) {
        switch (opcode) {
            case 0x13: // SYNC_REQ → SYNC_CFM: resume point, then the file id echoed
                event(0x14, new byte[]{(byte) resumePoint, body[0], body[1], body[2], body[3]});
                break;
            case 0x01: // START_REQ → START_CFM: success
                event(0x02, new byte[]{0, 0, 100});
                break;
            case 0x15: // START_DATA_REQ
                received.reset();
                validationPolls = 0;
                transferring = true;
                requestBlock();
                break;
            case 0x04: // DATA: last-packet flag, then file bytes; ignored once aborted
                if (!transferring) break;
                received.write(body, 1, body.length - 1);
                requested -= body.length - 1;
                transferring = body[0] == 0;
                if (transferring && requested <= 0) requestBlock();
                break;
            case 0x16: // IS_VALIDATION_DONE_REQ: "ask again in 100 ms" once, then done
                if (validationPolls++ == 0) event(0x17, new byte[]{0, 100});
                else event(0x0B, new byte[0]);
                break;
            case 0x0C: // TRANSFER_COMPLETE_RES: accepted → reboot onto the new image
                if (body[0] == 0) {
                    resumePoint = 3;
                    reboot();
                }
                break;
            case 0x0E: // IN_PROGRESS_RES → COMMIT_REQ
                if (body[0] == 0) event(0x0F, new byte[0]);
                break;
            case 0x10: // COMMIT_CFM → COMPLETE_IND
                if (body[0] == 0) {
                    complete = true;
                    resumePoint = 0;
                    event(0x12, new byte[0]);
                }
                break;
            case 0x07: // ABORT_REQ → ABORT_CFM; what was received is dropped
                received.reset();
                resumePoint = 0;
                transferring = false;
                event(0x08, new byte[0]);
                break;
            default:
                break;
        }
    }

    private void requestBlock() {
        requested = BLOCK;
        event(0x03, new byte[]{0, 0, 0, (byte) BLOCK, 0, 0, 0, 0});
    }

    private void reboot() {
        reboots++;
        final BluetoothGatt dropped = gatt;
        radio.post(() -> shadowOf(dropped).notifyDisconnection(device.getAddress()));
    }

    private void acknowledge(int command, int status) {
        notify(response, responseNotifying, new byte[]{0, 0x0A, (byte) (0x80 | (command >> 8)), (byte) command, (byte) status});
    }

    private void event(int opcode, byte[] body) {
        byte[] packet = new byte[8 + body.length];
        packet[1] = 0x0A;
        packet[2] = 0x40;
        packet[3] = 0x03;
        packet[4] = 0x12;
        packet[5] = (byte) opcode;
        packet[6] = (byte) (body.length >> 8);
        packet[7] = (byte) body.length;
        System.arraycopy(body, 0, packet, 8, body.length);
        notify(response, responseNotifying, packet);
    }

    private void notify(BluetoothGattCharacteristic c, boolean enabled, byte[] value) {
        if (!enabled) return;
        final BluetoothGatt link = gatt;
        final BluetoothGattCallback phone = app;
        radio.post(() -> phone.onCharacteristicChanged(link, c, value));
    }
}
