/*
 * Builds and classifies MASP packets for one shared worker. A static table, keyed by the packet's
 * first byte, gives each type's expected payload length and whether its device field is four or
 * two bytes; the filter, device-id and type reads all consult it. getInstance creates the instance
 * lazily and shutdown clears it, so the next call starts with a new counter and an empty
 * association map. setup and association requests write a type byte, an id, flags and a one-byte
 * rolling counter, then go to the inherited forward or request path.
 */
package app.mesh2;

import android.os.Bundle;

import com.calterex.internal.mesh_le.MeshLeRuntimeException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.mesh2.MeshPacket.PacketType;

final class MaspNode extends PacketWorker {
    /**
     * Keyed by the type byte at payload offset 0. isFilterable compares length with the payload
     * length, and readDeviceHash uses fixed to pick a 4- or 2-byte device field, so its default
     * branch expects the type byte to be present here.
     */
    private static final HashMap<Byte, FieldSpec> fieldSpecs = new HashMap();
    private static MaspNode instance;
    private static final SecureRandom random;
    private static final byte[] xorKey;
    static final byte[] keyPrefix = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1};
    static byte[] nonce = new byte[8];
    /**
     * Maps device id to authorisation code, but only for associations started with isSuspension
     * set; putIfAbsent in associate refuses a second one for the same id until removeAssociation
     * drops it.
     */
    private ConcurrentHashMap<Integer, Long> associations = new ConcurrentHashMap<>();
    /**
     * Seeded with a random value in 0..255 by the constructor; nextCounter derives each packet's
     * counter byte from it.
     */
    private AtomicInteger counter = new AtomicInteger(0);
    private int currentIndex = -1;
    private byte[] fixedRandom = null;

    /**
     * length is the whole expected payload length in bytes; fixed set means the device field at
     * offset 1 is 4 bytes, otherwise 2.
     */
    private static class FieldSpec {
        public int length;
        public boolean fixed;

        FieldSpec(int length, boolean fixed) {
            this.length = length;
            this.fixed = fixed;
        }
    }

    static {
        // Each entry is type byte, payload length, 4-byte-id flag. For example type 15 is 9 bytes
        // with a 4-byte id, and type 2 is 15 bytes with a 4-byte id, matching the packets
        // sendSetup and associate build.
        fieldSpecs.put((byte) 0, new FieldSpec(18, true));
        fieldSpecs.put((byte) 1, new FieldSpec(18, false));
        fieldSpecs.put((byte) 2, new FieldSpec(15, true));
        fieldSpecs.put((byte) 3, new FieldSpec(7, true));
        fieldSpecs.put((byte) 4, new FieldSpec(15, true));
        fieldSpecs.put((byte) 5, new FieldSpec(15, true));
        fieldSpecs.put((byte) 6, new FieldSpec(14, true));
        fieldSpecs.put((byte) 7, new FieldSpec(14, true));
        fieldSpecs.put((byte) 8, new FieldSpec(14, true));
        fieldSpecs.put((byte) 9, new FieldSpec(14, true));
        fieldSpecs.put((byte) 10, new FieldSpec(8, true));
        fieldSpecs.put((byte) 11, new FieldSpec(6, true));
        fieldSpecs.put((byte) 12, new FieldSpec(15, true));
        fieldSpecs.put((byte) 13, new FieldSpec(7, true));
        fieldSpecs.put((byte) 14, new FieldSpec(18, false));
        fieldSpecs.put((byte) 15, new FieldSpec(9, true));
        fieldSpecs.put((byte) 16, new FieldSpec(18, false));
        fieldSpecs.put((byte) 17, new FieldSpec(16, false));
        fieldSpecs.put((byte) 18, new FieldSpec(14, false));
        fieldSpecs.put((byte) 19, new FieldSpec(15, false));
        fieldSpecs.put((byte) 20, new FieldSpec(8, false));
        fieldSpecs.put((byte) 25, new FieldSpec(10, false));
        fieldSpecs.put((byte) 22, new FieldSpec(9, false));
        fieldSpecs.put((byte) 21, new FieldSpec(12, false));
        fieldSpecs.put((byte) 23, new FieldSpec(12, false));
        fieldSpecs.put((byte) 24, new FieldSpec(16, false));
        xorKey = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
        random = new SecureRandom();
    }

    private MaspNode() {
        super(false);
        setName("MASP-" + getId());
        this.counter.set(new SecureRandom().nextInt() & 255);
        this.pendingQueue = Collections.synchronizedList(new ArrayList(10));
        this.activeConnections = Collections.synchronizedMap(new HashMap(10));
        this.idleConnections = Collections.synchronizedList(new ArrayList());
        this.activeThreadCount = new AtomicInteger(0);
    }

    @Override
    StateMachine createConnection(long duration) {
        return new MaspStateMachine(duration, getHandler());
    }

    /**
     * The static synchronized method and the inner block both lock MaspNode.class, so concurrent
     * first calls still create one instance.
     */
    static synchronized MaspNode getInstance() {
        MaspNode maspNode;
        synchronized (MaspNode.class) {
            if (instance == null) {
                instance = new MaspNode();
            }
            maspNode = instance;
        }
        return maspNode;
    }

    @Override
    long resolveMessage(int i, MeshPacket meshMessage, boolean z) {
        return (long) i;
    }

    @Override
    long resolveFromArray(int i, MeshPacket[] messages, boolean z) {
        return (long) i;
    }

    @Override
    void shutdown() {
        // Clearing instance after the inherited shutdown makes the next getInstance build a new
        // worker instead of returning the stopped one.
        super.shutdown();
        instance = null;
    }

    @Override
    int getDeviceId(MeshPacket meshMessage) {
        return readDeviceHash(meshMessage);
    }

    /**
     * Shares readDeviceHash with getDeviceId, so for MASP packets the type value and the device id
     * are the same number.
     */
    @Override
    int readType(MeshPacket meshPacket) {
        return readDeviceHash(meshPacket);
    }

    // Reads the device identifier that follows the message type byte.
    private int readDeviceHash(MeshPacket meshPacket) {
        // Types 0 and 14 yield 0. Type 1 digests the 16 bytes from offset 1 into a long and
        // truncates it to int. Every other type reads 4 or 2 bytes from offset 1, as the table's
        // fixed flag says.
        int intValue = meshPacket.readByte(0);
        switch (intValue) {
            case 0:
                return 0;
            case 1:
                return (int) MeshSecurity.digestToLong(meshPacket.readBytes(1, 16, false), true, true);
            case 14:
                return 0;
            default:
                FieldSpec fieldSpec = (FieldSpec) fieldSpecs.get(Byte.valueOf((byte) intValue));
                if (fieldSpec.fixed) {
                    return meshPacket.readInt(1, 4, false);
                }
                return meshPacket.readInt(1, 2, false);
        }
    }

    @Override
    boolean isFilterable(MeshPacket meshPacket) {
        // Returns true when the payload is empty, its first byte is not in the table, or its
        // length differs from the table. The empty check comes first so readByte(0) never runs on
        // an empty payload. Example: a 9-byte payload starting with 15 returns false; a 10-byte
        // one returns true.
        return meshPacket.getPayloadLength() <= 0 || !fieldSpecs.containsKey(Byte.valueOf(meshPacket.readByte(0))) || ((FieldSpec) fieldSpecs.get(Byte.valueOf(meshPacket.readByte(0)))).length != meshPacket.getPayloadLength();
    }

    void sendSetup(int i, boolean z, int i2) {
        // Layout: type 15 at 0, id at 1..4, flag at 5, 2-byte value at 6..7, counter at 8.
        MeshPacket meshMessage = new MeshPacket(PacketType.MASP, 9);
        meshMessage.writeByte((byte) 15, 0);
        meshMessage.writeInt(i, 1, 4, true);
        meshMessage.writeByte(z ? (byte) 1 : (byte) 0, 5);
        meshMessage.writeInt(i2, 6, 2, true);
        meshMessage.writeByte((byte) ((int) nextCounter()), 8);
        forwardPacket(meshMessage);
    }

    int associate(int deviceId, long authCode, boolean isSuspension, int srcId) {
        // Layout: type 2 at 0, device id at 1..4, suspension flag at 5, keyPrefix over 6..13,
        // counter at 14. The Bundle carries the source id and the four id bytes as written into
        // the packet.
        MeshPacket meshMessage = new MeshPacket(PacketType.MASP, 15);
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", srcId);
        meshMessage.writeByte((byte) 2, 0);
        meshMessage.writeInt(deviceId, 1, 4, true);
        data.putByteArray("UUIDHASH31", meshMessage.readBytes(1, 4, false));
        if (isSuspension) {
            // The duplicate check runs before anything is sent, so a refused suspension leaves no
            // packet queued.
            if (this.associations.putIfAbsent(Integer.valueOf(deviceId), Long.valueOf(authCode)) != null) {
                throw new MeshLeRuntimeException("Association already in progress with a device with the same authorisation code");
            }
            meshMessage.writeByte((byte) 1, 5);
        } else {
            meshMessage.writeByte((byte) 0, 5);
        }
        meshMessage.encodeBytes(keyPrefix, 0, 6, 8, true);
        meshMessage.writeByte((byte) ((int) nextCounter()), 14);
        return sendRequest(meshMessage, 3, data, 102);
    }

    /**
     * With fixedRandom set, every call copies the same leading bytes, and fixedRandom must be at
     * least bytes.length long or arraycopy throws.
     */
    void fillRandom(byte[] bytes) {
        if (this.fixedRandom != null) {
            System.arraycopy(this.fixedRandom, 0, bytes, 0, bytes.length);
        } else {
            random.nextBytes(bytes);
        }
    }

    /**
     * Leaves the argument unchanged and returns a same-length transformed copy; xorInPlace alters
     * the caller's array instead.
     */
    byte[] xorCopy(byte[] bytes) {
        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, copy.length);
        xorBytes(copy);
        return copy;
    }

    void xorInPlace(byte[] bytes) {
        xorBytes(bytes);
    }

    // XORs each byte with the key; the last key byte is reused past the key's end.
    private void xorBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ xorKey[Math.min(i, xorKey.length - 1)]);
        }
    }

    Long getAssociation(int key) {
        return this.associations.get(Integer.valueOf(key));
    }

    boolean isAssociated(int key) {
        return this.associations.containsKey(Integer.valueOf(key));
    }

    /**
     * The mask is applied after the increment, so the result stays in 0..255 even after the
     * AtomicInteger overflows; a stored 255 becomes 256 and returns 0.
     */
    long nextCounter() {
        return ((long) this.counter.incrementAndGet()) & 255;
    }

    void removeAssociation(int key) {
        this.associations.remove(Integer.valueOf(key));
    }
}
