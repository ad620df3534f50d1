// Stand-in for the Bluetooth mesh bridge with a fan node and a fan+light node (test host, see class comment).
package meshhost;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

import app.mesh2.MeshSecurity;
import meshlib.BearerCallback;

/**
 * Stand-in for the Bluetooth mesh bridge and the two devices behind it, a fan ("0009") and a
 * fan with a light ("000B"); the real hardware can't be had here. It is registered as the
 * stack's bearer: it reads each frame the phone transmits the way the devices would (MAC under
 * the MASP or network key, AES keystream, 24-bit sequence) and answers discovery, MASP
 * association and MCP control datagrams and data streams. Its replies go back, one at a time
 * from its own thread, as scan records carrying the mesh service data (0xFEF1), as the bridge
 * client hands them to the stack.
 */
public class MeshBridgeStandIn implements BearerCallback {
    private static final int PHONE_ID = 0x8000;
    private static final int TTL = 50;

    /** One mesh device. */
    public static class Node {
        public final UUID uuid;
        public final String shortName;
        final byte[] mac;
        int deviceId = -1;
        /** As the phone stores it: the place's key reversed. */
        byte[] networkKey;
        boolean attention;
        final List<byte[]> datagrams = new ArrayList<>();
        byte[] lastStream;
        // Association state.
        KeyPair keyPair;
        byte[] wire = new byte[48];
        byte[] phoneWire = new byte[48];
        byte[] secret;
        byte[] nonce = new byte[8];
        byte[] phoneConfirmation;
        byte[] encryptedKey = new byte[16];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Fan and light state, reported in the sync packet 0x15.
        int speed = 2, temperature = 27, humidity = 55, power, fanMode;
        int lightPower, lightMode, brightness = 80, colourTemperature = 40;
        /** Personalisation, -3..3, reported at byte 5 of the sync packet. */
        int ottoFactor, breezeFactor;
        byte[] lockNonce = new byte[4];
        /** The configuration version held, and the one a lock announced for the frames to come. */
        int configVersion = 1, pendingConfigVersion = 1;
        /** Analytics records kept since the last fetch; the end of them is marked with index 255. */
        int analyticsRecords = 1;

        Node(String shortName, byte[] mac) {
            this.uuid = UUID.randomUUID();
            this.shortName = shortName;
            this.mac = mac;
        }

        /** The UUID as it goes on air: the 16 bytes least significant first. */
        byte[] uuidWire() {
            byte[] b = new byte[16];
            long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
            for (int i = 0; i < 8; i++) {
                b[i] = (byte) (lo >>> (8 * i));
                b[8 + i] = (byte) (hi >>> (8 * i));
            }
            return b;
        }

        public int uuidHash() {
            byte[] h = sha256(uuidWire());
            return ((h[28] & 0x7F) << 24) | ((h[29] & 0xFF) << 16) | ((h[30] & 0xFF) << 8) | (h[31] & 0xFF);
        }

        public int getDeviceId() {
            return deviceId;
        }

        /** The network key the device holds, in the order of the place's key. */
        public byte[] getNetworkKey() {
            return networkKey == null ? null : reversed(networkKey);
        }

        public boolean isAttentionOn() {
            return attention;
        }

        /** Data of every control datagram this device accepted, in order. */
        public synchronized List<byte[]> getDatagrams() {
            return new ArrayList<>(datagrams);
        }

        public byte[] getLastStream() {
            return lastStream;
        }

        /** Joins the device to a network without association, given the place's 16-byte key. */
        public void join(int deviceId, byte[] placeKey) {
            this.deviceId = deviceId;
            this.networkKey = reversed(placeKey);
        }
    }

    public final Node fan = new Node("FAN010009", new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
    public final Node light = new Node("LGT01000B", new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x77});
    private final Node[] nodes = {fan, light};
    private final BiConsumer<byte[], Integer> phone;
    private final ExecutorService air = Executors.newSingleThreadExecutor();
    private final byte[] maspKey;
    private int sequence = new SecureRandom().nextInt() & 0xFFFFFF;
    private int counter;
    private final List<Integer> sequences = new ArrayList<>();

