package com.dratalor.syrotix.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.calterex.csrmesh2.MeshService;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.services.CSRService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiResult;
import app.network.ApiServiceProvider;
import app.repo.UserRepository;
import backend.BackendServer;
import meshhost.MeshBridgeGatt;

/**
 * The device jobs from the Dashboard, over the app's own bridge client, mesh connection and mesh
 * service, against the stand-in bridge behind Robolectric's Bluetooth shadows and the backend
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshDevicesTest {
    private static final String CC = "91";
    private static final String PHONE = "9876543210";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private MeshBridgeGatt radio;
    private ServiceController<MeshService> meshService;
    private String userId;
    private Place place;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        login();
        PlaceApi home = new PlaceApi("Home", "1 Main Road", "", "", "Pune", "Maharashtra", "411001");
        place = ApiServiceProvider.getService().createPlace(userId, home).execute().body().result.place;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        radio = new MeshBridgeGatt();
        // The system binds the app's mesh service.
        meshService = Robolectric.buildService(MeshService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class),
                meshService.get().onBind(null));
    }

    @After
    public void tearDown() {
        radio.shutdown();
        meshService.destroy();
        backend.stop();
    }

    /** The fan was associated and set up before: the backend holds it and it holds the place's key. */
    private int fanSetUpEarlier() throws Exception {
        AssociateDevice fan = new AssociateDevice("SF-1200", "SN000000001", "Hall fan", radio.bridge.fan.uuid.toString(),
                radio.bridge.fan.uuidHash(), "0009", "FAN01", "PCB00000001", "", "");
        int id = ApiServiceProvider.getService().associateDevice(userId, place.getPlaceId(), fan).execute().body().result.getDeviceId();
        JsonObject stored = backend.devicesOf(place.getPlaceId()).get(0);
        stored.addProperty("status_id", 10);
        radio.bridge.fan.join(id, key(place.getNetworkKey()));
        login();
        return id;
    }

    private void login() throws Exception {
        UserRepository repository = UserRepository.getInstance(SyroTixDatabase.getInstance());
        AtomicReference<String> sent = new AtomicReference<>();
        repository.verifyOtp(CC, PHONE, new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                sent.set(result);
            }
        });
        await(() -> sent.get() != null);
        LoginApi<String> login = new LoginApi<>("OTP", backend.otpFor(CC, PHONE));
        login.country_code = CC;
        login.user_phone = PHONE;
        AtomicReference<ResponseResult.Complete> result = new AtomicReference<>();
        repository.login(login, new ApiResult.ApiCallback<ResponseResult.Complete>() {
            @Override
            public void onSuccess(ResponseResult.Complete complete) {
                result.set(complete);
            }
        });
        await(() -> result.get() != null);
        userId = result.get().user.getId();
        app.getSharedPreferences("dratalor_preferences", 0).edit().putInt("app_state_prefrences", 20000).commit();
    }

    private static byte[] key(String hex) {
        byte[] k = new byte[hex.length() / 2];
        for (int i = 0; i < k.length; i++) k[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return k;
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * J22: the Dashboard binds the mesh service, connects to the bridge, gives the stack the
     * selected place's network key (the fan, which holds that key, hears the ping sent on
     * connection), and shows CONNECTED; removing the task disconnects the bridge.
     */
    @Test
    public void dashboardConnectsToTheBridgeWithThePlaceKey() throws Exception {
        int fanId = fanSetUpEarlier();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        await(radio::isLinked);
        await(() -> !radio.bridge.fan.getDatagrams().isEmpty());
        assertEquals((byte) 0x95, radio.bridge.fan.getDatagrams().get(0)[0]);
        await(() -> com.dratalor.syrotix.ui.viewmodel.DeviceViewModel.getInstance(app).uiState.get() == connection.ConnectionState.ResultState.CONNECTED);

        Robolectric.buildService(CSRService.class).create().get().onTaskRemoved(new Intent());
        await(() -> !radio.isLinked());
    }
}
