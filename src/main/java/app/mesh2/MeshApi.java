package app.mesh2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calterex.internal.mesh_le.MeshLeRuntimeException;

import meshlib.BearerCallback;
import meshlib.ResultCode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MeshApi runs as a background thread within an application and handles the mesh traffic.
 */
public final class MeshApi extends HandlerThread {
    //Maps characters to 5-bit values.
    private static final HashMap<Character, Long> decodeTable = new HashMap<Character, Long>();

    //Service UUID bytes that mark a mesh advertisement.
    private static final byte[] meshSignature = new byte[]{(byte) 0xF1, (byte) 0xFE};

    static {
        // Values run from 0 to 31 with no gaps, so each of the 32 characters maps to a distinct
        // value.
        decodeTable.put('B', 0L);
        decodeTable.put('b', 1L);
        decodeTable.put('C', 2L);
        decodeTable.put('D', 3L);
        decodeTable.put('d', 4L);
        decodeTable.put('F', 5L);
        decodeTable.put('f', 6L);
        decodeTable.put('G', 7L);
        decodeTable.put('g', 8L);
        decodeTable.put('H', 9L);
        decodeTable.put('h', 10L);
        decodeTable.put('K', 11L);
        decodeTable.put('L', 12L);
        decodeTable.put('M', 13L);
        decodeTable.put('m', 14L);
        decodeTable.put('N', 15L);
        decodeTable.put('n', 16L);
        decodeTable.put('P', 17L);
        decodeTable.put('p', 18L);
        decodeTable.put('R', 19L);
        decodeTable.put('r', 20L);
        decodeTable.put('T', 21L);
        decodeTable.put('t', 22L);
        decodeTable.put('U', 23L);
        decodeTable.put('V', 24L);
        decodeTable.put('W', 25L);
        decodeTable.put('X', 26L);
        decodeTable.put('4', 27L);
        decodeTable.put('5', 28L);
        decodeTable.put('6', 29L);
        decodeTable.put('8', 30L);
        decodeTable.put('9', 31L);
    }

    /**
     * Holds the most recently constructed instance; set only after the context check passes.
     */
    private static MeshApi instance;
    //Whether the mesh is processing data.

    private boolean enabled;
    /*
    Handler of the client that receives the mesh messages.
     */
    private Handler clientHandler;
    //The mesh handler associated with the looper thread.
    private MeshHandler meshHandler;
    //Weak reference to the context.
    private WeakReference<Context> context;
    /*
    Listener handed to the MCP node.
     */
    private MessageListener callbacks;
    //Parser handed to the MCP node.
    private ResponseParser transport;
    //Is there an association currently in progress.
    private AtomicBoolean associating;
    //Pending association flag.
    private AtomicBoolean pending;

    //Cleared when the mesh is disabled.
    private HashSet<Integer> seenMessageIds = new HashSet<Integer>();

    public MeshApi(Context context, ResponseParser parser, MessageListener listener) {
        super("MeshApi");
        associating = new AtomicBoolean(false);
        pending = new AtomicBoolean(false);
        this.transport = parser;
        this.callbacks = listener;
        if (context != null) {
            this.context = new WeakReference<Context>(context);
            instance = this;
        } else {
            throw new NullPointerException("Context cannot be null.");
        }
    }

