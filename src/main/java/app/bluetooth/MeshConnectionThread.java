/*
 * Process-wide singleton that binds the mesh service, attaches a bearer to it, and drives the
 * bridge connection and device discovery. Control runs from startScan or reconnect into
 * bindMeshService; then onServiceConnected installs the message handler and calls connectBearer.
 * The bearer reports back through the BearerListener methods, where onBridgeConnected marks the
 * bridge ready and starts any discovery left pending. Three atomic flags carry state between these
 * steps: bind requested, bridge ready and discovery pending. Most calls that need the service
 * check for it first and do nothing or return a fallback while it is unbound.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.calterex.csrmesh2.MeshService;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.receiver.ConnectionChangeReceiver;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppLog;

import meshlib.ResultCode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The type MeshService connection thread. */
public class MeshConnectionThread extends HandlerThread
    implements BearerListener {

  /** The constant LOG_TAG. */
  private static final String LOG_TAG = "b";
  /**
   * Volatile so a caller passing the unlocked check in getInstance never sees a half-built
   * instance.
   */
  private static volatile MeshConnectionThread instance;

  /**
   * On API 23 and later both must be granted before the service is bound or the bridge connected.
   */
  private static final String[] requiredPermissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};

  private MeshService meshService;
  private WeakReference<Context> contextRef;
  /**
   * Records discovery asked for before the bridge was ready; onBridgeConnected consumes it and
   * stopScan clears it.
   */
  private AtomicBoolean discoveryPending;
  private BridgeHandler handler;
  private MeshBearer bearer;
  private ConnectionChangeReceiver stateReceiver;
  private Place place;
  /**
   * Maps a request id to a value copied into the dispatched bundle; a missing id reads as 0
   * through getPendingValue.
   */
  private Map<Integer, Integer> requestMap;
  /**
   * True from the bindService call until the service disconnects, so a bind already under way is
   * not requested again.
   */
  private AtomicBoolean serviceBound;
  /**
   * Bridge-ready flag: set by onBridgeConnected, cleared by connectBearer and
   * onBridgeDisconnected, and read by isConnected.
   */
  private AtomicBoolean scanning;

  private MeshConnectionThread(Context context) {
    super("CSR_Connection");
    // Keeps the application context, not the caller's, so an activity passed in is not held by the
    // singleton.
    this.contextRef = new WeakReference<>(context.getApplicationContext());
    this.requestMap = new HashMap<>();
    this.scanning = new AtomicBoolean();
    this.serviceBound = new AtomicBoolean();
    this.discoveryPending = new AtomicBoolean();
    this.stateReceiver = new ConnectionChangeReceiver();
    context.registerReceiver(
        stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
  }

  /** Bind mesh service. */
  private void bindMeshService(final boolean doDiscovery) {
    final boolean permitted = hasLocationPermission(contextRef.get());
    final boolean enabled = isBluetoothEnabled();

    AppLog.error(LOG_TAG, "Has permission " + permitted + " Is Bluetooth enabled " + enabled);
    // Binds only with permission, Bluetooth on and no bind requested yet. serviceBound is set
    // right after bindService and before onServiceConnected, so a second call during the bind
    // takes the later branches. The saved doDiscovery is acted on by onBridgeConnected. Without
    // permission or Bluetooth no branch runs.
    if (permitted && enabled && !this.serviceBound.get()) {
      Intent meshIntent = new Intent(this.contextRef.get(), MeshService.class);
      this.contextRef.get().bindService(meshIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      this.serviceBound.set(true);
      this.discoveryPending.set(doDiscovery);
    } else if (permitted && enabled && this.meshService != null) {
      // When the service is already bound and connected, only the bearer needs reconnecting.
      this.connectToBridge();
    } else if (permitted && enabled && doDiscovery) {
      // Bind still in progress: discovery starts once the bridge connects.
      this.discoveryPending.set(true);
    }
  }

  /**
   * Called only from onServiceConnected, after meshService has been checked to be non-null.
   */
  private void connectBearer() {
    // Readiness is cleared first, so isConnected stays false until onBridgeConnected for the new
    // bearer. The previous bearer is disconnected before it is replaced.
    this.setReady(false);
    if (this.bearer != null) {
      this.bearer.disconnect();
    }
    this.bearer = new MeshBearer(this, this.contextRef.get());
    this.meshService.addBearer(this.bearer);
    this.connectToBridge();
  }

  /**
   * Gets handler.
   *
   * @return the handler
   */
  private synchronized Handler getHandler() {
    // Created lazily under the lock; the no-argument Handler constructor binds it to the calling
    // thread's looper, here the one delivering onServiceConnected.
    if (handler == null) {
      handler = new BridgeHandler(this);
    }
    return handler;
  }

  /**
   * Gets instance.
   *
   * @param context the context
   * @return the instance
   */
  public static MeshConnectionThread getInstance(Context context) {
    // Double-checked locking: the inner check stops two racing callers from each creating and
    // starting a thread.
    if (instance == null) {
      synchronized (MeshConnectionThread.class) {
        if (instance == null) {
          instance = new MeshConnectionThread(context);
          instance.start();
        }
      }
    }
    return instance;
  }

  /**
   * Sets scan control.
   *
   * @param start the start
   */
  public void setBearerEnabled(boolean start) {
    if (bearer != null) {
      bearer.setScanning(start);
    }
  }

  public void connectDevice(Device device) {
    if (meshService != null && device != null) {
      meshService.setAttention(device.getUuidHash(), true, 3000);
    }
  }

  /**
   * Send network key.
   *
   * @param networkKey the network key
   */
  public void sendNetworkKey(String networkKey) {
    // Reads the key as hex, two characters per byte: "0A1B" gives {0x0A, 0x1B}. An odd last
    // character is dropped because length / 2 rounds down, and a non-hex pair throws before the
    // try.
    byte[] key = new byte[networkKey.length() / 2];

    for (int i = 0; i < (key.length); i++) {
      key[i] = (byte) Integer.parseInt(networkKey.substring(i * 2, (i * 2) + 2), 16);
    }

    AppLog.debug(LOG_TAG, "***********" + key.toString());
    // Service failures, including none being bound, are logged and not rethrown.
    try {
      meshService.setNetworkKey(key);
    } catch (Exception e) {
      AppLog.debug(LOG_TAG, e.getMessage());
    }
  }

  /**
   * Sets place.
   *
   * @param place the place
   */
  public void cachePlace(Place place) {
    this.place = place;
    // With no service bound the place is only cached, and no key is sent now.
    if (this.meshService != null) {
      sendNetworkKey(this.place.getNetworkKey());
    }
  }

  /**
   * Start discovery.
   */
  public void startScan() {
    // With no service yet, this binds one with discovery requested. With a service but no ready
    // bridge, it reconnects the bearer and leaves discovery pending for onBridgeConnected. With a
    // ready bridge, it enables discovery at once.
    if (meshService == null) {
      AppLog.debug(LOG_TAG, "Service hasn't started yet. Starting service");
      bindMeshService(true);
    } else if (!isConnected()) {
      AppLog.debug(LOG_TAG, "Bridge connection isn't ready yet. Not doing discovery");
      connectToBridge();
      discoveryPending.set(true);
    } else {
      AppLog.debug(LOG_TAG, "Start Discovering of device..");
      meshService.setDiscoveryEnabled(true);
    }
  }

  /**
   * Stop discovery.
   */
  public void stopScan() {
    AppLog.debug(LOG_TAG, "Stop Discovering of device..");
    if (meshService != null) {
      meshService.setDiscoveryEnabled(false);
    }
    // Cleared even without a service, so a later onBridgeConnected does not restart discovery.
    discoveryPending.set(false);
  }

  @Override
  public ResultCode processData(byte[] data) {
    return meshService != null ? meshService.processAdvert(data) : ResultCode.UNKNOWN;
  }

  @Override
  public void onAdvertReceived(BluetoothDevice device, int rssi) {
    AppLog.debug(LOG_TAG, "Notify Advert Data: " + device + " Rssi: " + rssi);
    Bundle bundle = new Bundle();
    bundle.putParcelable("Device", device);
    bundle.putInt("RSSI", rssi);
  }

  @Override
  public void cancelTimeout() {
    // Cancels the reset posted by scheduleTimeout; it needs the handler, which getHandler creates
    // in onServiceConnected.
    handler.removeCallbacks(timeoutRunnable);
  }

  @Override
  public void deliverData(byte[] data) {
    if (meshService != null && data.length > 0) {
      // The bridge relays the bare mesh packet; the stack takes it as the mesh service data field
      // (length, type 0x16, UUID 0xFEF1) of the advert it would have been.
      byte[] record = new byte[data.length + 4];
      // The length byte counts the type, UUID and payload: a 10-byte packet gives a 14-byte record
      // starting 13, 0x16, 0xF1, 0xFE, with the UUID stored low byte first. Empty packets are
      // ignored.
      record[0] = (byte) (data.length + 3);
      record[1] = 0x16;
      record[2] = (byte) 0xF1;
      record[3] = (byte) 0xFE;
      System.arraycopy(data, 0, record, 4, data.length);
      meshService.processMeshAdvert(record, 0);
    }
  }

  @Override
  public void scheduleTimeout(long timeoutMillis) {
    // Removing first keeps at most one reset pending, so each call restarts the countdown from
    // timeoutMillis; when it fires, timeoutRunnable resets the bearer.
    handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, timeoutMillis);
  }

  @Override
  public void onBridgeConnected(String setting) {
    // Set before the pending check, since startScan only enables discovery when isConnected is
    // true.
    this.setReady(true);

    if (discoveryPending.get()) {
      // Cleared before the call, so startScan runs discovery instead of marking it pending
      // again.
      discoveryPending.set(false);
      startScan();
    }
  }

  @Override
  public ResultCode processDataWithFlags(byte[] data, int communications) {
    return meshService != null ? meshService.processMeshAdvert(data, communications) : ResultCode.UNKNOWN;
  }

  public boolean isBluetoothEnabled() {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
  }

  public boolean hasLocationPermission(final Context context) {

    // Before API 23 permissions are granted at install and nothing is checked; from 23 on, a
    // denial of either location permission fails the check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    } else {
      for (String p : requiredPermissions) {
        if (context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
          return false;
        }
      }
    }
    return true;

  }

  /**
   * Connect to bridge.
   */
  public void connectToBridge() {
    // Without permission or a bearer it falls back to reconnect, which binds the service if no
    // bind was requested; onServiceConnected then builds the bearer and calls back here.
    if (hasLocationPermission(contextRef.get()) && bearer != null) {
      bearer.connect();
    } else {
      AppLog.error(LOG_TAG, "Permission not available while connecting to bridge or BluetoothBearer is not initialized "+bearer);
      reconnect();
    }
  }

  /**
   * Disconnect from bridge.
   */
  public void disconnectFromBridge() {
    if (hasLocationPermission(contextRef.get()) && bearer != null) {
      bearer.disconnect();
    } else {
      AppLog.error(LOG_TAG, "Permission not available while disconnecting or BluetoothBearer is not initialized "+bearer);
    }
  }

  /**
   * Gets pending value.
   *
   * @param requestId the request id
   * @return the pending value
   */
  int getPendingValue(int requestId) {
    // Returns 0 for an unknown id, which MessageDispatcher treats as nothing pending.
    return this.requestMap.containsKey(requestId) ? this.requestMap.get(requestId) : 0;
  }

  public boolean isConnected() {
    // True only while Bluetooth is on and onBridgeConnected has set the ready flag; the bearer
    // itself is not queried.
    return isBluetoothEnabled() && scanning.get();
  }

  /**
   * Binds the mesh service without starting discovery.
   */
  public void reconnect() {
    this.bindMeshService(false);
  }

  /**
   * Remove request.
   *
   * @param requestId the request id
   */
  public void removeRequest(int requestId) {
    requestMap.remove(requestId);
  }

  /**
   * Sets ready.
   *
   * @param ready the ready
   */
  public void setReady(boolean ready) {
    this.scanning.set(ready);
  }

  @Override
  public void onBridgeDisconnected() {
    this.setReady(false);
  }

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // The cast requires the local binder, so the service must run in this process.
      meshService = ((MeshService.LocalBinder) service).getService();
      if (meshService != null) {
        // The handler is set first so that messages the service sends from now on reach
        // MessageDispatcher.
        meshService.setHandler(getHandler());
        AppLog.debug(LOG_TAG, "Service binded successfully. Enable bluetooth");
        SmartHomeApp.getBundleCache().dispatch(65534, new Bundle());
        connectBearer();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Clearing serviceBound lets the next bindMeshService bind again.
      meshService = null;
      serviceBound.set(false);
    }
  };

  private final Runnable timeoutRunnable =
      new Runnable() {
        @Override
        public void run() {
          // Runs on the handler's thread when a scheduled timeout elapses, resetting whichever
          // bearer is current.
          if (bearer != null) {
            bearer.reset();
          }
        }
      };

  /**
   * Associates the device with the given UUID hash, giving it deviceId.
   *
   * @return the request id of the association, or -1 when the service is not connected
   */
  public int startAssociation(int uuidHash, long authCode, boolean useAuthCode, int deviceId) {
    return meshService != null ? meshService.associateDevice(uuidHash, authCode, useAuthCode, deviceId) : -1;
  }

  public void cancelAssociation(int requestId) {
    if (meshService != null) {
      meshService.cancelTransaction(requestId);
    }
  }

  /**
   * Stops an attempt to reach the bridge that has not succeeded; a connected bridge stays.
   */
  public void stopConnecting() {
    if (!isConnected()) {
      disconnectFromBridge();
    }
  }

  public Place getSelectedPlace() {
    return place;
  }
}
