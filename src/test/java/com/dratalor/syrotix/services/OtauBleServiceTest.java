/*
 * Tests OtauBleService's connection to a GAIA device using Robolectric's Bluetooth shadows. The
 * test builds a GAIA service with command, response and data characteristics, each with a
 * configuration descriptor, and makes them discoverable on the shadow GATT. It then simulates the
 * connection and checks that the response endpoint is subscribed and which command is written.
 * Last, it feeds a response notification and checks the messages the service sends to its handler.
 * Each step runs the main looper so the service's callbacks run before the assertions.
 */
package com.dratalor.syrotix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ble.BleUuids;
import ble.GaiaUuids;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtauBleServiceTest {

    /**
     * Each endpoint gets the client characteristic configuration descriptor, because the service
     * subscribes by writing to that descriptor.
     */
    private static BluetoothGattCharacteristic endpoint(String name, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BleUuids.fromName(name), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BleUuids.fromName("Client Characteristic Configuration"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    @Test
    public void findsGaiaBondsSubscribesAndReportsUpgradeSupport() {
        // The adapter is enabled before the service is created and connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OtauBleService service = Robolectric.buildService(OtauBleService.class).create().get();
        service.onBind(new Intent());
        List<String> messages = new ArrayList<>();
        service.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + "=" + msg.obj);
            }
        });

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        service.connect(device);
        // connect opened exactly one GATT client on the shadow device; the test works on that one.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gaia = new BluetoothGattService(GaiaUuids.fromName("CSR GAIA"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = endpoint("CSR GAIA Command Endpoint", BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic response = endpoint("CSR GAIA Response Endpoint", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic data = endpoint("CSR GAIA Data Endpoint", BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Gives the data read a value to return.
        data.setValue(new byte[]{0});
        gaia.addCharacteristic(command);
        gaia.addCharacteristic(response);
        gaia.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(gaia);
        // Lets the service's notification requests on response and data succeed on the shadow
        // GATT.
        shadowOf(gatt).allowCharacteristicNotification(response);
        shadowOf(gatt).allowCharacteristicNotification(data);

        // A successful connection starts the service's discovery, bond read and subscription
        // steps, which run when the looper is idled.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // The DATA read (which bonds) succeeded, RESPONSE is subscribed: the upgrade packets are
        // registered for, then RWCP is asked for.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                response.getDescriptor(BleUuids.fromName("Client Characteristic Configuration")).getValue());
        assertArrayEquals(new byte[]{0, 0x0A, 0x02, 0x2E, 1}, command.getValue());

        // A notification whose first two bytes match the command just written.
        response.setValue(new byte[]{0, 0x0A, (byte) 0xC0, 0x01, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, response, response.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // Handler messages in arrival order, each recorded as what=obj.
        assertEquals(List.of("0=1", "0=2", "9=true", "1=1", "2=1"), messages);
    }
}