    /**
     * @param phone Gets each reply as a scan record and an RSSI, e.g. MeshService.processMeshAdvert.
     */
    public MeshBridgeStandIn(BiConsumer<byte[], Integer> phone) {
        this.phone = phone;
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        byte[] digest = MeshSecurity.sha256("MASP" + "KEY");
        maspKey = reversed(Arrays.copyOfRange(digest, 16, 32));
    }

    /** Stops the bridge's thread. */
    public void shutdown() {
        air.shutdownNow();
    }

    @Override
    public void onDataReceived(byte[] data) {
        final byte[] frame = data.clone();
        air.execute(() -> receive(frame));
    }

    /** The stack listens continuously: the devices not yet associated are heard advertising. */
    @Override
    public void setFrequentCall(boolean frequentCall) {
        if (frequentCall) {
            air.execute(this::advertise);
        }
    }

    /** Sequence numbers of the MCP frames heard from the phone, in order. */
    public synchronized List<Integer> getPhoneSequences() {
        return new ArrayList<>(sequences);
    }

    /** Hands a raw frame to the phone, as the bridge would relay it. */
    public void deliver(byte[] frame) {
        byte[] record = new byte[frame.length + 4];
        record[0] = (byte) (frame.length + 3);
        record[1] = 0x16;
        record[2] = (byte) 0xF1;
        record[3] = (byte) 0xFE;
        System.arraycopy(frame, 0, record, 4, frame.length);
        phone.accept(record, -60);
    }

    /** A control datagram (0x73) from the node to the phone, framed as on air. */
    public synchronized byte[] datagramFrame(Node from, byte[] data) {
        return mcpFrame(from, PHONE_ID, 0x73, data);
    }

    private void advertise() {
        for (Node n : nodes) {
            if (n.deviceId >= 0) {
                continue;
            }
            byte[] uuid = new byte[18];
            uuid[0] = 1;
            System.arraycopy(n.uuidWire(), 0, uuid, 1, 16);
            uuid[17] = (byte) ++counter;
            deliver(maspFrame(uuid));
            pause();
            byte[] appearance = new byte[18];
            writeLe(appearance, 1, 4, n.uuidHash());
            appearance[5] = 0x40;
            System.arraycopy(n.shortName.getBytes(), 0, appearance, 8, 9);
            appearance[17] = (byte) ++counter;
            deliver(maspFrame(appearance));
            pause();
        }
    }

    private static void pause() {
        // Adverts are spaced on air; the phone handles one MASP packet at a time.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void receive(byte[] frame) {
        if (frame.length < 10) {
            return;
        }
        byte[] body = Arrays.copyOf(frame, frame.length - 9);
        byte[] mac = Arrays.copyOfRange(frame, frame.length - 9, frame.length - 1);
        if (Arrays.equals(mac, mac(maspKey, body))) {
            receiveMasp(body);
            return;
        }
        for (Node n : nodes) {
            if (n.networkKey != null && Arrays.equals(mac, mac(n.networkKey, body))) {
                byte[] plain = crypt(n.networkKey, body);
                synchronized (this) {
                    sequences.add(readLe(plain, 0, 3));
                }
                for (Node target : nodes) {
                    int dest = readLe(plain, 5, 2);
                    if (target.networkKey != null && (dest == 0 || dest == target.deviceId)) {
                        receiveMcp(target, plain);
                    }
                }
                return;
            }
        }
        // Neither key: not for this network.
    }

