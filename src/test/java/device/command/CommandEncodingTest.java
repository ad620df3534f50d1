/*
 * Sends nine commands through a Device addressed to mesh device 8 and checks, byte for byte and in
 * order, the datagrams the light joined on the bridge received. Setup runs in a fixed order: the
 * API starts on a client looper, the test waits for its message 6, and only then is the network
 * key set, the light joined with that same key and the bridge added as a bearer.
 */
package device.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.mesh2.MeshApi;
import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import meshhost.MeshBridgeStandIn;

/** What each command puts on the mesh, as the stand-in fan with light (joined as device 8) reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandEncodingTest {
    private final HandlerThread client = new HandlerThread("client");
    private MeshApi api;
    private MeshBridgeStandIn bridge;

    @After
    public void tearDown() {
        api.shutdown();
        bridge.shutdown();
        client.quit();
    }

    /**
     * Builds a one-entry Bundle, since each command takes its argument under a key such as "data"
     * or "factor".
     */
    private static Bundle with(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    @Test
    public void commandsAreSentWithTheirExactBytes() throws Exception {
        client.start();
        api = new MeshApi(RuntimeEnvironment.getApplication(), null, null);
        CountDownLatch ready = new CountDownLatch(1);
        api.setClientHandler(new Handler(client.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) ready.countDown();
            }
        });
        api.initialize();
        // Blocks until message 6 arrives or 10 seconds pass, so that the key and the bearer are
        // set up after the API has started.
        ready.await(10, TimeUnit.SECONDS);
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x33);
        // Passes a copy, so the API and the light's join below each get their own array holding
        // the same 16 bytes.
        api.setNetworkKey(key.clone());
        bridge = new MeshBridgeStandIn(api::parseAdvertisementAt);
        bridge.light.join(8, key);
        api.addBearer(bridge);

        Device device = new Device();
        // Id 8 matches the id the light joined with, so these commands are addressed to it.
        device.setDeviceId(8);
        device.setInterfaceVer("000B");
        device.setCnfVersionUpdate(2);
        device.executeCommand(PeripheralCommand.FAN_SPEED, with("data", 3));
        device.executeCommand(PeripheralCommand.FAN_POWER, with("data", 1));
        device.executeCommand(PeripheralCommand.OTTO, null);
        device.executeCommand(PeripheralCommand.PERS_OTTO, with("factor", -3));
        device.executeCommand(PeripheralCommand.PERS_BREEZE, with("factor", -3));
        Bundle light = with("brightness", 50);
        light.putInt("temperature", 20);
        device.executeCommand(PeripheralCommand.LIGHT_DATA, light);
        device.executeCommand(PeripheralCommand.TV, null);
        device.executeCommand(PeripheralCommand.GET_LOCK, null);
        device.executeCommand(PeripheralCommand.GET_ANALYTICS, null);

        // Polls every 100 ms, at most 50 times (about 5 seconds), until nine datagrams are in; if
        // fewer arrive, the count check below fails.
        List<byte[]> sent = bridge.light.getDatagrams();
        for (int i = 0; i < 50 && sent.size() < 9; i++) {
            Thread.sleep(100);
            sent = bridge.light.getDatagrams();
        }
        // Read after the commands were sent; the expected bytes for GET_LOCK, the eighth command,
        // end with the first four bytes of this nonce.
        byte[] n = BaseViewModel.nonce;
        // One array per command, in the order issued; arguments show up as plain bytes, so
        // FAN_SPEED with data 3 gives {0x8B, 0, 3} and LIGHT_DATA with brightness 50 and
        // temperature 20 gives {0x3A, 50, 20}.
        byte[][] expected = {
                {(byte) 0x8B, 0, 3},
                {(byte) 0xA8, 1},
                {(byte) 0x8E, 1},
                {(byte) 0xAA, 1, (byte) 0x86},
                {(byte) 0xAA, 2, (byte) 0x83, 20, 40, 120, 40},
                {0x3A, 50, 20},
                {(byte) 0xBD, 2},
                {(byte) 0x96, 2, n[0], n[1], n[2], n[3]},
                {(byte) 0x9F}};
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals("command " + i, expected[i], sent.get(i));
        }
    }
}
