/*
 * Callbacks through which a bearer passes received data and adverts onward, arms or cancels a
 * timeout, and reports bridge connects and disconnects.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import meshlib.ResultCode;

public interface BearerListener {

    ResultCode processData(byte[] data);

    void onAdvertReceived(BluetoothDevice device, int rssi);

    void cancelTimeout();

    void deliverData(byte[] data);

    void scheduleTimeout(long timeoutMillis);

    void onBridgeConnected(String setting);

    ResultCode processDataWithFlags(byte[] data, int flags);

    void onBridgeDisconnected();

}
