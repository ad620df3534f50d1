package app.bluetooth;

import android.content.Context;

import connection.ConnectionState;

import meshlib.BearerCallback;

/** Forwards bearer calls to its connection client. */
class MeshBearer implements BearerCallback {

    /**
     * Only assigned in the constructor, so the null checks below never skip a call once
     * construction finished.
     */
    private ConnectionState client;

    /**
     * Creates the bearer and starts its connection client.
     *
     * @param listener Implementation of the BearerListener interface.
     * @param context The context handed to the connection client.
     *
     */
    MeshBearer(BearerListener listener, Context context) {
        // Each new bearer creates and starts its own client, so the bearer is already live when
        // the constructor returns.
        client = new ConnectionState(listener, context);
        client.start();
    }

    /**
     * Passes received data to the connection client.
     *
     * @param data
     */
    @Override
    public void onDataReceived(byte[] data) {
        if (client != null) {
            client.receiveData(data);
        }
    }

    /**
     * Passes the flag to the connection client.
     *
     * @param frequentCall
     */
    @Override
    public void setFrequentCall(boolean frequentCall) {
        if (client != null) {
            client.setFrequentCall(frequentCall);
        }
    }

    void connect() {
        if (client != null) {
            client.connect();
        }
    }

    void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    void setScanning(boolean isScanning) {
        if (client != null) {
            client.setScanning(isScanning);
        }
    }

    void reset() {
        if (client != null) {
            client.reset();
        }
    }
}
