/*
 * Registers the MCP opcode layouts with McpMessageProcessor in a static block and supplies the
 * per-packet hooks that the inherited PacketWorker calls. These hooks read the device and type
 * fields from fixed header offsets, filter packets by expected length, and build a long key from
 * an address and an opcode-dependent value in resolveMessage and resolveFromArray. Outgoing
 * packets come from buildPacket, which zeroes bytes 0..2, puts the source id at 3..4, the
 * destination id at 5..6 and the opcode at 7; the reads use those same offsets. getInstance
 * creates one shared instance lazily and shutdown clears it. Payload encryption and decryption
 * fetch the key MeshSecurity holds under "NETKEY" on each call.
 */
package app.mesh2;

import android.util.SparseArray;

import com.calterex.csrmesh2.SensorData;
import com.calterex.internal.mesh_le.MeshLeException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.mesh2.McpMessageProcessor.FieldType;
import app.mesh2.MeshPacket.PacketType;

final class McpNode extends PacketWorker {
    private static McpNode instance;
    private SparseArray<Long> associations = new SparseArray();

    /**
     * Opcode keys that isFilterable keeps even though ModelMap.expectedLengths has no entry for
     * them. Entries are compared as Integers in the same 0..65535 form isFilterable computes.
     */
    ArrayList<Integer> ignoredModels = new ArrayList();

    /**
     * getNetworkKey returns a copy of this buffer, so changing the returned array leaves this one
     * unchanged.
     */
    byte[] networkKey = new byte[8];
    private MessageListener listener;
    private ResponseParser parser;
    private AtomicInteger counter = new AtomicInteger(0);
    private short lastPacketId = Short.MIN_VALUE;
    /**
     * Starts at a random 24-bit value; nextSequence masks each increment to 24 bits, so it wraps
     * from 16777215 back to 0.
     */
    private AtomicInteger sequence = new AtomicInteger(0);

    private McpNode() {
        super(true);
        setName("MCP-" + getId());
        sequence.set(new SecureRandom().nextInt() & 16777215);
        pendingQueue = Collections.synchronizedList(new ArrayList(10));
        activeConnections = Collections.synchronizedMap(new HashMap(10));
        idleConnections = Collections.synchronizedList(new ArrayList());
        activeThreadCount = new AtomicInteger(0);
    }

    /**
     * The static synchronized method and the inner block both lock McpNode.class, so concurrent
     * first calls create a single instance.
     */
    public static synchronized McpNode getInstance() {
        McpNode mCPNode;
        synchronized (McpNode.class) {
            if (instance == null) {
                instance = new McpNode();
            }
            mCPNode = instance;
        }
        return mCPNode;
    }

    @Override
    StateMachine createConnection(long duration) {
        return new McpStateMachine(duration, getHandler());
    }

    @Override
    int getDeviceId(MeshPacket meshPacket) {
        // Reads the two bytes at offset 5, where buildPacket writes toId.
        return meshPacket.readInt(5, 2, true);
    }

    @Override
    int readType(MeshPacket meshPacket) {
        // Reads the two bytes at offset 3, where buildPacket writes fromId.
        return meshPacket.readInt(3, 2, true);
    }

