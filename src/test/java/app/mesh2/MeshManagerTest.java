/*
 * Checks the mesh transport under MeshApi. Setup runs MeshApi with a client Handler on its own
 * thread that copies every message into a queue, then sets the network key. It adds two bearers: a
 * MeshBridgeStandIn whose fan joins as device 7 with the same key, and a listener that records
 * each frame passed to it. Tests send through DataStreamSender or the api, then wait on the queue
 * for a message code with await. They cover sequencing and encryption of datagrams, dropping of
 * forged and repeated frames, retries of an unanswered association, and fragmented streams.
 */
package app.mesh2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import com.calterex.csrmesh2.MeshServiceTest;
import meshhost.MeshBridgeStandIn;
import meshlib.BearerCallback;

/** The transport rules under the nodes, against the stand-in fan joined as device 7. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeshManagerTest {
    /**
     * Filled on the client thread and drained by the test thread; the blocking queue lets the test
     * wait with a timeout.
     */
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    /**
     * Frames passed to the recording bearer, in order, so get(0) is the first frame of a test.
     */
    private final List<byte[]> onAir = new ArrayList<>();
    private final HandlerThread client = new HandlerThread("client");
    private MeshApi api;
    private MeshBridgeStandIn bridge;

    @Before
    public void setUp() throws Exception {
        client.start();
        api = new MeshApi(RuntimeEnvironment.getApplication(), null, null);
        api.setClientHandler(new Handler(client.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) makes a copy because the Looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        api.initialize();
        // Setup waits for message 6 after initialize before any key or bearer is set.
        await(6);
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x5A);
        key[0] = 1;
        // The api is given its own copy, and the fan joins with the same bytes, so both sides
        // share one network key.
        api.setNetworkKey(key.clone());
        bridge = new MeshBridgeStandIn(api::parseAdvertisementAt);
        bridge.fan.join(7, key);
        api.addBearer(bridge);
        api.addBearer(new BearerCallback() {
            @Override
            public void onDataReceived(byte[] data) {
                onAir.add(data);
            }

            @Override
            public void setFrequentCall(boolean frequentCall) {
            }
        });
    }

    @After
    public void tearDown() {
        api.shutdown();
        bridge.shutdown();
        client.quit();
    }

    /**
     * Waits up to 10000 ms for a message with the given code and returns its data bundle.
     */
    private Bundle await(int what) throws InterruptedException {
        return MeshServiceTest.await(messages, what, 10000);
    }

    @Test
    public void datagramsAreSequencedEncryptedAndAuthenticated() throws Exception {
        byte[] power = {(byte) 0x8C, 1};
        DataStreamSender.sendDataStream(7, power, false);
        DataStreamSender.sendDataStream(7, new byte[]{(byte) 0x95}, false);
        // Replies are handled in parallel, so they may come in either order: sync 0x15, info 0x11.
        int codes = await(214).getByteArray("DatagramOctets")[0] + await(214).getByteArray("DatagramOctets")[0];
        assertEquals(0x15 + 0x11, codes);

        assertArrayEquals(power, bridge.fan.getDatagrams().get(0));
        List<Integer> sequences = bridge.getPhoneSequences();
        // Consecutive phone sequence numbers differ by one modulo 2^24: after 0xFFFFFF, (0xFFFFFF
        // + 1) & 0xFFFFFF gives 0.
        assertEquals((sequences.get(0) + 1) & 0xFFFFFF, (int) sequences.get(1));
        // Header bytes 5.. (destination, opcode, data) are not sent in clear; MAC and TTL follow.
        byte[] frame = onAir.get(0);
        // For the two data bytes the frame is 8 + 2 + 9 = 19 bytes long.
        assertEquals(8 + power.length + 9, frame.length);
        // Bytes 5 to 9 must differ from their clear form, which shows they were encrypted.
        assertFalse(Arrays.equals(new byte[]{7, 0, 0x73, (byte) 0x8C, 1}, Arrays.copyOfRange(frame, 5, 10)));
        assertEquals(MeshManager.DEFAULT_TTL, frame[frame.length - 1]);
    }

    @Test
    public void forgedAndRepeatedFramesAreDropped() throws Exception {
        byte[] info = {0x11, 1, 2, 0, 9, 1};
        byte[] good = bridge.datagramFrame(bridge.fan, info);
        byte[] forged = good.clone();
        // Flipping a single bit in byte 9 must be enough to drop the frame; the good frame is then
        // delivered twice.
        forged[9] ^= 1;
        bridge.deliver(forged);
        bridge.deliver(good);
        bridge.deliver(good);

        // Only one datagram comes out, so the forged copy and the repeat were both dropped;
        // polling another 500 ms confirms nothing follows.
        assertArrayEquals(info, await(214).getByteArray("DatagramOctets"));
        Message more = messages.poll(500, TimeUnit.MILLISECONDS);
        assertNull(more);
    }

    @Test
    public void unansweredAssociationIsRetriedThenReported() throws Exception {
        // No device answers this association, so each packet timeout brings a retry until the
        // failure is reported as message 201.
        int request = api.associate(0x1234567, -1, false, 9);
        Bundle failed = null;
        // Each round sleeps to let the sender run, then moves the clock on by one packet timeout;
        // ten rounds bound the wait.
        for (int i = 0; i < 10 && failed == null; i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(MeshManager.getInstance().getPacketTimeout()));
            Message m = messages.poll(100, TimeUnit.MILLISECONDS);
            failed = m != null && m.what == 201 ? m.getData() : null;
        }

        // The failure names this request and the message it expected; one frame went out per try,
        // so onAir's size equals the retry count.
        assertEquals(request, failed.getInt("MESHREQUESTID"));
        assertEquals(102, failed.getInt("_EXPECTEDMESSAGE"));
        assertEquals(MeshManager.getInstance().getRetryCount(), onAir.size());
    }

    @Test
    public void streamGoesInFragmentsAndIsConfirmed() throws Exception {
        // Twenty bytes holding 0 to 19, sent with the stream flag true, so they go out in
        // fragments.
        byte[] data = new byte[20];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        DataStreamSender.sendDataStream(7, data, true);

        // Message 212 carries the whole stream back, and the fan's reassembled last stream must
        // match it too.
        assertArrayEquals(data, await(212).getByteArray("DatagramOctets"));
        assertArrayEquals(data, bridge.fan.getLastStream());
    }
}
