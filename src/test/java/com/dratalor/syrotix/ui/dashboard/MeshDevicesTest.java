package com.dratalor.syrotix.ui.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import android.view.View;
import android.widget.SeekBar;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmesh2.MeshService;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.LightProperty;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.services.CSRService;
import com.dratalor.syrotix.ui.TestSession;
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

import app.databinding.DeviceSettingsBinding;
import app.databinding.DeviceStatusBinding;
import app.databinding.FanFragmentBinding;
import app.databinding.LightFragmentBinding;
import app.device.ui.FanControlFragment;
import app.device.ui.LightControlFragment;
import app.login.Account;
import app.network.ApiServiceProvider;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;
import backend.BackendServer;
import meshhost.MeshBridgeGatt;
import meshhost.MeshBridgeStandIn;

/**
 * The device jobs from the Dashboard, over the app's own bridge client, mesh connection and mesh
 * service, against the stand-in bridge behind Robolectric's Bluetooth shadows and the backend
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshDevicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSession session;
    private BackendServer backend;
    private MeshBridgeGatt radio;
    private ServiceController<MeshService> meshService;
    private String userId;
    private String place;
    private byte[] networkKey;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in Robolectric's shared sandbox; each test starts a fresh app.
        for (Class<?> c : new Class<?>[]{app.bluetooth.MeshConnectionThread.class, DeviceViewModel.class,
                com.dratalor.syrotix.ui.viewmodel.PlaceViewModel.class,
                com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof Thread) ((android.os.HandlerThread) f.get(null)).quit();
                    // A view model left from an earlier test would still take the bus's events.
                    if (f.get(null) instanceof BaseViewModel) ((BaseViewModel) f.get(null)).onStop();
                    f.set(null, null);
                }
        session = new TestSession("9876543210");
        backend = session.backend;
        userId = session.login().getId();
        place = session.serverPlace("Home");
        networkKey = key(backend.placesOf(userId).get(0).get("network_key").getAsString());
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
        session.stop();
    }

    /** The node was associated and set up before: the backend holds it and it holds the place's key. */
    private int setUpEarlier(MeshBridgeStandIn.Node node, String name) throws Exception {
        String intf = node.shortName.substring(5);
        AssociateDevice d = new AssociateDevice("SF-1200", "SN" + intf, name, node.uuid.toString(),
                node.uuidHash(), intf, "PCB" + intf, "PS" + intf, "", "");
        Device stored = ApiServiceProvider.getService().associateDevice(userId, place, d).execute().body().result;
        for (JsonObject o : backend.devicesOf(place)) {
            o.addProperty("status_id", 10);
            o.addProperty("cnf_version_update", 1);
        }
        node.join(stored.getDeviceId(), networkKey);
        return stored.getDeviceId();
    }

    private static byte[] key(String hex) {
        byte[] k = new byte[hex.length() / 2];
        for (int i = 0; i < k.length; i++) k[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return k;
    }

    /**
     * Runs the main looper until the condition holds. It times out once fifteen seconds have
     * passed both on the clock and on the looper, so a slow machine still reaches the app's own
     * timeouts.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        for (int waited = 0; !condition.call(); waited += 50) {
            assertTrue("timed out", waited < 15_000 || System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * J22: with Bluetooth off the Dashboard asks for it; once on, it binds the mesh service,
     * connects to the bridge, gives the stack the selected place's network key (the fan, which
     * holds that key, answers the ping sent on connection and its card goes on) and shows
     * CONNECTED on the snackbar; removing the task disconnects the bridge.
     */
    @Test
    public void dashboardConnectsToTheBridgeWithThePlaceKey() throws Exception {
        int fanId = setUpEarlier(radio.bridge.fan, "Hall fan");
        session.login();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dratalor.syrotix.R.id.bt_positive).performClick();
        await(radio::isLinked);
        await(() -> !radio.bridge.fan.getDatagrams().isEmpty());
        assertEquals((byte) 0x95, radio.bridge.fan.getDatagrams().get(0)[0]);
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        await(() -> vm.uiState.get() == connection.ConnectionState.ResultState.CONNECTED && device(vm, fanId).getIsEnabled());
        assertEquals(dashboard.getString(com.dratalor.syrotix.R.string.connected_title),
                ((android.widget.TextView) dashboard.findViewById(com.dratalor.syrotix.R.id.snackbar)).getText().toString());

        Robolectric.buildService(CSRService.class).create().get().onTaskRemoved(new Intent());
        await(() -> !radio.isLinked());
    }

    /**
     * J23-J24: the add screen lists the new fan the bridge hears, draws its attention, takes the
     * typed model and serial, associates it (REST, then MASP: the fan gets its id and the place's
     * key) and runs the set-up: firmware version, MAC, lock, every configuration frame, saveConfig.
     */
    @Test
    public void addDeviceAssociatesTheNewFanAndSetsItUp() throws Exception {
        backend.addModel("SF-1200", "0009", "Sky fan", 2,
                "[{\"command_code\":\"0x10\",\"frame_id\":0,\"packet\":\"1,2,3\"},"
                        + "{\"command_code\":\"0x10\",\"frame_id\":1,\"packet\":\"0x1F\"}]");
        backend.addModel("SL-300", "000B", "Sky light", 1, "[]");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        await(() -> DeviceViewModel.getInstance(app).uiState.get() == connection.ConnectionState.ResultState.CONNECTED);
        assertTrue(shadowOf(dashboard).clickMenuItem(com.dratalor.syrotix.R.id.addItem));
        shadowOf(Looper.getMainLooper()).idle();
        network.NetworkUtils.isConnected = true;
        com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel discovery =
                com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel.getInstance(app);
        android.app.Dialog name = pick(dashboard, discovery, radio.bridge.fan, "SN123456789");
        ((android.widget.EditText) name.findViewById(com.dratalor.syrotix.R.id.et_device_name)).setText("Hall fan");
        name.findViewById(com.dratalor.syrotix.R.id.done_btn_device_name).performClick();

        await(() -> radio.bridge.fan.getNetworkKey() != null);
        JsonObject stored = backend.devicesOf(place).get(0);
        assertEquals(radio.bridge.fan.getDeviceId(), stored.get("m_device_id").getAsInt());
        assertEquals("SN123456789", stored.get("prod_sl_no").getAsString());
        assertArrayEquals(networkKey, radio.bridge.fan.getNetworkKey());

        // The configuration picked in the dialog is sent with no sync in between.
        await(() -> {
            Device d = stored(radio.bridge.fan.getDeviceId());
            return d.getStatusId() == 10 && d.getCnfVersion() == 2;
        });
        // The add dialog's last step.
        await(() -> discovery.associationStage.get() == 3 && discovery.handshakeProgress.get() == 100);
        assertEquals("11:22:33:44:55:66", stored(radio.bridge.fan.getDeviceId()).getMac());
        // saveConfig's sync tells the backend.
        await(() -> backend.devicesOf(place).get(0).get("status_id").getAsInt() == 10);
        awaitDatagram(radio.bridge.fan, 0x89);
        awaitDatagram(radio.bridge.fan, 0x94);
        awaitDatagram(radio.bridge.fan, 0x90, 0, 1, 2, 3, 0, 0, 0, 0, 0);
        awaitDatagram(radio.bridge.fan, 0x90, 1, 0x1F, 0, 0, 0, 0, 0, 0, 0);

        // The success dialog closed with back: the next device picked gets a name dialog again.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dratalor.syrotix.R.id.tv_status) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        assertNotNull(pick(dashboard, discovery, radio.bridge.light, "SN123456780").findViewById(com.dratalor.syrotix.R.id.et_device_name));
    }

    /**
     * Picks the advertising node's card in the add list, connects and types its serial in the
     * model/serial dialog (no serial on record); returns the dialog shown next.
     */
    private android.app.Dialog pick(Dashboard dashboard, com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel discovery,
            MeshBridgeStandIn.Node node, String serial) throws Exception {
        long[] nextAdvert = {0};
        await(() -> {
            // The new nodes advertise about once a second.
            if (System.currentTimeMillis() > nextAdvert[0]) {
                radio.relayAdverts();
                nextAdvert[0] = System.currentTimeMillis() + 1000;
            }
            return discovery.discoveredDevices.stream().anyMatch(d -> d.getUuidHash() == node.uuidHash());
        });
        int index = 0;
        while (discovery.discoveredDevices.get(index).getUuidHash() != node.uuidHash()) index++;

        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = find(dashboard.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof app.device.ui.DeviceListAdapter);
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 4000);
        View card = found.findViewHolderForAdapterPosition(index).itemView;
        card.findViewById(com.dratalor.syrotix.R.id.cl_view).performClick();
        await(node::isAttentionOn);
        card.findViewById(com.dratalor.syrotix.R.id.bt_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        androidx.fragment.app.DialogFragment scan = (androidx.fragment.app.DialogFragment)
                dashboard.getSupportFragmentManager().findFragmentByTag("scanFrag");
        app.databinding.ScannerBinding typed = field(scan, "binding");
        ((android.widget.Spinner) find(typed.getRoot(), v -> v instanceof android.widget.Spinner)).setSelection(1);
        typed.codeInput.setText(serial);
        typed.scanButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The app's stored device with the given mesh id. */
    private static Device stored(int id) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            for (Device d : SyroTixDatabase.getInstance().deviceDao().getAllDevices()) if (d.getDeviceId() == id) return d;
            return null;
        }).get(10, TimeUnit.SECONDS);
    }

    /**
     * J25-J27: the nodes' analytics are fetched and logged; fan power from its card; speed, OTTO
     * and OTTO personalisation from the fan screen and light power, colour temperature and TV
     * scene from the light screen of the fan+light node. Every datagram reaches its node, and the
     * nodes' sync replies update the app's device.
     */
    @Test
    public void fanAndLightControlsReachTheNodesAndTheirRepliesUpdateTheDevices() throws Exception {
        java.util.List<android.os.Bundle> analytics = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.google.android.gms.measurement.AppMeasurement.getInstance(app).registerOnMeasurementEventListener(
                (origin, name, params, time) -> { if ("FW_ANALYTICS".equals(name)) analytics.add(params); });
        int fanId = setUpEarlier(radio.bridge.fan, "Hall fan");
        int lightId = setUpEarlier(radio.bridge.light, "Bed fan");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        await(() -> vm.devices.size() == 2 && vm.devices.get(0).getIsEnabled() && vm.devices.get(1).getIsEnabled());
        // Each node's analytics record (last power event, speed 2, 27 degrees) is fetched and logged.
        await(() -> analytics.stream().filter(e -> "27".equals(e.getString("temp")) && "2".equals(e.getString("modeOrSpd"))).count() >= 2);

        switchOn(card(dashboard, vm, fanId).powerButton.switchToggle);
        awaitDatagram(radio.bridge.fan, 0x8C, 1);
        await(() -> "27".equals(device(vm, fanId).getTemperature()));

        card(dashboard, vm, lightId).statusButton.clRoot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FanControlFragment fanScreen = page(dashboard, FanControlFragment.class);
        FanFragmentBinding fan = field(fanScreen, "binding");
        SeekBar.OnSeekBarChangeListener drag = field(fanScreen, "speedSeekBarListener");
        fan.speedPanel.seekBar.setProgress(4);
        drag.onProgressChanged(fan.speedPanel.seekBar, 4, true);
        drag.onStopTrackingTouch(fan.speedPanel.seekBar);
        awaitDatagram(radio.bridge.light, 0x8B, 0, 4);
        fan.modeGroup.ottoButton.performClick();
        awaitDatagram(radio.bridge.light, 0x8E, 1);
        await(() -> fanProperty(device(vm, lightId)).getMode() == PeripheralCommand.OTTO);
        int twoUp = fan.intensitySeekBar.getMax() / 2 + 2;
        fan.intensitySeekBar.setProgress(twoUp);
        drag.onProgressChanged(fan.intensitySeekBar, twoUp, true);
        drag.onStopTrackingTouch(fan.intensitySeekBar);
        awaitDatagram(radio.bridge.light, 0xAA, 1, 4);
        await(() -> fanProperty(device(vm, lightId)).getOttoFactor() == 2);

        LightControlFragment lightScreen = page(dashboard, LightControlFragment.class);
        LightFragmentBinding light = field(lightScreen, "binding");
        // Each reply that lands puts the stored device in the selection; a touch changes only the
        // one shown. So the test waits for each reply before the next step.
        java.util.List<String> landed = new java.util.concurrent.CopyOnWriteArrayList<>();
        vm.selectedDevice.addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int id) {
                LightProperty lit = (LightProperty) AppUtils.findPeripheralProperty(vm.selectedDevice.get(), PeripheralType.LIGHT);
                landed.add(lit.isSwitchedOn() + " " + lit.getBrightness() + " " + lit.getColorTemperature());
            }
        });
        switchOn(light.brightnessControl.onOffSwitch);
        awaitDatagram(radio.bridge.light, 0xBC, 1);
        await(() -> landed.contains("true 80 40"));
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar.OnSeekBarChangeListener slide = field(lightScreen, "seekBarListener");
        SeekBar temperature = light.temperatureControl.brightnessSeekBar;
        slide.onStartTrackingTouch(temperature);
        temperature.setProgress(70);
        slide.onProgressChanged(temperature, temperature.getProgress(), true);
        slide.onStopTrackingTouch(temperature);
        awaitDatagram(radio.bridge.light, 0x3A, 80, 70);
        await(() -> landed.contains("true 80 70"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(light.brightnessControl.onOffSwitch.isChecked());
        // A refresh that turns the switch off sends nothing; only a touch sends.
        ((LightProperty) AppUtils.findPeripheralProperty(vm.selectedDevice.get(), PeripheralType.LIGHT)).switchOff();
        vm.selectedDevice.notifyChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(light.brightnessControl.onOffSwitch.isChecked());
        light.guestPhoneBinding.tvButton.performClick();
        awaitDatagram(radio.bridge.light, 0xBD, 2);
        assertEquals(1, radio.bridge.light.getDatagrams().stream().filter(d -> (d[0] & 0xFF) == 0xBC).count());
    }

    /**
     * J27: a sync reply and an info reply that come together are each applied over the device
     * that the one before saved, so the sync's values stay stored.
     */
    @Test
    public void repliesThatComeTogetherAreAllStored() throws Exception {
        int fanId = setUpEarlier(radio.bridge.fan, "Hall fan");
        session.login();
        Robolectric.buildActivity(Dashboard.class).setup();
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        await(() -> vm.devices.size() == 1 && vm.devices.get(0).getIsEnabled());
        // Sync: speed 4, 25 degrees, humidity 60, on. Info: firmware 1.2.3, interface 0009, configuration 1.
        for (int[] reply : new int[][]{{0x15, 0x08, 0x65, 0xE6, 0, 0, 0, 0, 0}, {0x11, 0x04, 0x83, 0x00, 0x09, 0x01}}) {
            blockReply(fanId, reply);
        }
        await(() -> "25".equals(stored(fanId).getTemperature()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", stored(fanId).getHumidity());
        assertEquals("25", device(vm, fanId).getTemperature());
    }

    /** J27: once the first listed device leaves status 10, the next one's sync reply still updates it. */
    @Test
    public void aReplyAfterAnEarlierDeviceLeftUpdatesItsDevice() throws Exception {
        setUpEarlier(radio.bridge.fan, "Hall fan");
        setUpEarlier(radio.bridge.light, "Bed fan");
        session.login();
        Robolectric.buildActivity(Dashboard.class).setup();
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        // Each node's analytics end record is stored, so no reply is left to save over the next step.
        await(() -> vm.devices.size() == 2 && vm.devices.get(0).getLastEOR() > 0 && vm.devices.get(1).getLastEOR() > 0);
        int keptId = vm.devices.get(1).getDeviceId();
        vm.devices.get(0).setStatusId(7);
        repo.DeviceRepository.getInstance(SyroTixDatabase.getInstance()).saveDevice(vm.devices.get(0));
        await(() -> vm.devices.size() == 1);
        blockReply(keptId, 0x15, 0x08, 0x65, 0xE6, 0, 0, 0, 0, 0);
        await(() -> "25".equals(device(vm, keptId).getTemperature()));
    }

    /**
     * J28: the fan+light node's settings, opened from its screen's menu: rename (PATCH device),
     * then remove (0x87 to the node, whose reply deletes it in the app and on the backend).
     */
    @Test
    public void deviceSettingsRenameAndRemoveTheDevice() throws Exception {
        setUpEarlier(radio.bridge.fan, "Hall fan");
        int lightId = setUpEarlier(radio.bridge.light, "Bed fan");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        await(() -> vm.devices.size() == 2 && vm.devices.get(0).getIsEnabled() && vm.devices.get(1).getIsEnabled());
        card(dashboard, vm, lightId).statusButton.clRoot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dashboard).clickMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        DeviceSettingsBinding settings = field(dashboard.getSupportFragmentManager()
                .findFragmentById(com.dratalor.syrotix.R.id.fl_device_container), "binding");

        network.NetworkUtils.isConnected = true;
        settings.editIconView.performClick();
        settings.nameEditText.setText("Study fan");
        settings.editIconView.performClick();
        await(() -> backend.devicesOf(place).stream()
                .anyMatch(d -> "Study fan".equals(d.get("m_device_name").getAsString())));

        settings.removeDeviceButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.dratalor.syrotix.R.id.bt_positive).performClick();
        awaitDatagram(radio.bridge.light, 0x87);
        await(() -> backend.devicesOf(place).size() == 1 && vm.devices.size() == 1);
    }

    /**
     * Liveness: a node that left the network shows the app's failure message once its command's
     * reply timeout passes, and its ping timeout then marks it off; a node that answered a command
     * since shows no failure and stays on past that timeout.
     */
    @Test
    public void aSilentNodeFailsItsCommandAndGoesOffWhileAnAnsweringOneStaysOn() throws Exception {
        int fanId = setUpEarlier(radio.bridge.fan, "Hall fan");
        int lightId = setUpEarlier(radio.bridge.light, "Bed fan");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        DeviceViewModel vm = DeviceViewModel.getInstance(app);
        await(() -> vm.devices.size() == 2 && vm.devices.get(0).getIsEnabled() && vm.devices.get(1).getIsEnabled());
        radio.bridge.light.join(lightId, new byte[16]);
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);

        switchOn(card(dashboard, vm, fanId).powerButton.switchToggle);
        awaitDatagram(radio.bridge.fan, 0x8C, 1);
        switchOn(card(dashboard, vm, lightId).powerButton.switchToggle);
        await(() -> Account.toasts().contains("Failed Command to Bed fan"));
        await(() -> !device(vm, lightId).getIsEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(device(vm, fanId).getIsEnabled());
        assertFalse(Account.toasts().contains("Failed Command to Hall fan"));
    }

    private static Device device(DeviceViewModel vm, int id) {
        for (Device d : vm.devices) if (d.getDeviceId() == id) return d;
        throw new AssertionError("no device " + id);
    }

    private static FanProperty fanProperty(Device d) {
        return (FanProperty) AppUtils.findPeripheralProperty(d, PeripheralType.FAN);
    }

    private static DeviceStatusBinding card(Dashboard dashboard, DeviceViewModel vm, int id) {
        RecyclerView list = find(dashboard.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof DashboardAdapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (DeviceStatusBinding) ((DashboardAdapter.DeviceViewHolder)
                list.findViewHolderForAdapterPosition(vm.devices.indexOf(device(vm, id)))).binding;
    }

    /** A tap on a power switch: pressed, checked, released. */
    private static void switchOn(android.widget.CompoundButton button) {
        button.setPressed(true);
        button.setChecked(true);
        button.setPressed(false);
    }

    /** Hands the app a node's block-data reply (214), as the mesh stack does. */
    private static void blockReply(int deviceId, int... reply) {
        android.os.Bundle block = new android.os.Bundle();
        block.putInt("DeviceIdSrc", deviceId);
        block.putByteArray("DatagramOctets", octets(reply));
        com.dratalor.syrotix.ui.SmartHomeApp.getBundleCache().dispatch(214, block);
    }

    private static byte[] octets(int... values) {
        byte[] octets = new byte[values.length];
        for (int i = 0; i < values.length; i++) octets[i] = (byte) values[i];
        return octets;
    }

    private static void awaitDatagram(MeshBridgeStandIn.Node node, int... bytes) throws Exception {
        byte[] expected = octets(bytes);
        await(() -> node.getDatagrams().stream().anyMatch(d -> java.util.Arrays.equals(d, expected)));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static <T> T page(Dashboard dashboard, Class<T> type) {
        for (Fragment host : dashboard.getSupportFragmentManager().getFragments())
            for (Fragment f : host.getChildFragmentManager().getFragments())
                if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }
}