    static {
        // Each registration gives an opcode (one byte, or a first byte plus a second byte), an int
        // code, and fields as type, payload offset, byte length and Bundle key. Most one-byte
        // opcodes start their fields at offset 8 and two-byte ones at 9, right after the opcode
        // bytes. The same first byte can carry several second bytes, as with -118 and sub-opcodes
        // 8, 13 and 14.
        McpMessageProcessor.registerOpcode8((byte) 10, 202).addField(FieldType.LONG, 8, 8, "UUIDHASH64");
        McpMessageProcessor.registerOpcode8((byte) 20, 255).addField(FieldType.INT, 10, 1, "TxDeviceRepeatCount").addField(FieldType.INT, 9, 1, "TxRelayRepeatCount").addField(FieldType.INT, 8, 1, "TxQueueSize");
        McpMessageProcessor.registerOpcode8((byte) 14, 203).addField(FieldType.INT, 8, 1, "Model").addField(FieldType.INT, 9, 1, "NumGroups");
        McpMessageProcessor.registerOpcode8((byte) 17, 204).addField(FieldType.INT, 8, 1, "Model").addField(FieldType.INT, 9, 1, "GroupIndex").addField(FieldType.INT, 10, 1, "Instance").addField(FieldType.INT, 11, 2, "GroupID");
        McpMessageProcessor.registerOpcode8((byte) 121, 206).addField(FieldType.INT, 8, 2, "Major").addField(FieldType.INT, 10, 2, "Minor").addField(FieldType.INT, 12, 4, "Reserved");
        McpMessageProcessor.registerOpcode16((byte) -119, (byte) 5, 208).addField(FieldType.INT, 9, 1, "Power");
        McpMessageProcessor.registerOpcode16((byte) -118, (byte) 8, 207).addField(FieldType.INT, 9, 1, "Power").addField(FieldType.INT, 10, 1, "Level").addField(FieldType.INT, 11, 1, "Red").addField(FieldType.INT, 12, 1, "Green").addField(FieldType.INT, 13, 1, "Blue").addField(FieldType.INT, 14, 2, "ColorTemperature").addField(FieldType.INT, 16, 1, "Supports");
        McpMessageProcessor.registerOpcode16((byte) -118, (byte) 13, 231).addField(FieldType.INT, 9, 1, "White");
        McpMessageProcessor.registerOpcode16((byte) -118, (byte) 14, 230).addField(FieldType.INT, 9, 1, "White");
        McpMessageProcessor.registerOpcode16((byte) -126, (byte) 1, 210).addField(FieldType.BYTE_ARRAY, 9, 4, "ArbitaryData").addField(FieldType.INT, 13, 1, "TTLAtRx").addField(FieldType.INT, 14, 1, "RSSIAtRx");
        McpMessageProcessor.registerOpcode16((byte) -124, (byte) 1, 211).addField(FieldType.BOOLEAN, 9, 1, "AttractAttention");
        McpMessageProcessor.registerOpcode8((byte) 83, 237).addField(FieldType.INT, 8, 4, "ActionIds");
        McpMessageProcessor.registerOpcode8((byte) 85, 236).addField(FieldType.INT, 8, 4, "ActionIds");
        McpMessageProcessor.registerOpcode16((byte) -127, (byte) 2, 205).addField(FieldType.INT, 9, 2, "BearerRelayActive").addField(FieldType.INT, 11, 2, "BearerEnabled").addField(FieldType.INT, 13, 2, "BearerPromiscuous");
        McpMessageProcessor.registerOpcode16((byte) -125, (byte) 1, 222).addField(FieldType.INT, 9, 1, "BatteryLevel").addField(FieldType.INT, 10, 1, "BatteryState");
        McpMessageProcessor.registerOpcode8((byte) 119, 232).addField(FieldType.INT, 8, 2, "TimeInterval");
        McpMessageProcessor.registerOpcode8((byte) 4, (int) 'þ').addField(FieldType.BYTE_ARRAY, 8, 8, "ResetSignature");
        McpMessageProcessor.registerOpcode16((byte) -17, (byte) 3, 233).addField(FieldType.INT, 9, 1, "PART").addField(FieldType.INT, 10, 2, "NEIGHBOUR1_ID").addField(FieldType.INT, 12, 1, "NEIGHBOUR1_RATE").addField(FieldType.INT, 13, 1, "NEIGHBOUR1_RSSI").addField(FieldType.INT, 14, 2, "NEIGHBOUR2_ID").addField(FieldType.INT, 16, 1, "NEIGHBOUR2_RATE").addField(FieldType.INT, 17, 1, "NEIGHBOUR2_RSSI");
        McpMessageProcessor.registerOpcode8((byte) 36, 219).addField(FieldType.INT, 8, 2, "Type").addField(FieldType.INT, 10, 1, "RepeatInterval");
        McpMessageProcessor.registerOpcode8((byte) 8, 227).addField(FieldType.INT, 8, 2, "TxInterval").addField(FieldType.INT, 10, 2, "TxDuration").addField(FieldType.INT, 12, 1, "RxDutyCycle").addField(FieldType.INT, 13, 1, "TxPower").addField(FieldType.INT, 14, 1, "TTL");
        McpMessageProcessor.registerOpcode8((byte) 99, 239).addField(FieldType.BYTE, 8, 1, "BeaconType").addField(FieldType.BYTE, 9, 1, "BeaconInterval").addField(FieldType.INT, 10, 2, "BeaconMeshInterval").addField(FieldType.BYTE, 12, 1, "BeaconMeshTime").addField(FieldType.BYTE, 13, 1, "BeaconTxPower").addField(FieldType.BYTE, 14, 1, "BeaconBatteryLevel").addField(FieldType.INT, 15, 2, "BeaconPayloadId");
        McpMessageProcessor.registerOpcode8((byte) 101, 242).addField(FieldType.INT, 8, 2, "BeaconType").addField(FieldType.BYTE, 10, 1, "BeaconBatteryLevel").addField(FieldType.INT, 11, 2, "BeaconTypeTime");
        McpMessageProcessor.registerOpcode8((byte) 107, 245).addField(FieldType.UNKNOWN, 0, 0, "");
        McpMessageProcessor.registerOpcode8((byte) 109, 246).addField(FieldType.INT, 8, 2, "ProxyManagedNodes").addField(FieldType.BYTE, 10, 1, "ProxyManagedGroups").addField(FieldType.INT, 11, 2, "ProxyTxMessages").addField(FieldType.INT, 13, 2, "ProxyRxMessages").addField(FieldType.INT, 15, 2, "ProxyQueueSize");
        McpMessageProcessor.registerOpcode8((byte) 123, 229);
        McpMessageProcessor.registerOpcode16((byte) -17, (byte) 4, 238).addField(FieldType.INT, 9, 1, "NumeratorHighTrafficNeighRatio").addField(FieldType.INT, 10, 1, "NumeratorNormalTrafficNeighRatio").addField(FieldType.INT, 11, 1, "DenominatorTrafficNeighRatio").addField(FieldType.INT, 12, 1, "NormalGoalValue").addField(FieldType.INT, 13, 1, "HighGoalValue").addField(FieldType.INT, 14, 1, "DutyCycleCurrentlyAssociated");
        McpMessageProcessor.registerOpcode8((byte) 66, 248).addField(FieldType.INT, 8, 2, "AssetInterval").addField(FieldType.INT, 10, 2, "SideEffects").addField(FieldType.INT, 12, 2, "ToDestinationId").addField(FieldType.BYTE, 14, 1, "TxPower").addField(FieldType.BYTE, 15, 1, "NumnerOfAnnouncements").addField(FieldType.BYTE, 16, 1, "AnnounceInterval");
        McpMessageProcessor.registerOpcode8((byte) 67, 249).addField(FieldType.BYTE, 8, 1, "TxPower").addField(FieldType.INT, 9, 2, "AnnounceFrequency").addField(FieldType.INT, 11, 2, "SideEffects");
        McpMessageProcessor.registerOpcode8((byte) 70, 251).addField(FieldType.INT, 8, 2, "AssetDeviceId").addField(FieldType.BYTE, 10, 1, "TrackerRssi").addField(FieldType.BYTE, 11, 1, "TrackerZone").addField(FieldType.INT, 12, 2, "TrackerAge").addField(FieldType.INT, 14, 2, "TrackerSideEffects");
        McpMessageProcessor.registerOpcode8((byte) 69, 250).addField(FieldType.INT, 8, 2, "DeviceIdSrc").addField(FieldType.BYTE, 10, 1, "TrackerRssi").addField(FieldType.BYTE, 11, 1, "TrackerZone").addField(FieldType.INT, 12, 2, "TrackerAge").addField(FieldType.INT, 14, 2, "TrackerSideEffects");
        McpMessageProcessor.registerOpcode8((byte) 2, 261).addField(FieldType.INT, 8, 2, "Interval").addField(FieldType.INT, 10, 2, "ActiveAfterTime");
        McpMessageProcessor.registerOpcode8((byte) -17, 260).addField(FieldType.INT, 9, 2, "flag").addField(FieldType.BYTE, 11, 1, "flag").addField(FieldType.BYTE, 12, 1, "rssi").addField(FieldType.BYTE, 13, 1, "rssiBin");
    }