    private ResultCode parseScanRecord(byte[] scanRecord, int rssi, boolean isBridge) {
        // Check valid input argument.
        if ((scanRecord == null) || (scanRecord.length <= 0)) {
            throw new IllegalArgumentException("Invalid scan record.");
        }

        // Process all fields in the advertisement packet.
        int currentPos = 0;
        while (currentPos < scanRecord.length) {
            // Each AD field starts with a length byte that counts the type byte and the data. AD
            // type 22 is Service Data with a 16-bit UUID, and type 3 is the complete 16-bit UUID
            // list. The length byte is signed, so 0xFF becomes -1, and Math.max then still
            // advances one byte so the loop ends.
            int fieldLength = (int) scanRecord[currentPos];
            // Checks for a mesh packet (service data field with the mesh signature).
            if ((fieldLength > 3)
                    && (currentPos + 3 < scanRecord.length)
                    && (scanRecord[currentPos + 1] == 22)
                    && (scanRecord[currentPos + 2] == meshSignature[0])
                    && (scanRecord[currentPos + 3] == meshSignature[1])) {
                // Legacy advertising data is at most 31 bytes, so a field that reaches past that
                // or past the array ends the parse. Example: currentPos 3 with fieldLength 28 ends
                // at 32 and is rejected.
                if (currentPos + 1 + fieldLength > Math.min(31, scanRecord.length)) {
                    // Packet is out of bounds.
                    return ResultCode.NOT_MESH;
                }
                if (isBridge) {
                    // The field length covers the type byte and the two signature bytes.
                    // fieldLength 10 leaves 7 message bytes, copied from currentPos + 4.
                    final byte[] meshMsg = new byte[fieldLength - 3];
                    System.arraycopy(scanRecord, currentPos + 4, meshMsg, 0, meshMsg.length);
                    // The rssi argument becomes the packet's index. Packets are delivered only in
                    // bridge mode; otherwise the record is just classified.
                    MeshManager.getInstance().receivePacket(new MeshPacket(
                            MeshPacket.PacketType.MTL, meshMsg, rssi));
                }
                // Only the first mesh or bridge field counts; the rest of the record is not
                // examined.
                return ResultCode.MESH_PACKET;
            } else if ((fieldLength > 2) // checks for bridge
                    && (currentPos + 3 < scanRecord.length)
                    && (scanRecord[currentPos + 1] == 3)
                    && (scanRecord[currentPos + 2] == meshSignature[0])
                    && (scanRecord[currentPos + 3] == meshSignature[1])) {
                return ResultCode.IS_BRIDGE;
            } else if (fieldLength == 0) {
                // Packet is done, reached invalid part.
                return ResultCode.NOT_MESH;
            }
            // Progress to the next field in the advertisement packet.
            currentPos += Math.max(fieldLength + 1, 1);
        }

        // Reached when the fields run off the end without a zero length byte or a match.
        return ResultCode.NOT_MESH;
    }

    private void setMode(final int srcId, boolean enabled) {
        // Cancels the request: MaspNode is asked only when McpNode holds no request with this id.
        if (!McpNode.getInstance().cancelRequest(srcId, enabled)) {
            MaspNode.getInstance().cancelRequest(srcId, enabled);
        }
    }

    private void sendMessage(Handler handler, int message, Bundle bundle) {
        // With no client handler set, the message is dropped silently.
        if (handler != null) {
            Message clientMessage = Message.obtain(handler, message);
            clientMessage.setData(bundle);
            clientMessage.sendToTarget();
        }
    }

    /**
     * The MeshHandler handles the messages from the mesh and forwards them to the client handler.
     */
    private static class MeshHandler extends Handler {
        private final WeakReference<MeshApi> owner;

        public MeshHandler(MeshApi owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<MeshApi>(owner);
        }

        public void handleMessage(Message message) {
            MeshApi mesh = owner.get();
            switch (message.what) {
                case 101:
                    // Only message 101 is filtered by the enabled flag. Every other message is
                    // forwarded regardless.
                    if (mesh == null || !mesh.enabled) {
                        return; // don't process if disabled.
                    }
                    mesh.sendMessage(mesh.clientHandler, message.what, message.getData());
                    break;
                case 102:
                    // Clearing the flag here lets associate() start again. Messages 103 and 223
                    // clear it too.
                    mesh.associating.set(false);
                    mesh.sendMessage(mesh.clientHandler, message.what, message.getData());
                    break;
                case 103:
                    mesh.associating.set(false);
                    Bundle assocFailed = new Bundle();
                    assocFailed.putInt("_EXPECTEDMESSAGE", 102);
                    assocFailed.putInt("UUIDHASH31", message.getData().getInt("UUIDHASH31"));
                    assocFailed.putInt("MESHREQUESTID", message.getData().getInt("MESHREQUESTID"));
                    // A 103 reaches the client as 201, carrying the hash, the request id and 102
                    // as the expected message.
                    mesh.sendMessage(mesh.clientHandler, 201, assocFailed);
                    break;
                case 223:
                    mesh.associating.set(false);
                    Bundle bundle = new Bundle();
                    bundle.putInt("MESHREQUESTID", message.getData().getInt("MESHREQUESTID"));
                    // A 223 is reported to the client as 224 with only the request id.
                    mesh.sendMessage(mesh.clientHandler, 224, bundle);
                    break;
                default:
                    mesh.sendMessage(mesh.clientHandler, message.what, message.getData());
            }
        }
    }

