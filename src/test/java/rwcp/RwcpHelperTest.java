/*
 * Checks the RWCP helper with a listener that records sent packets and event names. The first test
 * shows that data waits until the session-opening packet is answered and then goes out as segments
 * numbered from 1. The second test shows a gap report, a resend on timeout and the cancel after
 * repeated silence.
 */
package rwcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RwcpHelperTest {

    private final List<byte[]> sent = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final RwcpHelper rwcp = new RwcpHelper(new RwcpHelper.Listener() {
        @Override public boolean sendRwcpPacket(byte[] packet) { sent.add(packet); return true; }
        @Override public void onPacketAcknowledged(int acknowledged) { events.add("ack" + acknowledged); }
        @Override public void onTransferReset() { events.add("reset"); }
        @Override public void onTransferCancelled() { events.add("cancelled"); }
        @Override public void onRwcpIdle() { events.add("idle"); }
    });

    @Test
    public void opensSessionSendsNumberedSegmentsAndCountsAcknowledgements() {
        // Both sends come before any reply, so only the single opening packet goes out and both
        // payloads wait.
        rwcp.sendData(new byte[]{10, 11});
        rwcp.sendData(new byte[]{12});
        assertArrayEquals(new byte[]{0x40}, sent.get(0));
        assertEquals(1, sent.size());

        rwcp.receiveData(new byte[]{0x40});
        // Each segment is its sequence number followed by its payload: segment 1 carries {10, 11}
        // and segment 2 carries {12}.
        assertArrayEquals(new byte[]{0x01, 10, 11}, sent.get(1));
        assertArrayEquals(new byte[]{0x02, 12}, sent.get(2));

        rwcp.receiveData(new byte[]{0x02});
        // Acknowledging 2 covers both segments; with nothing left to send, the helper reports
        // idle.
        assertEquals(List.of("ack2", "idle"), events);
    }

    @Test
    public void gapAndTimeoutResendAndSilenceCancels() {
        rwcp.sendData(new byte[]{1});
        rwcp.receiveData(new byte[]{0x40});
        rwcp.sendData(new byte[]{2});
        sent.clear();

        // GAP 1: segment 1 arrived, segment 2 is sent again.
        rwcp.receiveData(new byte[]{(byte) 0x81});
        assertEquals("ack1", events.get(0));
        assertArrayEquals(new byte[]{0x02, 2}, sent.get(sent.size() - 1));

        sent.clear();
        // Timers run on the main looper, which Robolectric advances only through idleFor; one
        // TIMEOUT resends the unacknowledged segment 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RwcpHelper.TIMEOUT));
        assertArrayEquals(new byte[]{0x02, 2}, sent.get(0));

        // After MAX_TIMEOUTS more timeouts with no answer, the helper cancels, sends 0xC3 and is
        // no longer active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RwcpHelper.TIMEOUT * RwcpHelper.MAX_TIMEOUTS));
        assertEquals("cancelled", events.get(events.size() - 1));
        assertArrayEquals(new byte[]{(byte) 0xC3}, sent.get(sent.size() - 1));
        assertFalse(rwcp.isActive());
    }
}