    // Source id in the low byte, destination id shifted into the high byte, kept as a short.
    private long readPairLE(int source, MeshPacket message) {
        // Example: 0x0012 at offset 3 and 0x0034 at offset 5 give 0x3412. The shifted value is cut
        // to 16 bits and the short is sign-extended into the long, so 0x0080 at offset 5 gives a
        // negative key.
        return (short) (message.readInt(3, 2, true) & 65535) | (short) ((short) (message.readInt(5, 2, true) & 65535) << 8);
    }

    // Source id shifted into the high byte, destination id in the low byte, kept as a short.
    private long readPairBE(int source, MeshPacket message) {
        // Example: 0x0012 at offset 3 and 0x0034 at offset 5 give 0x1234. Bits of the offset-3
        // value above bit 7 are lost by the shift and short cast.
        return (short) ((short) (message.readInt(3, 2, true) & 65535) << 8) | (short) (message.readInt(5, 2, true) & 65535);
    }

    // The fixed keys 0x050A, 0x6866 and 0x6E6F join the opcodes of a request and its response.
    @Override
    long resolveMessage(int source, MeshPacket message, boolean full) {
        // The opcode at byte 7 selects which address (offset 3, offset 5 or the caller's source)
        // ByteUtils.toLong pairs with which second value (the last payload byte, a fixed key or
        // bytes 11..12). Opcodes without a case use the caller's source and the last payload byte.
        byte opcode = message.readByte(7);
        switch (opcode) {
            // For first byte -126, sub-opcode 0 uses readPairBE and sub-opcode 1 uses readPairLE.
            // Any other sub-opcode returns 0, so all such packets share that key.
            case -126: {
                byte subOpcode = message.readByte(8);
                if (subOpcode == 0) {
                    return readPairBE(source, message);
                }
                if (subOpcode == 1) {
                    return readPairLE(source, message);
                }
                return 0L;
            }
            case 5:
                return ByteUtils.toLong(message.readInt(3, 2, true), 1290);
            case 10:
                // A zero last byte switches to the offset-5 address with the same 0x050A value
                // that case 5 uses with offset 3. Such a packet therefore gets the same key as a
                // case 5 packet whose offset-3 address equals this packet's offset-5 address.
                if (lastByte(message) == 0) {
                    return ByteUtils.toLong(message.readInt(5, 2, true), 1290);
                }
                return ByteUtils.toLong(source, lastByte(message));
            case 32:
            case 34:
            case 35:
            case 37:
            case 39:
            case 48:
            case 51:
            case 52:
                // These opcodes pair the offset-3 address with the last payload byte; the next
                // group pairs the offset-5 address with it.
                return ByteUtils.toLong(message.readInt(3, 2, true), lastByte(message));
            case 33:
            case 36:
            case 40:
            case 49:
            case 53:
                return ByteUtils.toLong(message.readInt(5, 2, true), lastByte(message));
            case 102:
                return ByteUtils.toLong(message.readInt(3, 2, true), 26726);
            case 103:
                // Unlike cases 102 and 104, the second value comes from the packet's own bytes
                // 11..12 rather than a fixed key.
                return ByteUtils.toLong(message.readInt(3, 2, true), message.readInt(11, 2, true));
            case 104:
                return ByteUtils.toLong(message.readInt(5, 2, true), 26726);
            case 110:
                return ByteUtils.toLong(message.readInt(5, 2, true), 28271);
            case 111:
                return ByteUtils.toLong(message.readInt(3, 2, true), 28271);
            case 112:
            case 113:
                return readPairBE(source, message);
            case 114:
                return readPairLE(source, message);
            default:
                return ByteUtils.toLong(source, lastByte(message));
        }
    }

