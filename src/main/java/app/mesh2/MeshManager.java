package app.mesh2;

import android.util.Log;

import com.calterex.internal.mesh_le.MeshLeException;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.mesh2.MeshPacket.PacketType;
import meshlib.BearerCallback;

/**
 * The mesh transport layer (MTL) under the MCP and MASP nodes.
 * A frame on a bearer is {@code body ‖ MAC (8 bytes) ‖ TTL (1 byte)}.
 * Outbound MCP bodies get the next 24-bit sequence number in bytes 0..2 and are encrypted with
 * the network key; MASP bodies go out in clear. The MAC is computed over the body as sent, under
 * "NETKEY" for MCP and "MASPKEY" for MASP, so an inbound frame is told apart by the key its MAC
 * matches. Frames whose MAC matches neither key, and frames seen before (this node's own
 * included), are dropped.
 */
final class MeshManager {
    private static final String TAG = "Mesh:MeshManager";
    static final int MAC_LENGTH = 8;
    static final int DEFAULT_TTL = 50;
    /** The MASP key is the well-known key every device derives from these strings. */
    static final String MASP_KEY_PART_B = "MASP";
    static final String MASP_KEY_PART_A = "KEY";
    private static final int PACKET_TIMEOUT_MS = 1000;
    private static final int RETRY_COUNT = 4;
    private static final int SEEN_LIMIT = 64;

    private static MeshManager instance;

    private final CopyOnWriteArrayList<BearerCallback> bearers = new CopyOnWriteArrayList<>();
    private final LinkedHashSet<Long> seenMacs = new LinkedHashSet<>();
    private final AtomicInteger busyCount = new AtomicInteger(0);
    private boolean enabled;
    private boolean frequent;

    private MeshManager() {
    }

    static synchronized MeshManager getInstance() {
        if (instance == null) {
            instance = new MeshManager();
        }
        return instance;
    }

    /**
     * Sets up the key agreement used in association and the MASP key.
     */
    void initialize() {
        MeshSecurity.initKeyAgreement();
        MeshSecurity.putDerivedKey("MASPKEY", MASP_KEY_PART_B, MASP_KEY_PART_A);
    }

    void stop() {
        bearers.clear();
        synchronized (seenMacs) {
            seenMacs.clear();
        }
        busyCount.set(0);
        enabled = false;
        frequent = false;
    }

    void addBearer(BearerCallback bearer) {
        if (bearers.addIfAbsent(bearer)) {
            bearer.setFrequentCall(frequent);
        }
    }

    /** Discovery on or off: while on, the bearers are asked to listen continuously. */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateFrequentCall();
    }

    /** Called by each state machine that starts or ends waiting for replies. */
    void setBusy(boolean busy) {
        if (busy) {
            busyCount.incrementAndGet();
        } else if (busyCount.decrementAndGet() < 0) {
            busyCount.set(0);
        }
        updateFrequentCall();
    }

    private synchronized void updateFrequentCall() {
        boolean now = enabled || busyCount.get() > 0;
        if (now != frequent) {
            frequent = now;
            for (BearerCallback bearer : bearers) {
                bearer.setFrequentCall(now);
            }
        }
    }

    int getRetryCount() {
        return RETRY_COUNT;
    }

    /** The delay a new packet waits for its reply before a retry (the packet's timestamp), in ms. */
    long getCurrentTime() {
        return getPacketTimeout();
    }

    long getPacketTimeout() {
        return PACKET_TIMEOUT_MS;
    }

    void sendPacket(MeshPacket packet) {
        byte[] frame;
        try {
            frame = buildFrame(packet);
        } catch (MeshLeException | RuntimeException e) {
            // No network key yet, or a malformed header.
            Log.e(TAG, "Packet not sent: " + e.getMessage());
            return;
        }
        if (packet.getType() != PacketType.MTL) {
            // Own frames relayed back by the bridge are not taken in again.
            markSeen(Arrays.copyOfRange(frame, frame.length - MAC_LENGTH - 1, frame.length - 1));
        }
        for (BearerCallback bearer : bearers) {
            bearer.onDataReceived(frame);
        }
    }

    private byte[] buildFrame(MeshPacket packet) throws MeshLeException {
        byte[] body = packet.copyPayload();
        String key;
        if (packet.getType() == PacketType.MCP) {
            ByteUtils.writeLong(McpNode.getInstance().nextSequence(), body, 0, 3, true);
            body = McpNode.getInstance().encrypt(body);
            key = "NETKEY";
        } else if (packet.getType() == PacketType.MASP) {
            body = MaspNode.getInstance().xorCopy(body);
            key = "MASPKEY";
        } else {
            // MTL packets are complete frames already.
            return body;
        }
        byte[] frame = Arrays.copyOf(body, body.length + MAC_LENGTH + 1);
        System.arraycopy(MeshSecurity.computeKeyedMac(key, body), 0, frame, body.length, MAC_LENGTH);
        frame[frame.length - 1] = (byte) DEFAULT_TTL;
        return frame;
    }

    void receivePacket(MeshPacket packet) {
        byte[] frame = packet.copyPayload();
        if (frame.length <= MAC_LENGTH + 1) {
            return;
        }
        int bodyLength = frame.length - MAC_LENGTH - 1;
        byte[] body = Arrays.copyOf(frame, bodyLength);
        byte[] mac = Arrays.copyOfRange(frame, bodyLength, bodyLength + MAC_LENGTH);
        byte ttl = frame[frame.length - 1];
        try {
            if (macMatches("NETKEY", body, mac)) {
                if (!markSeen(mac)) {
                    return;
                }
                McpNode.getInstance().decrypt(body);
                McpNode.getInstance().postReceived(new MeshPacket(PacketType.MCP, body, packet.getIndex(), ttl, packet.getPacketId()));
            } else if (macMatches("MASPKEY", body, mac)) {
                if (!markSeen(mac)) {
                    return;
                }
                MaspNode.getInstance().xorInPlace(body);
                MaspNode.getInstance().postReceived(new MeshPacket(PacketType.MASP, body, packet.getIndex(), ttl, packet.getPacketId()));
            }
        } catch (MeshLeException e) {
            Log.e(TAG, "Packet dropped: " + e.getMessage());
        }
    }

    private static boolean macMatches(String key, byte[] body, byte[] mac) {
        try {
            return MessageDigest.isEqual(MeshSecurity.computeKeyedMac(key, body), mac);
        } catch (IndexOutOfBoundsException e) {
            // The key is not known yet.
            return false;
        }
    }

    /**
     * Remembers a frame by its MAC.
     * @return False if the frame was seen before.
     */
    private boolean markSeen(byte[] mac) {
        long key = ByteUtils.readLong(mac, 0, MAC_LENGTH, false);
        synchronized (seenMacs) {
            if (!seenMacs.add(key)) {
                return false;
            }
            if (seenMacs.size() > SEEN_LIMIT) {
                Iterator<Long> oldest = seenMacs.iterator();
                oldest.next();
                oldest.remove();
            }
        }
        return true;
    }
}