    private void receiveMasp(byte[] p) {
        int type = p[0];
        if (p.length < 5) {
            return;
        }
        int hash = readLe(p, 1, 4);
        Node n = null;
        for (Node candidate : nodes) {
            if (candidate.uuidHash() == hash) {
                n = candidate;
            }
        }
        if (n == null) {
            return;
        }
        try {
            switch (type) {
                case 2: // association request
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("ECDH", "SC");
                    generator.initialize(new ECGenParameterSpec("prime192v1"), new SecureRandom());
                    n.keyPair = generator.generateKeyPair();
                    byte[] encoded = n.keyPair.getPublic().getEncoded();
                    byte[] x = Arrays.copyOfRange(encoded, encoded.length - 48, encoded.length - 24);
                    byte[] y = Arrays.copyOfRange(encoded, encoded.length - 24, encoded.length);
                    System.arraycopy(reversed(y), 0, n.wire, 0, 24);
                    System.arraycopy(reversed(x), 0, n.wire, 24, 24);
                    reply(p, 3, 7, new byte[]{1});
                    break;
                case 4: // phone's public key fragment
                    int i = p[5];
                    System.arraycopy(p, 6, n.phoneWire, 8 * i, 8);
                    byte[] fragment = new byte[9];
                    fragment[0] = (byte) i;
                    System.arraycopy(n.wire, 8 * i, fragment, 1, 8);
                    if (i == 5) {
                        n.secret = sharedSecret(n.keyPair, n.phoneWire);
                    }
                    reply(p, 5, 15, fragment);
                    break;
                case 6: // phone's confirmation; the device commits to its own
                    n.phoneConfirmation = Arrays.copyOfRange(p, 5, 13);
                    new SecureRandom().nextBytes(n.nonce);
                    reply(p, 7, 14, confirmation(n.wire, n.nonce));
                    break;
                case 8: // phone's nonce: its confirmation must check before the device's is shown
                    if (Arrays.equals(n.phoneConfirmation, confirmation(n.phoneWire, Arrays.copyOfRange(p, 5, 13)))) {
                        reply(p, 9, 14, n.nonce);
                    }
                    break;
                case 10: // encrypted device id
                    byte[] id = xor(Arrays.copyOfRange(p, 5, 7), MeshSecurity.hmacSha256("DeviceID".getBytes(), n.secret, 2));
                    n.deviceId = readLe(id, 0, 2);
                    reply(p, 11, 6, new byte[0]);
                    break;
                case 12: // encrypted network key, two halves
                    int half = p[5];
                    System.arraycopy(p, 6, n.encryptedKey, 8 * half, 8);
                    if (half == 1) {
                        n.networkKey = xor(n.encryptedKey, MeshSecurity.hmacSha256("NetworkKey".getBytes(), n.secret, 16));
                    }
                    reply(p, 13, 7, new byte[]{(byte) half});
                    break;
                case 15: // attention
                    n.attention = p[5] != 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in mesh device failed", e);
        }
    }

    private byte[] confirmation(byte[] wire, byte[] key) throws Exception {
        byte[] message = new byte[8 + 2 + 48 + 8];
        message[0] = 1;
        message[8] = 1; // algorithm
        message[9] = 0; // no authorisation code
        System.arraycopy(wire, 0, message, 10, 48);
        return MeshSecurity.hmacSha256(message, key, 8);
    }

    private static byte[] sharedSecret(KeyPair own, byte[] peerWire) throws Exception {
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("prime192v1");
        byte[] y = reversed(Arrays.copyOfRange(peerWire, 0, 24));
        byte[] point = new byte[25];
        point[0] = (byte) (2 + (y[23] & 1));
        System.arraycopy(reversed(Arrays.copyOfRange(peerWire, 24, 48)), 0, point, 1, 24);
        PublicKey peer = KeyFactory.getInstance("ECDH", "SC")
                .generatePublic(new ECPublicKeySpec(spec.getCurve().decodePoint(point), spec));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "SC");
        agreement.init(own.getPrivate());
        agreement.doPhase(peer, true);
        return reversed(agreement.generateSecret());
    }

    /** A MASP reply: type, the echoed hash, the fields and a zero counter byte. */
    private void reply(byte[] request, int type, int length, byte[] fields) {
        byte[] p = new byte[length];
        p[0] = (byte) type;
        System.arraycopy(request, 1, p, 1, 4);
        System.arraycopy(fields, 0, p, 5, fields.length);
        deliver(maspFrame(p));
    }