    @Override
    long resolveFromArray(int source, MeshPacket[] messages, boolean full) {
        // Only the first packet is read. It must carry opcode 102, and its key pairs the offset-5
        // address with bytes 9..10. An empty array or any other opcode returns -1.
        if (messages.length > 0) {
            byte opcode = messages[0].readByte(7);
            int destination = messages[0].readInt(5, 2, true);
            if (opcode != 102) {
                return -1;
            }
            return ByteUtils.toLong(destination, messages[0].readInt(9, 2, true));
        }
        return -1;
    }

    @Override
    void shutdown() {
        super.shutdown();
        instance = null;
    }

    public byte[] encrypt(byte[] payload) throws MeshLeException {
        return PacketCrypto.encryptMcp(payload, MeshSecurity.getKey("NETKEY"));
    }

    public void decrypt(byte[] payload) throws MeshLeException {
        // Writes the result back over the caller's array, copying payload.length bytes. A result
        // shorter than the input would make arraycopy throw.
        byte[] decrypted = PacketCrypto.decryptMcp(payload, MeshSecurity.getKey("NETKEY"));
        System.arraycopy(decrypted, 0, payload, 0, payload.length);
    }

    @Override
    boolean isFilterable(MeshPacket packet) {
        // Payloads of 8 bytes or fewer are always filterable. Otherwise the opcode at byte 7,
        // combined with byte 8 when its top bit is set, is looked up in ModelMap.expectedLengths.
        // A payload at least that long is kept (false); an opcode with no entry is kept only if
        // ignoredModels lists it. Example: for an expected length of 12, a 14-byte payload is kept
        // and a 10-byte one is filtered.
        if (packet.getPayloadLength() > 8) {
            int model = packet.readByte(7);
            int opcode = isExtended((byte) model) ? ModelMap.extendedOpcode((byte) model, packet.readByte(8)) : model;
            HashMap<Integer, Integer> lengths = ModelMap.expectedLengths;
            // Masking keeps the lookup key within 0..65535 whatever sign the combined opcode has.
            int key = opcode & 65535;
            if (lengths.containsKey(key)) {
                if (packet.getPayloadLength() >= lengths.get(key).intValue()) {
                    return false;
                }
            } else if (isIgnored(key)) {
                return false;
            }
        }
        return true;
    }

