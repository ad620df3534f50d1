package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/** Names of Bluetooth states, for logs. */
public final class BleStates {

    private BleStates() {
    }

    /**
     * @param state A BluetoothProfile connection state, or a GATT status.
     * @param isState True for a connection state, false for a GATT status.
     */
    public static String connectionStateName(int state, boolean isState) {
        if (!isState) {
            return state == BluetoothGatt.GATT_SUCCESS ? "GATT_SUCCESS" : "GATT_ERROR(" + state + ")";
        }
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String bondStateName(int state) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