    private void receiveMcp(Node n, byte[] p) {
        if (readLe(p, 3, 2) != PHONE_ID || p.length < 9) {
            return;
        }
        int opcode = p[7] & 0xFF;
        byte[] data = Arrays.copyOfRange(p, 8, p.length);
        if (opcode == 0x73) {
            synchronized (n) {
                n.datagrams.add(data);
            }
            byte[] answer = control(n, data);
            if (answer != null) {
                deliver(datagramFrame(n, answer));
            }
        } else if (opcode == 0x70 && data.length >= 2) {
            int length = readLe(data, 0, 2);
            if (length == 0) {
                n.stream.reset();
            } else if (length == n.stream.size()) {
                n.lastStream = n.stream.toByteArray();
            }
            deliver(streamAck(n, length == 0 ? 0 : n.stream.size()));
        } else if (opcode == 0x71 && data.length >= 2) {
            if (readLe(data, 0, 2) == n.stream.size()) {
                n.stream.write(data, 2, data.length - 2);
            }
            deliver(streamAck(n, n.stream.size()));
        }
    }

    private synchronized byte[] streamAck(Node n, int offset) {
        byte[] b = new byte[2];
        writeLe(b, 0, 2, offset);
        return mcpFrame(n, PHONE_ID, 0x72, b);
    }

    /** The device's answer to an app command (first byte), or null for none. */
    private static byte[] control(Node n, byte[] d) {
        int code = d[0] & 0xFF;
        switch (code) {
            case 0x89: // connect: firmware version 1.2.3 in bytes 5-6
                return new byte[]{(byte) 0x89, 0, 0, 0, 0, (byte) (1 << 2), (byte) ((2 << 6) | 3)};
            case 0x94: // MAC address
                return new byte[]{(byte) 0x94, n.mac[4], n.mac[5], n.mac[2], n.mac[3], n.mac[0], n.mac[1]};
            case 0x95: // ping: firmware, interface and configuration versions
                int intf = Integer.parseInt(n.shortName.substring(5), 16);
                return new byte[]{0x11, (byte) (1 << 2), (byte) ((2 << 6) | 3), (byte) (intf >> 8), (byte) intf,
                        (byte) n.configVersion};
            case 0x87: // removed from the network
                return new byte[]{(byte) 0x87};
            case 0x96: // lock: the nonce is echoed with an ACK
                if (d.length < 6) {
                    return null;
                }
                System.arraycopy(d, 2, n.lockNonce, 0, 4);
                n.pendingConfigVersion = d[1];
                return new byte[]{(byte) 0x96, 6, d[2], d[3], d[4], d[5], (byte) n.configVersion, 0};
            case 0x9F: // analytics: one record per request, the last one marked 255
                byte[] record = new byte[10];
                record[0] = (byte) 0x9F;
                bits(record, 8, 8, n.analyticsRecords > 0 ? n.analyticsRecords-- : 255);
                bits(record, 16, 32, 0x01020304);
                bits(record, 48, 1, n.power);
                bits(record, 50, 1, 1);
                bits(record, 51, 7, n.speed);
                bits(record, 58, 7, n.temperature);
                bits(record, 65, 7, n.humidity);
                return record;
            case 0x8B:
                n.speed = d.length > 2 ? d[2] : n.speed;
                break;
            case 0x8C:
            case 0xA8:
                n.power = d.length > 1 ? d[1] & 1 : n.power;
                break;
            case 0x8E:
                n.fanMode = d.length > 1 ? d[1] & 3 : n.fanMode;
                break;
            case 0xBC:
                n.lightPower = d.length > 1 ? d[1] & 1 : n.lightPower;
                break;
            case 0x3A:
                if (d.length > 2) {
                    n.brightness = d[1];
                    n.colourTemperature = d[2];
                }
                break;
            case 0xBD:
                n.lightMode = d.length > 1 ? d[1] & 7 : n.lightMode;
                break;
            case 0xAA: // personalisation: mode 1 otto, 2 breeze, then the factor (sign bit, magnitude)
                int factor = d.length > 2 ? ((d[2] & 0x80) != 0 ? -(d[2] & 0x07) : d[2] & 0x07) : 0;
                if (d.length > 2 && d[1] == 1) {
                    n.ottoFactor = factor;
                } else if (d.length > 2 && d[1] == 2) {
                    n.breezeFactor = factor;
                }
                break;
            default:
                if (d.length == 10 && (code & 0x80) != 0) {
                    // Configuration frame: acknowledged with the lock nonce and the frame id.
                    byte[] l = n.lockNonce;
                    n.configVersion = n.pendingConfigVersion;
                    return new byte[]{(byte) 0x9B, 6, l[0], l[1], l[2], l[3], d[1]};
                }
                return null;
        }
        byte[] sync = new byte[9];
        sync[0] = 0x15;
        bits(sync, 8, 7, n.speed);
        bits(sync, 15, 7, n.temperature);
        bits(sync, 22, 7, n.humidity);
        bits(sync, 29, 1, n.power);
        bits(sync, 30, 2, n.fanMode);
        bits(sync, 36, 1, n.lightPower);
        bits(sync, 37, 3, n.lightMode);
        sync[5] |= (byte) ((n.ottoFactor < 0 ? 0x80 : 0) | (Math.abs(n.ottoFactor) << 4)
                | (n.breezeFactor < 0 ? 0x08 : 0) | Math.abs(n.breezeFactor));
        bits(sync, 48, 7, n.brightness);
        bits(sync, 55, 7, n.colourTemperature);
        return sync;
    }

