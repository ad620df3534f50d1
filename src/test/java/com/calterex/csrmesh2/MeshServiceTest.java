/*
 * Drives MeshService end to end over a MeshBridgeStandIn bearer whose adverts feed the service's
 * processMeshAdvert. The test binds the service, gives it a Handler on its own HandlerThread, and
 * waits for message codes that the handler copies into a blocking queue. Discovery reports the
 * bridge's fan by UUID and hash. Association gives the fan a device id and the network key, and a
 * queued datagram reaches the fan and comes back as a reply. Each step uses what the previous
 * message returned, so the calls must run in this order.
 */
package com.calterex.csrmesh2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelUuid;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.mesh.MeshDataQueue;
import meshhost.MeshBridgeStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeshServiceTest {
    /**
     * Filled on the client thread by the handler and drained on the test thread by await, so both
     * threads share the queue.
     */
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final HandlerThread client = new HandlerThread("client");
    private ServiceController<MeshService> controller;
    private MeshBridgeStandIn bridge;

    @After
    public void tearDown() {
        // Stops the service first, then the bridge that calls into it, then the client looper.
        controller.destroy();
        bridge.shutdown();
        client.quit();
    }

    private Bundle await(int what) throws InterruptedException {
        return await(messages, what, 15000);
    }

    /** The data of the first message of the given kind to come within the time, skipping others. */
    public static Bundle await(LinkedBlockingQueue<Message> messages, int what, long millis) throws InterruptedException {
        // The deadline is fixed once, and each poll waits only for the time left. With 15000 ms
        // and a skipped message at 4000 ms, the next poll waits about 11000 ms. A null poll means
        // time ran out and falls through to fail.
        long end = System.currentTimeMillis() + millis;
        Message m;
        while ((m = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (m.what == what) {
                return m.getData();
            }
        }
        fail("No message " + what);
        return null;
    }

    @Test
    public void discoversAssociatesAndControlsDevice() throws Exception {
        client.start();
        Handler handler = new Handler(client.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is queued instead
                // of the original.
                messages.add(Message.obtain(msg));
            }
        };
        controller = Robolectric.buildService(MeshService.class).create();
        MeshService service = ((MeshService.LocalBinder) controller.get().onBind(new Intent())).getService();
        // The bridge pushes each advert it produces into the service through this callback.
        bridge = new MeshBridgeStandIn(service::processMeshAdvert);
        byte[] placeKey = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

        service.setHandler(handler);
        // Nothing is configured until message 6 has come in after the handler is set.
        await(6);
        // A clone goes in, so placeKey itself cannot be changed through the service and stays
        // valid for the later comparison.
        service.setNetworkKey(placeKey.clone());
        service.addBearer(bridge);
        service.setDiscoveryEnabled(true);
        Bundle seen = await(101);
        assertEquals(bridge.fan.uuid, ((ParcelUuid) seen.getParcelable("UUID")).getUuid());
        assertEquals(bridge.fan.uuidHash(), seen.getInt("UUIDHASH31"));
        service.setDiscoveryEnabled(false);
        // The MASP node takes one transaction at a time: let the adverts still on air pass.
        Thread.sleep(500);

        // Uses the hash from the discovery message and asks for device id 0x0102. The returned
        // request id must match the one carried by message 102.
        int request = service.associateDevice(seen.getInt("UUIDHASH31"), -1, false, 0x0102);
        Bundle associated = await(102);
        assertEquals(request, associated.getInt("MESHREQUESTID"));
        assertEquals(0x0102, associated.getInt("DeviceIdSrc"));
        assertEquals(0x0102, bridge.fan.getDeviceId());
        assertArrayEquals(placeKey, bridge.fan.getNetworkKey());

        // Queues one octet for device 0x0102. The fan records it as a datagram, and the reply,
        // message 214, comes back from 0x0102 addressed to 0x8000.
        MeshDataQueue.enqueue(0x0102, new byte[]{(byte) 0x89}, false, 1);
        Bundle reply = await(214);
        assertArrayEquals(new byte[]{(byte) 0x89}, bridge.fan.getDatagrams().get(0));
        assertEquals(0x0102, reply.getInt("DeviceIdSrc"));
        assertEquals(0x8000, reply.getInt("DESTDEVICEID"));
        assertEquals((byte) 0x89, reply.getByteArray("DatagramOctets")[0]);
    }
}