    /**
     * Starts an association. Only one association may run at a time.
     */
    public int associate(int network, long deviceId, boolean isGroup, int requestId) {
        // getAndSet claims the flag atomically, so two callers cannot both pass. In this file it
        // is cleared only by handler messages 102, 103 and 223.
        if (associating.getAndSet(true)) {
            throw new MeshLeRuntimeException("Association already in progress. Parallel association disabled");
        } else {
            return MaspNode.getInstance().associate(network, deviceId, isGroup, requestId);
        }
    }

    /**
     * Quits the Looper thread and stops the mesh services.
     */
    public void shutdown() {
        // quit() drops pending messages, so none are handled while the services stop.
        this.quit();
        stopServices();
    }

    /**
     * Adds a bearer to the mesh.
     * @param bearer The bearer to add; must not be null.
     */
    public void addBearer(BearerCallback bearer) {
        if (bearer == null) {
            throw new IllegalArgumentException("Null bearer specified.");
        } else {
            MeshManager.getInstance().addBearer(bearer);
        }
    }

    /**
     * Enables the mesh service.
     * @param enabled True if the service should be enabled. False otherwise.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (!enabled) {
                // Ids are cleared only on a change from enabled to disabled. MeshManager is told
                // on every call, whether or not the flag changed.
                seenMessageIds.clear();
            }
            this.enabled = enabled;
        }
        MeshManager.getInstance().setEnabled(enabled);
    }

    /**
     * Starts the MeshAPI looper thread if it is not running.
     * Once the thread runs, this method is called from onLooperPrepared and
     * hands the parser, listener and mesh handler to the nodes.
     */
    public void initialize()
    {
        // The first call starts the thread. onLooperPrepared then calls back in, where isAlive()
        // is true and the nodes get wired up. A later call repeats that wiring and message 6.
        if(!isAlive()) {
            this.start();
        }
        else {
            McpNode.getInstance().setParser(transport);
            McpNode.getInstance().setListener(callbacks);
            MeshManager.getInstance().initialize();
            MaspNode.getInstance().startWithHandler(this.meshHandler);
            McpNode.getInstance().startWithHandler(this.meshHandler);
            // Message 6 goes to the client once the wiring is done.
            Message msg = Message.obtain(clientHandler, 6);
            msg.sendToTarget();
        }
    }


    @Override
    public void onLooperPrepared() {
        // setClientHandler must be called before start, or this throws on the looper thread.
        if (this.context.get() == null || this.clientHandler == null) {
            throw new IllegalStateException("MeshAPI can't be initialized. Handler and/or context is missing.");
        }
        // Created before initialize() so the nodes receive a non-null handler bound to this
        // looper.
        this.meshHandler = new MeshHandler(this, getLooper());
        initialize();
    }

    /**
     * Sends a mesh packet acquired through other means.
     * @param packet A valid mesh packet acquired through other means.
     */
    public void sendPacket(byte[] packet) {
        if (packet != null && packet.length > 0) {
            // Raw packets are wrapped as MTL with index 0 and a fresh sequence id.
            MeshManager.getInstance().sendPacket(new MeshPacket(MeshPacket.PacketType.MTL, packet, 0));
        } else {
            throw new IllegalArgumentException("Invalid packet.");
        }
    }

    public void stopServices() {
        // Each singleton is null-checked, so this can run before initialization.
        if (MeshManager.getInstance() != null) {
            MeshManager.getInstance().stop();
        }
        if (MaspNode.getInstance() != null) {
            MaspNode.getInstance().shutdown();
        }
        if (McpNode.getInstance() != null) {
            McpNode.getInstance().shutdown();
        }
    }

    /**
     * Method for setting a network key on the mesh.
     * @param newKey The new network key.
     */
    public void setNetworkKey(byte[] newKey) {
        // Only 16-byte (128-bit) keys are accepted.
        if (newKey == null || newKey.length != 16) {
            throw new IllegalArgumentException("Invalid network key.");
        } else {
            MeshSecurity.putNetworkKey(newKey);
        }
    }

    public ResultCode parseAdvertisement(byte[] advertisement) {
        // Classification only: bridge mode is off, so a mesh packet is reported but never
        // delivered.
        return parseScanRecord(advertisement, 0, false);
    }

    public ResultCode parseAdvertisementAt(byte[] data, int source) {
        return parseScanRecord(data, source, true);
    }

    public void configure(int network, boolean isGroup, int requestId) {
        MaspNode.getInstance().sendSetup(network, isGroup, requestId);
    }

    public void setClientHandler(Handler handler) {
        clientHandler = handler;
    }

    public void disconnect(int network) {
        setMode(network, false);
    }

}