    private static void bits(byte[] b, int offset, int width, int value) {
        for (int i = 0; i < width; i++) {
            int bit = offset + i;
            if (((value >> (width - 1 - i)) & 1) != 0) {
                b[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
    }

    private byte[] maspFrame(byte[] body) {
        return frame(body, mac(maspKey, body));
    }

    private byte[] mcpFrame(Node from, int dest, int opcode, byte[] data) {
        byte[] p = new byte[8 + data.length];
        sequence = (sequence + 1) & 0xFFFFFF;
        writeLe(p, 0, 3, sequence);
        writeLe(p, 3, 2, from.deviceId);
        writeLe(p, 5, 2, dest);
        p[7] = (byte) opcode;
        System.arraycopy(data, 0, p, 8, data.length);
        byte[] body = crypt(from.networkKey, p);
        return frame(body, mac(from.networkKey, body));
    }

    private static byte[] frame(byte[] body, byte[] mac) {
        byte[] f = Arrays.copyOf(body, body.length + 9);
        System.arraycopy(mac, 0, f, body.length, 8);
        f[f.length - 1] = (byte) TTL;
        return f;
    }

    /** MAC: HMAC-SHA256 over an 8-byte zero IV and the body, last 8 bytes reversed. */
    private static byte[] mac(byte[] key, byte[] body) {
        try {
            byte[] data = new byte[8 + body.length];
            System.arraycopy(body, 0, data, 8, body.length);
            return MeshSecurity.hmacSha256(data, key, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes 5.. XORed with AES(key, sequence ‖ 0 ‖ source ‖ zero IV ‖ 0 0). */
    private static byte[] crypt(byte[] key, byte[] p) {
        try {
            byte[] block = new byte[16];
            System.arraycopy(p, 0, block, 0, 3);
            System.arraycopy(p, 3, block, 4, 2);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] stream = aes.doFinal(block);
            byte[] out = p.clone();
            for (int i = 5; i < out.length; i++) {
                out[i] ^= stream[i - 5];
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    static byte[] reversed(byte[] b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = b[b.length - 1 - i];
        }
        return out;
    }

    private static int readLe(byte[] b, int offset, int length) {
        int v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }

    private static void writeLe(byte[] b, int offset, int length, int value) {
        for (int i = 0; i < length; i++) {
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