    static boolean isExtended(byte model) {
        // True for every negative byte, that is, bit 7 set. isFilterable then reads a second
        // opcode byte at offset 8.
        return (model & -128) == -128;
    }

    void setParser(ResponseParser version) {
        this.parser = version;
    }

    List<SensorData> parse(byte[] data, int msgAsInt) {
        // Returns null, not an empty list, while no parser has been set.
        return this.parser == null ? null : this.parser.parse(data, msgAsInt);
    }

    void setListener(MessageListener l) {
        this.listener = l;
    }

    synchronized short getLastPacketId() {
        return this.lastPacketId;
    }

    MeshPacket buildPacket(int pductype, byte opcode, int fromId, int toId) {
        MeshPacket packet = new MeshPacket(PacketType.MCP, pductype);
        packet.writeLongAt(0L, 0, 3, true);
        packet.writeInt(fromId, 3, 2, true);
        packet.writeInt(toId, 5, 2, true);
        packet.writeByte(opcode, 7);
        return packet;
    }

    long nextSequence() {
        // Masking after the increment keeps the result in 0..16777215 even once the AtomicInteger
        // passes 2^24 or overflows.
        return ((long) this.sequence.incrementAndGet()) & 16777215;
    }

    public byte[] getNetworkKey() {
        byte[] key = new byte[this.networkKey.length];
        System.arraycopy(this.networkKey, 0, key, 0, this.networkKey.length);
        return key;
    }

    boolean isIgnored(int model) {
        return this.ignoredModels.contains(Integer.valueOf(model));
    }

    byte lastByte(MeshPacket message) {
        // Copies the whole payload to read its last byte. An empty payload gives index -1 and
        // throws.
        return message.copyPayload()[message.getPayloadLength() - 1];
    }
}
