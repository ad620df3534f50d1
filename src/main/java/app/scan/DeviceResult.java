package app.scan;

import android.bluetooth.BluetoothDevice;

/**
 * A mesh bridge seen in a scan, with the signal strength it was last seen at. Two results are
 * equal when they name the same device, so a queue keeps one entry per bridge.
 */
public class DeviceResult {

    private final BluetoothDevice device;
    private final int rssi;

    public DeviceResult(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceResult && device.getAddress().equals(((DeviceResult) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
