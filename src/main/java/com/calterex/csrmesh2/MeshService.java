package com.calterex.csrmesh2;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import app.mesh2.MeshApi;
import meshlib.BearerCallback;
import meshlib.ResultCode;

/**
 * The bound service that owns the mesh stack ({@link MeshApi}). Clients bind it, set their
 * handler (which starts the stack), add a bearer and a network key, and then get the mesh
 * messages on that handler.
 */
public class MeshService extends Service {

    private static MeshService instance;

    private final IBinder binder = new LocalBinder();
    private MeshApi meshApi;
    private Handler handler;

    /** Binder handed to local clients. */
    public class LocalBinder extends Binder {
        public MeshService getService() {
            return MeshService.this;
        }
    }

    static MeshService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        meshApi = new MeshApi(this, null, null);
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (meshApi.isAlive()) {
            meshApi.shutdown();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Sets the handler that gets the mesh messages; the first call starts the stack, which then
     * sends message 6.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        meshApi.setClientHandler(handler);
        if (!meshApi.isAlive()) {
            meshApi.initialize();
        }
    }

    Handler getHandler() {
        return handler;
    }

    public void addBearer(BearerCallback bearer) {
        meshApi.addBearer(bearer);
    }

    /** @param networkKey The 16-byte network key of the place. */
    public void setNetworkKey(byte[] networkKey) {
        meshApi.setNetworkKey(networkKey);
    }

    /** Turns the reports of unassociated devices (message 101) on or off. */
    public void setDiscoveryEnabled(boolean enabled) {
        meshApi.setEnabled(enabled);
    }

    /** Asks an unassociated device to attract attention (MASP setup). */
    public void setAttention(int uuidHash, boolean on, int duration) {
        meshApi.configure(uuidHash, on, duration);
    }

    /** Classifies a scan record without taking a packet from it. */
    public ResultCode processAdvert(byte[] scanRecord) {
        return meshApi.parseAdvertisement(scanRecord);
    }

    /** Classifies a scan record or bridge notification and takes the mesh packet it carries. */
    public ResultCode processMeshAdvert(byte[] scanRecord, int rssi) {
        return meshApi.parseAdvertisementAt(scanRecord, rssi);
    }

    /** Sends a complete mesh packet on the bearers. */
    public void sendPacket(byte[] packet) {
        meshApi.sendPacket(packet);
    }

    /**
     * Associates the device with the given UUID hash and gives it deviceId.
     * @return The request id carried by messages 216, 102 and 201.
     */
    public int associateDevice(int uuidHash, long authCode, boolean useAuthCode, int deviceId) {
        return meshApi.associate(uuidHash, authCode, useAuthCode, deviceId);
    }

    /** Cancels the transaction with the given request id. */
    public void cancelTransaction(int requestId) {
        meshApi.disconnect(requestId);
    }
}
