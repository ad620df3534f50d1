package rwcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The client side of RWCP (Reliable Write Command Protocol): GAIA packets written without response
 * on the DATA characteristic, made reliable with sequence numbers, a sliding window and
 * acknowledgements notified back on the same characteristic.
 *
 * Each segment starts with a header byte: the operation in bits 7-6 and the sequence number
 * (0 to 63) in bits 5-0. The client sends DATA (0), SYN (1) and RST (3); the device answers with
 * DATA_ACK (0), SYN_ACK (1), GAP (2, "resend after this sequence") and RST_ACK or RST (3).
 * A DATA_ACK acknowledges every segment up to its sequence number. Unacknowledged segments are
 * sent again after a timeout; after too many timeouts in a row the transfer is cancelled.
 */
public class RwcpHelper {

    public interface Listener {
        /** Writes a segment on the DATA characteristic. */
        boolean sendRwcpPacket(byte[] packet);

        /** The given number of data segments were acknowledged. */
        void onPacketAcknowledged(int acknowledged);

        /** The device reset the session: everything not acknowledged is lost. */
        void onTransferReset();

        /** The device stopped answering. */
        void onTransferCancelled();

        /** Every segment sent has been acknowledged. */
        void onRwcpIdle();
    }

    static final int DATA = 0;
    static final int SYN = 1;
    static final int GAP = 2;
    static final int RST = 3;
    static final int SEQUENCE_SPACE = 64;
    static final int WINDOW = 15;
    static final long TIMEOUT = 1000;
    static final int MAX_TIMEOUTS = 5;

    private static final int LISTEN = 0;
    private static final int SYN_SENT = 1;
    private static final int ESTABLISHED = 2;

    private static final String TAG = "RwcpHelper";

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Payloads given to sendData and not yet sent.
    private final LinkedList<byte[]> pending = new LinkedList<>();
    // Segments sent and not yet acknowledged, oldest first.
    private final LinkedList<byte[]> unacknowledged = new LinkedList<>();
    private int state = LISTEN;
    private int nextSequence;
    private int timeouts;
    private boolean logging = true;

    private final Runnable timeoutRunnable = this::onTimeout;

    public RwcpHelper(Listener listener) {
        this.listener = listener;
    }

    /** Turns the debug logs of the exchange on or off. */
    public void setEnabled(boolean enabled) {
        this.logging = enabled;
    }

    /** True while a session is open or being opened. */
    public boolean isActive() {
        return state != LISTEN;
    }

    /** Queues a GAIA packet; the session is opened first when needed. */
    public void sendData(byte[] data) {
        pending.add(data.clone());
        if (state == LISTEN) {
            state = SYN_SENT;
            nextSequence = 0;
            sendSegment(new byte[]{header(SYN, 0)});
        } else if (state == ESTABLISHED) {
            sendWindow();
        }
    }

    /** Drops the session and everything queued; the device is told with a RST. */
    public void reset() {
        handler.removeCallbacks(timeoutRunnable);
        boolean open = state != LISTEN;
        pending.clear();
        unacknowledged.clear();
        timeouts = 0;
        state = LISTEN;
        if (open) {
            listener.sendRwcpPacket(new byte[]{header(RST, nextSequence)});
        }
    }

    /** Handles a segment notified by the device on the DATA characteristic. */
    public void receiveData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        int operation = (data[0] & 0xFF) >> 6;
        int sequence = data[0] & 0x3F;
        log("received op " + operation + " seq " + sequence + " in state " + state);
        switch (operation) {
            case SYN:
                if (state == SYN_SENT) {
                    handler.removeCallbacks(timeoutRunnable);
                    unacknowledged.clear();
                    timeouts = 0;
                    state = ESTABLISHED;
                    nextSequence = 1;
                    sendWindow();
                }
                break;
            case DATA:
                if (state == ESTABLISHED) {
                    acknowledge(sequence);
                }
                break;
            case GAP:
                if (state == ESTABLISHED) {
                    // Everything up to the sequence arrived; what follows is sent again.
                    acknowledge(sequence);
                    resendUnacknowledged();
                }
                break;
            case RST:
                // In LISTEN this answers our own RST; otherwise the device dropped the session.
                if (state != LISTEN) {
                    handler.removeCallbacks(timeoutRunnable);
                    state = LISTEN;
                    unacknowledged.clear();
                    pending.clear();
                    timeouts = 0;
                    listener.onTransferReset();
                }
                break;
            default:
                break;
        }
    }

    private void acknowledge(int sequence) {
        int count = 0;
        // The oldest unacknowledged segment has the sequence nextSequence - size.
        int first = (nextSequence - unacknowledged.size() + SEQUENCE_SPACE) % SEQUENCE_SPACE;
        int acknowledged = (sequence - first + SEQUENCE_SPACE) % SEQUENCE_SPACE + 1;
        if (acknowledged > unacknowledged.size()) {
            return;
        }
        while (count < acknowledged) {
            unacknowledged.poll();
            count++;
        }
        timeouts = 0;
        handler.removeCallbacks(timeoutRunnable);
        listener.onPacketAcknowledged(count);
        sendWindow();
        if (unacknowledged.isEmpty() && pending.isEmpty()) {
            listener.onRwcpIdle();
        } else if (!unacknowledged.isEmpty()) {
            handler.postDelayed(timeoutRunnable, TIMEOUT);
        }
    }

    private void sendWindow() {
        while (!pending.isEmpty() && unacknowledged.size() < WINDOW) {
            byte[] payload = pending.poll();
            byte[] segment = new byte[payload.length + 1];
            segment[0] = header(DATA, nextSequence);
            System.arraycopy(payload, 0, segment, 1, payload.length);
            nextSequence = (nextSequence + 1) % SEQUENCE_SPACE;
            unacknowledged.add(segment);
            sendSegment(segment);
        }
    }

    private void resendUnacknowledged() {
        for (byte[] segment : unacknowledged) {
            sendSegment(segment);
        }
    }

    private void sendSegment(byte[] segment) {
        if (!listener.sendRwcpPacket(segment)) {
            log("segment not written: " + Arrays.toString(segment));
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, TIMEOUT);
    }

    private void onTimeout() {
        if (++timeouts > MAX_TIMEOUTS) {
            Log.w(TAG, "No answer from the device, transfer cancelled");
            reset();
            listener.onTransferCancelled();
            return;
        }
        if (state == SYN_SENT) {
            sendSegment(new byte[]{header(SYN, 0)});
        } else if (state == ESTABLISHED && !unacknowledged.isEmpty()) {
            resendUnacknowledged();
        }
    }

    private static byte header(int operation, int sequence) {
        return (byte) ((operation << 6) | (sequence & 0x3F));
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
