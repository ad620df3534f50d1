/*
 * Runs the request and reply exchanges with mesh devices as a table of numbered states, each
 * mapping one- or two-byte opcodes to a responder that decodes an incoming packet. Each responder
 * can return packets to send back, switch state, and post results to the reply handler as Message
 * objects with Bundle data. Outgoing datastreams, incoming streams, beacon payloads, proxy group
 * lists and multi-fragment actions are split across packets, so their progress lives in fields of
 * this instance. That progress is reset by initialize, by the packet sources attached to states,
 * and by the handlers' own reset methods.
 */
package app.mesh2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Common handler methods.
// The list of standard handlers depends on the states.
// They are listed in constructor.

final class McpStateMachine extends StateMachine {

    /**
     * Byte offset into the outgoing DATASTREAM array that the peer last asked for; ResetHandler
     * and initialize set it back to 0.
     */
    private int datastreamOffset;
    /**
     * Count of stream bytes received so far, which is also the next sequence number
     * StreamRxHandler accepts and the value acknowledged in each 0x72 reply.
     */
    private int streamLength;
    /**
     * Fragments of an outgoing beacon payload stored by onMultiPacket; BeaconPayloadAckHandler
     * sets a slot to null once that fragment needs no more retries.
     */
    private MeshPacket[] beaconPackets;
    /**
     * Reassembly list shared by ProxyGroupsHandler and BeaconPayloadHandler; it is created by
     * beaconReset, and both handlers use it without a null check, so one of the states that
     * install beaconReset must have run first.
     */
    private ArrayList<MeshPacket> beaconFragments;

    /**
     * Java runs the handler field initializers after super returns and before the rest of this
     * body, so every handler passed to addState below is already set.
     */
    McpStateMachine(long timeout, Handler replyHandler) {
        // The 2 given here is the same id as the idle state registered next.
        super(2, timeout, replyHandler);

        // In the idle state any opcode without its own handler goes to forwardHandler, so
        // unsolicited messages are still dispatched or reported as raw datagrams.
        addState(2, "MCP: IDLE")
                .setDefaultResponder(forwardHandler)
                .putHandler8((byte) 112, streamStartHandler)       // 0x70
                .putHandler8((byte) 115, datagramHandler)          // 0x73
                .putHandler8((byte) 113, streamRxHandler)          // 0x71
                .putHandler8((byte) 38, sensorValueHandler)        // 0x26
                .putHandler8((byte) 40, sensorValueHandler)        // 0x28
                .putHandler16((byte) -17, (byte) 17, securityHashHandler)
                .putHandler16((byte) -17, (byte) 16, proxyOpcodesHandler)
                .putHandler16((byte) -17, (byte) 3, neighbourReportHandler)
                .putHandler8((byte) 26, configInfoHandler)
                .putHandler16((byte) -17, (byte) 48, interestIdHandler)
                .putHandler8((byte) 12, deviceInfoHandler)
                .putHandler8((byte) 53, actuatorValueHandler)
                .putHandler8((byte) 33, sensorTypesHandler)
                .putHandler8((byte) 49, actuatorTypesHandler)
                .putHandler8((byte) 80, actionReceiver)
                .putHandler8((byte) -17, diagnosticStatsHandler)
                .putHandler8((byte) 0, watchdogStatsHandler);

        // The outgoing datastream state runs resetHandler as its packet source, then answers each
        // 0x72 request from the peer with the matching chunk.
        addState(3, "MCP:DATASTREAM")
                .putHandler8((byte) 114, datastreamRequestHandler)    // 0x72
                .setPacketSource(resetHandler)
                .markReady();

        addState(12, "MCP:ACTION TX")
                .putHandler8((byte) 81, actionPayloadSender);              // 0x51

        addState(13, "MCP:ACTION RX")
                .putHandler8((byte) 80, actionReceiver);                   // 0x50

        // After the last chunk, DatastreamRequestHandler moves here, and only a 0x72 that echoes
        // the total length ends the transfer.
        addState(6, "MCP:FLUSH END")
                .putHandler8((byte) 114, datastreamHandler);        // 0x72

        // The flags value of some states equals the Message code its handler posts, for example
        // 217 for state 8 and SensorValueHandler, 259 for state 17 and 262 for state 18.
        addStateWithFlags(7, "MCP:CONFIG GET INFO", 209)
                .putHandler8((byte) 12, deviceInfoHandler);        // 0x0c

        // Incoming streams restart on 0x70 and take data fragments on 0x71.
        addState(4, "MCP: STREAM RX")
                .putHandler8((byte) 112, streamStartHandler)   // 0x70
                .putHandler8((byte) 113, streamRxHandler)          // 0x71
                .markReady();

        addStateWithFlags(8, "MCP: WAIT SENSOR VALUE", 217)
                .putHandler8((byte) 40, sensorValueHandler);

        addStateWithFlags(10, "MCP: WAIT ACTUATOR VALUE", 221)
                .putHandler8((byte) 53, actuatorValueHandler);

        addStateWithFlags(9, "MCP: WAIT SENSOR TYPES", 218)
                .putHandler8((byte) 33, sensorTypesHandler);

        addStateWithFlags(11, "MCP: WAIT ACTUATOR TYPES", 220)
                .putHandler8((byte) 49, actuatorTypesHandler);

        // The beacon packets stored by onMultiPacket are sent through beaconPacketsCollector, and
        // acknowledgements on opcode 103 decide which of them are resent.
        addStateWithFlags(14, "MCP:SET BEACON PAYLOAD", 240)
                .setMultiPacketSource(beaconPacketsCollector)
                .putHandler8((byte) 103, beaconAckHandler);

        // Both beacon-get and proxy-get states first empty beaconFragments through beaconReset,
        // and clearAll resets the reassembly counters before any fragment arrives.
        addStateWithFlags(15, "MCP:GET BEACON PAYLOAD", 243)
                .setPacketSource(beaconReset)
                .setMultiPacketSource(clearAll)
                .putHandler8((byte) 102, beaconPayloadHandler);

        addStateWithFlags(16, "MCP:GET PROXY FROM DEVICES", 247)
                .setPacketSource(beaconReset)
                .setMultiPacketSource(clearAll)
                .putHandler8((byte) 111, proxyGroupsHandler);

        addStateWithFlags(17, "MCP: DIAGNOSTIC STATS", 259)
               .putHandler8((byte) -17, diagnosticStatsHandler);

       addStateWithFlags(18, "MCP: WATCHDOG MESSAGE STATS", 262)
               .putHandler8((byte) 0, watchdogStatsHandler);
    }

    /**
     * Parses sensor type id.
     *
     * @param data an array of bytes to parse from.
     * @return the parsed type, or null in case of error.
     */
    private com.calterex.csrmesh2.SensorData.SensorType parseType(byte[] data) {
        // Builds a 16-bit index with data[0] as the low byte; for example {0x05, 0x00} gives 5,
        // and a negative high byte gives a negative index.
        int typeNum = (data[1] << 8) | (data[0] & 0xFF);
        com.calterex.csrmesh2.SensorData.SensorType result;
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException, which is
        // caught, so unknown ids come back as null rather than failing the caller.
        try {
            result = com.calterex.csrmesh2.SensorData.SensorType.values()[typeNum];
        }
        catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    void onPacketDropped(MeshPacket packet) {
        // In state 1 the expected message type comes from the processor registered for the awaited
        // opcode; in other states it comes from the client response code. Either way code 201 is
        // posted with the target device and request id.
        if (getStateId() == 1) {
            McpMessageProcessor msgProc = McpMessageProcessor.forOpcode(getExpectedOp());
            int msgType = msgProc.getHandleId();
            Bundle b = new Bundle();
            Message msg = Message.obtain(getReplyHandler(), 201);
            b.putInt("_EXPECTEDMESSAGE", msgType);
            b.putInt("DESTDEVICEID", McpNode.getInstance().getDeviceId(packet));
            b.putInt("MESHREQUESTID", getUniqueHandle());

            msg.setData(b);
            msg.sendToTarget();
        } else {
            Bundle b = new Bundle();
            Message msg = Message.obtain(getReplyHandler(), 201);
            b.putInt("_EXPECTEDMESSAGE", getClientResponse());
            b.putInt("DESTDEVICEID", McpNode.getInstance().getDeviceId(packet));
            b.putInt("MESHREQUESTID", getUniqueHandle());

            msg.setData(b);
            msg.sendToTarget();
        }
    }

    @Override
    protected int getOpcode(MeshPacket p) {
        // The first opcode byte sits at payload offset 7; an extended type means a second byte
        // follows, so the payload must be longer than 8 bytes or the packet is rejected.
        byte packetType = p.readByte(7);
        if (McpNode.isExtended(packetType)) {
            if (p.getPayloadLength() <= 8) {
                throw new IllegalArgumentException("Two byte opcode expected.");
            } else {
                return p.readInt(7, 2, false);
            }
        }

        return packetType;
    }

    /**
     * Only the idle state passes opcodes marked ignored on to the client as raw octets under code
     * 265; the return value tells the caller whether the packet was consumed.
     */
    protected boolean handleDatagram(int opcode, MeshPacket packet) {
        if ((getStateId() == 2)
                && McpNode.getInstance().isIgnored(0xFFFF & opcode)) {
            // return unknown datagram as it is
            byte[] buf = packet.copyPayload();
            // The datagram keeps everything from offset 7 on, opcode included; for example a
            // 12-byte payload yields 5 datagram bytes.
            byte[] datagram = new byte[buf.length - 7];
            System.arraycopy(buf, 7, datagram, 0, datagram.length);
            Message msg = Message.obtain(getReplyHandler(), 265);
            Bundle b = new Bundle();
            int srcDevice = packet.readInt(3, 2, true);
            int destDevice = packet.readInt(5, 2, true);
            b.putInt("DeviceIdSrc", srcDevice);
            b.putInt("DESTDEVICEID", destDevice);
            b.putByteArray("DatagramOctets", datagram);
            msg.setData(b);
            msg.sendToTarget();

            return true;
        }
        return false;
    }

    /**
     * Posts code 224 with the request id when the machine finishes.
     */
    @Override
    void onFinish() {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain(getReplyHandler(), 224);
        bundle.putInt("MESHREQUESTID", getUniqueHandle());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Clears all transfer progress so a new request does not resume an earlier stream, datastream
     * or beacon exchange.
     */
    @Override
    void initialize(long timeout) {
        super.initialize(timeout);
        datastreamOffset = 0;
        streamLength = 0;

        if (beaconPackets != null) {
            // Filling with null empties the array object that onMultiPacket stored by reference,
            // so every holder of that same array sees the emptied slots.
            Arrays.fill(beaconPackets, null);
            beaconPackets = null;
        }

        // The list itself is kept and only emptied, so handlers that read beaconFragments find it
        // still non-null after a reset.
        if (beaconFragments != null) {
            beaconFragments.clear();
        }
    }

    /**
     * A null argument keeps whatever beacon packets were already stored.
     */
    @Override
    void onMultiPacket(MeshPacket[] packets) {
        if (packets != null) {
            beaconPackets = packets;
        }
    }

    private final PacketResponder streamStartHandler = new StreamStartHandler();
    private final PacketResponder streamRxHandler = new StreamRxHandler();
    private final PacketResponder datagramHandler = new DatagramHandler();
    private final PacketResponder datastreamRequestHandler = new DatastreamRequestHandler();
    private final PacketResponder forwardHandler = new ForwardHandler();
    private final BundlePacketSource resetHandler = new ResetHandler();
    private final PacketResponder datastreamHandler = new DatastreamHandler();
    private final PacketResponder beaconAckHandler = new BeaconPayloadAckHandler();
    /**
     * Sends every stored beacon fragment that is still non-null, marking each as sent. If the last
     * non-null fragment has no retries left, or none remain, the current packet is dropped and
     * nothing is returned.
     */
    private final MultiPacketSource beaconPacketsCollector = new MultiPacketSource() {
        @Override
        MeshPacket[] getPackets() {
            ArrayList<MeshPacket> buffer = new ArrayList<>();
            int idx = 0;
            MeshPacket response = null;
            if (beaconPackets != null) {
                for (MeshPacket p : beaconPackets) {
                    if (p != null) {
                        onPacketSent(p);
                        buffer.add(p);
                        response = p;
                    }
                }
                // Only the retry count of the last non-null fragment decides whether the whole
                // batch is abandoned.
                if ((response != null) && (response.getRetries() == 0)) {
                    buffer.clear();
                    dropCurrentPacket();
                    return null;
                } else if (response != null) {
                    MeshPacket[] packets = new MeshPacket[buffer.size()];
                    for (MeshPacket packet : buffer) {
                        packets[idx++] = packet;
                    }
                    return packets;
                }
            }

            // Reached when beaconPackets is null or all its slots are null.
            dropCurrentPacket();
            return null;
        }
    };
    /**
     * Creates beaconFragments on first use or empties it, and sends nothing.
     */
    private final BundlePacketSource beaconReset = new BundlePacketSource() {
        @Override
        MeshPacket[] getPackets(Bundle bundle) {
            if (beaconFragments == null) {
                beaconFragments = new ArrayList<>();
            } else {
                beaconFragments.clear();
            }
            return null;
        }
    };

    /**
     * Empties the fragment list and zeroes the length counters of both reassembly handlers, then
     * drops the current packet, so a get request starts from a clean buffer.
     */
    private final MultiPacketSource clearAll = new MultiPacketSource() {
        @Override
        MeshPacket[] getPackets() {
            if (beaconFragments != null) {
                beaconFragments.clear();
            }

            proxyGroupsHandler.reset();
            beaconPayloadHandler.reset();

            dropCurrentPacket();

            return null;
        }
    };

    private BeaconPayloadHandler beaconPayloadHandler = new BeaconPayloadHandler();
    private final ProxyGroupsHandler proxyGroupsHandler = new ProxyGroupsHandler();
    private final PacketResponder deviceInfoHandler = new DeviceInfoHandler();
    private final PacketResponder sensorValueHandler = new SensorValueHandler();
    private final PacketResponder proxyOpcodesHandler = new ProxyOpcodesHandler();
    private final PacketResponder securityHashHandler = new SecurityHashHandler();
    private final PacketResponder interestIdHandler = new InterestIdHandler();
    private final PacketResponder diagnosticStatsHandler = new DiagnosticStatsHandler();
    private final PacketResponder watchdogStatsHandler = new WatchdogStatsHandler();
    private final PacketResponder configInfoHandler = new ConfigInfoHandler();
    private final PacketResponder actuatorValueHandler = new ActuatorValueHandler();
    private final PacketResponder sensorTypesHandler = new SensorTypesHandler();
    private final PacketResponder actuatorTypesHandler = new ActuatorTypesHandler();
    private final PacketResponder actionPayloadSender = new ActionPayloadSender();
    /**
     * Bytes of an incoming action collected over its fragments; a fragment with index 0 replaces
     * it, later fragments append, and it is set back to null once the action is delivered.
     */
    byte[] actionBuffer = null;
    private final PacketResponder actionReceiver = new ActionReceiver();
    private final PacketResponder neighbourReportHandler = new NeighbourReportHandler();

    /**
     * Default responder of the idle state: it tries the registered message processors first, falls
     * back to handleDatagram, and finishes in every case.
     */
    private class ForwardHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            if (!McpMessageProcessor.dispatch(opcode, getReplyHandler(), getUniqueHandle(), packet)) {
                handleDatagram(opcode, packet);
            }

            requestFinish();
            return null;
        }
    }

    // watchdog
    private class WatchdogStatsHandler extends PacketResponder {
        /**
         * Layout read: source id at offset 3, destination at 5, a one-byte size at 8, and every
         * remaining byte from 9 as the statistics block; for example a 20-byte payload gives 11
         * bytes of stats.
         */
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Message msg = Message.obtain(getReplyHandler(), 262);
            Bundle b = new Bundle();


            int destDevice = packet.readInt(5, 2, true);
            int srcDevice = packet.readInt(3, 2, true);
        	int mySize = packet.readInt(8,  1, true); // to read the size from the response packet.
            byte[] stats = packet.readBytes(9, packet.getPayloadLength()- 9, true);


            b.putInt("DeviceIdSrc", srcDevice);
            b.putInt("DESTDEVICEID", destDevice);

            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("RspSize", mySize);
            b.putByteArray("RandomData", stats);
            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }


    /**
     * Reads a two-byte type at offset 9 and exactly seven data bytes at 11, so the payload must
     * reach offset 18. The result is posted under code 259.
     */
    private class DiagnosticStatsHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Message msg = Message.obtain(getReplyHandler(), 259);
            Bundle b = new Bundle();

            int destDevice = packet.readInt(5, 2, true);
            int srcDevice = packet.readInt(3, 2, true);

            int type = packet.readInt(9, 2, true);
            byte[] dat = packet.readBytes(11, 7, true);

            b.putInt("DeviceIdSrc", srcDevice);
            b.putInt("DESTDEVICEID", destDevice);

            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("type", type);
            b.putByteArray("data", dat);

            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }


    /**
     * Only the destination id comes from the packet; source, company code, encoding, lot size and
     * target are copied from the request Bundle, where absent keys read as 0.
     */
    private class ConfigInfoHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Message msg = Message.obtain(getReplyHandler(), 257);
            Bundle b = new Bundle();

            b.putInt("DeviceIdSrc", state.getInt("DeviceIdSrc"));
            b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));

            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("CompanyCode", state.getInt("CompanyCode"));
            b.putInt("TypeEncoding", state.getInt("TypeEncoding"));
            b.putInt("LotSize", state.getInt("LotSize"));
            b.putInt("TargetDestination", state.getInt("TargetDestination"));

            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }

    /**
     * Decodes sensor data starting at offset 8; a parse that throws IllegalArgumentException or
     * yields no values posts nothing, yet the request is still finished.
     */
    private class ActuatorValueHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            byte[] payload = packet.copyPayload();
            List<com.calterex.csrmesh2.SensorData> values = null;
            try {
                values = McpNode.getInstance().parse(payload, 8);
            } catch (IllegalArgumentException ignored) {
            }
            if ((values != null) && (values.size() > 0)) {
                // The type is re-read as the first two bytes of the value area, and only the first
                // parsed value is reported.
                int type = packet.readInt(8, 2, true);
                com.calterex.csrmesh2.SensorData value = values.get(0);
                int devAddr = packet.readInt(3, 2, true);
                Bundle b = new Bundle();
                Message msg = Message.obtain(getReplyHandler(), getClientResponse());
                b.putInt("DeviceIdSrc", devAddr);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("Type", type);
                b.putParcelable("Value", value);
                msg.setData(b);
                msg.sendToTarget();
            }

            requestFinish();
            return null;
        }
    }

    /**
     * Type ids are two-byte pairs from offset 8 up to, but not including, the last payload byte.
     * For example a 15-byte payload gives 6 bytes and 3 pairs; an odd trailing byte is ignored.
     */
    private class ActuatorTypesHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            byte[] dat = packet.readBytes(8, packet.getPayloadLength() - 8 - 1, false);
            int size = dat.length / 2;
            ArrayList<Integer> types = new ArrayList<>();
            com.calterex.csrmesh2.SensorData.SensorType type;
            for (int i = 0; i < size; i++) {
                byte[] typeBytes = Arrays.copyOfRange(dat, i * 2, i * 2 + 2);
                // Ids outside the SensorType range yield null and are left out, so the list may
                // hold fewer entries than pairs read.
                type = parseType(typeBytes);
                if (type != null) {
                    types.add(type.ordinal());
                }
            }

            Bundle b = new Bundle();
            Message msg = Message.obtain(getReplyHandler(), getClientResponse());
            b.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            b.putInt("MESHREQUESTID", getUniqueHandle());

            b.putIntegerArrayList("Types", types);
            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }

    /**
     * Same decoding as ActuatorTypesHandler: two-byte ids from offset 8, last byte excluded,
     * unknown ids skipped, and the ordinals sent under the client response code.
     */
    private class SensorTypesHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            byte[] dat = packet.readBytes(8, packet.getPayloadLength() - 8 - 1, false);
            int size = dat.length / 2;
            ArrayList<Integer> types = new ArrayList<>();
            com.calterex.csrmesh2.SensorData.SensorType type;
            for (int i = 0; i < size; i++) {
                byte[] typeBytes = Arrays.copyOfRange(dat, i * 2, i * 2 + 2);
                type = parseType(typeBytes);
                if (type != null) {
                    types.add(type.ordinal());
                }
            }

            Bundle b = new Bundle();
            Message msg = Message.obtain(getReplyHandler(), getClientResponse());
            b.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putIntegerArrayList("Types", types);
            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }

    /**
     * Posts at most the first two decoded values under code 217; a packet that fails to parse
     * still finishes the request without a message.
     */
    private class SensorValueHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            byte[] payload = packet.copyPayload();
            List<com.calterex.csrmesh2.SensorData> values = null;
            try {
                values = McpNode.getInstance().parse(payload, 8);
            } catch (IllegalArgumentException ignored) {
            }
            if ((values != null) && (values.size() > 0)) {
                int devAddr = packet.readInt(3, 2, true);
                Bundle b = new Bundle();
                Message msg = Message.obtain(getReplyHandler(), 217);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", devAddr);
                b.putParcelable("Value", values.get(0));
                if (values.size() > 1) {
                    b.putParcelable("Value2", values.get(1));
                }

                msg.setData(b);
                msg.sendToTarget();
            }

            requestFinish();
            return null;
        }
    }

    /**
     * Handles the peer's acknowledgement of a multi-fragment beacon: reads a type byte at 8, a
     * 16-bit ack mask at 9 and an id at 11, reports them, then resends fragments or finishes.
     */
    private class BeaconPayloadAckHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int type = packet.readByte(8);
            int ack = packet.readInt(9, 2, true);
            int id = packet.readInt(11, 2, true);

            Message msg = Message.obtain(getReplyHandler(), getClientResponse());
            Bundle b = new Bundle();

            b.putInt("DeviceIdSrc", state.getInt("DeviceIdSrc"));
            b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));

            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putByte("BeaconPayloadType", (byte) type);
            b.putInt("BeaconPayloadAck", ack);
            b.putInt("BeaconPayloadID", id);

            msg.setData(b);
            msg.sendToTarget();

            MeshPacket[] response = null;

            // ack==0 - none of the fragments are to be resent
            if (ack == 0) {
                // An ack of 0 means no fragment needs resending, so the stored packets are
                // released and the request ends.
                Arrays.fill(beaconPackets, null);
                beaconPackets = null;
                requestFinish();
                return null;
            } else if (id == 0xffff) {
                if (beaconPackets != null) {
                    for (int i = beaconPackets.length - 1; i >= 0; i--) {
                        if (beaconPackets[i] != null) {
                            onPacketSent(beaconPackets[i]);
                            response = new MeshPacket[]{beaconPackets[i]};
                            break;
                        }
                    }

                    if (response == null) {
                        requestFinish();
                    }
                }
                return response;
            } else {
                if ((beaconPackets != null) && (beaconPackets.length > 0)) {
                    ArrayList<MeshPacket> buffer = new ArrayList<>();
                    int idx = 0;
                    int mask = 0x01;
                    // Bit i of ack selects fragment i, so at most the first 16 fragments can be
                    // retried; for example ack 0x0005 with four fragments resends 0 and 2 and
                    // nulls slots 1 and 3.
                    for (int i = 0; (i < 16) && (i < beaconPackets.length); i++, mask <<= 1) {
                        if ((ack & mask) == mask) {
                            onPacketSent(beaconPackets[i]);
                            buffer.add(beaconPackets[i]);
                        } else {
                            // no more retries for this packet
                            beaconPackets[i] = null;
                        }
                    }

                    // With no bits set within range, every fragment has been accepted, so sending
                    // is complete.
                    if (buffer.size() == 0) {
                        // nothing left - packet sending complete
                        requestFinish();
                        return null;
                    } else {
                        response = new MeshPacket[buffer.size()];
                        for (MeshPacket p : buffer) {
                            response[idx++] = p;
                        }
                    }
                }
            }

            // no beacon packets to resend
            if (response == null) {
                // Covers the case where beaconPackets was null or empty in the mask branch.
                requestFinish();
            }

            return response;
        }
    }

    /**
     * Reassembles a proxy group list sent in numbered fragments; it completes once it holds as
     * many distinct fragments as the last fragment's number plus one, and the last fragment may
     * arrive first.
     */
    private class ProxyGroupsHandler extends PacketResponder {
        /**
         * Index of the final fragment, -1 until the fragment with the top bit arrives; while it is
         * -1 the completion count of 0 can never match.
         */
        private int lastGroup = -1;
        /**
         * Sum of the full payload lengths of the stored fragments, used as an upper bound for the
         * joined buffer.
         */
        private int bufferLength = 0;

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int key = packet.readByte(8); // The most significant bit is set in last fragment

            // Masking to 0xFF before shifting keeps a negative byte from giving a sign-extended
            // result; for example 0x82 marks fragment 2 as the last of three.
            boolean isLast = (key & 0xFF) >> 7 == 0x01;
            if (isLast) {
                key &= 0x7F;
                lastGroup = key;
            }

            // manually make collected items sortable
            packet.setSortKey(key);

            // A fragment whose number is already stored is ignored, so repeated transmissions do
            // not inflate the count or the length.
            boolean add = true;
            for (MeshPacket p : beaconFragments) {
                if ((p.readByte(8) & 0x7F) == key) {
                    add = false;
                    break;
                }
            }

            if (add) {
                beaconFragments.add(packet);
                bufferLength += packet.getPayloadLength();
                if (beaconFragments.size() == (lastGroup + 1)) {
                    Collections.sort(beaconFragments);
                    // Each fragment adds its bytes from offset 10, in sort-key order; the buffer
                    // may be larger than needed, so only the written position is copied out.
                    ByteBuffer buffer = ByteBuffer.allocate(bufferLength);
                    for (MeshPacket p : beaconFragments) {
                        buffer.put(p.readBytes(10, p.getPayloadLength() - 10, false));
                    }

                    byte[] dat = new byte[buffer.position()];
                    buffer.rewind();
                    buffer.get(dat);

                    // The request ends and the counters are reset before validation, so malformed
                    // data ends the request too, with only a log entry.
                    requestFinish();
                    reset();

                    if (dat.length < 3) {
                        Log.e("Mesh:McpStateMachine", "Invalid proxy groups data received.");
                        return null;
                    }

                    // Data layout: byte 0 is the group count, bytes 1-2 the device count with byte
                    // 1 as the low byte, then two bytes per group id and per device id.
                    int groupsNum = dat[0];
                    int devicesNum = ((dat[2] & 0xff) << 8) + (dat[1] & 0xFF) & 0xFFFF;
                    // Rejects a negative group count or a buffer too short for the counted ids;
                    // for example 2 groups and 1 device need 3 + 2*3 = 9 bytes.
                    if ((groupsNum < 0) || (3 + 2 * (groupsNum + devicesNum) > dat.length)) {
                        Log.e("Mesh:McpStateMachine", "Invalid proxy groups data received.");
                        return null;
                    }
                    int idx = 3;
                    int[] groups = new int[groupsNum];
                    for (int i = 0; i < groupsNum; i++) {
                        groups[i] = ((dat[idx + 1] & 0xFF) << 8) + (dat[idx] & 0xFF) & 0xFFFF;
                        idx += 2;
                    }

                    int[] devices = new int[devicesNum];
                    for (int i = 0; i < devicesNum; i++) {
                        devices[i] = ((dat[idx + 1] & 0xFF) << 8) + (dat[idx] & 0xFF) & 0xFFFF;
                        idx += 2;
                    }

                    // Source and destination are read from the fragment that completed the set.
                    int srcDevice = packet.readInt(3, 2, true);
                    Message msg = Message.obtain(getReplyHandler(), getClientResponse());
                    Bundle b = new Bundle();
                    b.putInt("MESHREQUESTID", getUniqueHandle());
                    b.putInt("DeviceIdSrc", srcDevice);
                    b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
                    b.putInt("ProxyGroupsNumber", groupsNum);
                    b.putIntArray("ProxyGroups", groups);
                    b.putInt("ProxyDevicesNumber", devicesNum);
                    b.putIntArray("ProxyDevices", devices);

                    msg.setData(b);
                    msg.sendToTarget();

                }
            }

            return null;
        }

        /**
         * Resets only the counters; beaconFragments is emptied by beaconReset or clearAll.
         */
        public void reset() {
            lastGroup = -1;
            bufferLength = 0;
        }
    }

    /**
     * Reassembles a beacon payload whose fragments carry a position byte at offset 8; its high
     * nibble gives the index of the last fragment, so 0x20 means three fragments in all.
     */
    private final class BeaconPayloadHandler extends PacketResponder {
        /**
         * Sum of the full payload lengths of the stored fragments, an upper bound on the joined
         * data.
         */
        private int totalLength = 0;

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int position = packet.readByte(8);
            packet.setSortKey(position);
            // There is no duplicate check, so a fragment received twice counts toward completion
            // twice.
            beaconFragments.add(packet);
            totalLength += packet.getPayloadLength();
            // Completion uses the high nibble of the fragment just received and compares it with
            // how many fragments are stored.
            if (beaconFragments.size() == ((position & 0xF0) >>> 4) + 1) {
                Collections.sort(beaconFragments);

                ByteBuffer buffer = ByteBuffer.allocate(totalLength);
                int type = -1;
                int len;
                for (int i = 0; i < beaconFragments.size(); i++) {
                    MeshPacket p = beaconFragments.get(i);
                    // The first fragment in sorted order carries the payload type at offset 11 and
                    // data from 14; every later fragment contributes data from offset 9.
                    if (i == 0) {
                        len = p.getPayloadLength() - 14;
                        type = p.readByte(11);
                        buffer.put(p.readBytes(14, len, false));
                    } else {
                        len = p.getPayloadLength() - 9;
                        buffer.put(p.readBytes(9, len, false));
                    }
                }

                // Finishes and resets before building the message, so the next GET starts with a
                // zero length count.
                requestFinish();
                reset();

                byte[] dat = new byte[buffer.position()];
                buffer.rewind();
                buffer.get(dat);

                int srcDevice = packet.readInt(3, 2, true);
                Message msg = Message.obtain(getReplyHandler(), getClientResponse());

                Bundle b = new Bundle();
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", srcDevice);
                b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
                b.putByte("BeaconPayloadType", (byte) type);
                b.putByteArray("DatagramOctets", dat);

                msg.setData(b);
                msg.sendToTarget();
            }

            return null;
        }

        public void reset() {
            totalLength = 0;
        }
    }

    /**
     * Reads a part number at offset 9, then two neighbour records of a two-byte hash, a link-rate
     * byte and an RSSI byte, at offsets 10 and 14, and posts them under code 233.
     */
    private class NeighbourReportHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int srcDevice = packet.readInt(3, 2, true);
            int part = packet.readInt(9, 1, false);
            int n1MacHash = packet.readInt(10, 2, false);
            int n1LinkRate = packet.readInt(12, 1, false);
            int n1RssiPercentage = packet.readInt(13, 1, false);
            int n2MacHash = packet.readInt(14, 2, false);
            int n2LinkRate = packet.readInt(16, 1, false);
            int n2RssiPercentage = packet.readInt(17, 1, false);

            Bundle b = new Bundle();
            Message msg = Message.obtain(getReplyHandler(), 233);

            b.putInt("DeviceIdSrc", srcDevice);
            b.putInt("PART", part);
            b.putInt("NEIGHBOUR1_ID", n1MacHash);
            b.putInt("NEIGHBOUR1_RATE", n1LinkRate);
            b.putInt("NEIGHBOUR1_RSSI", n1RssiPercentage);
            b.putInt("NEIGHBOUR2_ID", n2MacHash);
            b.putInt("NEIGHBOUR2_RATE", n2LinkRate);
            b.putInt("NEIGHBOUR2_RSSI", n2RssiPercentage);

            msg.setData(b);
            msg.sendToTarget();

            requestFinish();
            return null;
        }
    }

    /**
     * Reports a six-byte hash at offset 9, a two-byte proposed opcode at 15 and a reason byte at
     * 17 under code 264; unlike most handlers it adds no request id.
     */
    private class SecurityHashHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Message msg = Message.obtain(getReplyHandler(), 264);
            Bundle b = new Bundle();

            int opcodeH = packet.readInt(15, 2, true);
            b.putByteArray("hash", packet.readBytes(9, 6, true));
            b.putInt("proposedOpcode", opcodeH);
            b.putByte("reason", packet.readByte(17));

            msg.setData(b);
            msg.sendToTarget();
            requestFinish();
            return null;
        }
    }

    private class InterestIdHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Message msg = Message.obtain(getReplyHandler(), 258);
            Bundle b = new Bundle();

            int srcDevice = packet.readInt(3, 2, true);

            // Reads eight bytes from offset 9 for the id.
            byte[] interestId = packet.readBytes(9, 8, true);
            // Clear the most significant bit.
            interestId[0] = (byte) (interestId[0] & (byte) 0x7F);

            b.putInt("DeviceIdSrc", srcDevice);
            int destDevice = packet.readInt(5, 2, true);
            b.putInt("DESTDEVICEID", destDevice);

            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putByteArray("InterestId", interestId);

            msg.setData(b);
            msg.sendToTarget();
            requestFinish();
            return null;
        }
    }

    /**
     * The packet names a starting opcode at offset 15 and a count at 17 (read unsigned). Each
     * opcode in that range found in OpcodeSet gets a reply packet built for it, and the rest are
     * reported to the client.
     */
    private class ProxyOpcodesHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int opcodeH = packet.readInt(15, 2, true);

            ArrayList<MeshPacket> retValues = new ArrayList<>();
            ArrayList<Integer> unknownOpcodes = new ArrayList<>();
            // For example a start of 0x100 with count 3 checks 0x100, 0x101 and 0x102; a count of
            // 0 produces neither replies nor a message.
            for (int i = opcodeH; i < opcodeH + (packet.readByte(17) & 0xFF); i++) {
                if (OpcodeSet.contains(i)) {
                    int destDevice = packet.readInt(5, 2, true);
                    byte[] hash = packet.readBytes(9, 6, true);

                    // Each reply is an 18-byte 0xEF packet addressed to the destination id read
                    // from offset 5, carrying the opcode at 15, the same hash at 9 and a 1 at 17.
                    MeshPacket p = McpNode.getInstance().buildPacket(
                            18,
                            (byte) -17, // 0xef
                            McpNode.getInstance().getLastPacketId(),
                            destDevice);
                    p.writeInt(17, 8, 1, true);
                    p.writeInt(17, 8, 1, true);
                    p.writeInt(i, 15, 2, true);
                    p.encodeBytes(hash, 0, 9, 6, true);
                    p.writeInt(1, 17, 1, true);

                    retValues.add(p);
                } else {
                    unknownOpcodes.add(i);
                }
            }

            // Opcodes missing from OpcodeSet are posted together under code 256 with the hash.
            if (unknownOpcodes.size() > 0) {
                Message msg = Message.obtain(getReplyHandler(), 256);
                Bundle b = new Bundle();

                b.putByteArray("hash", packet.readBytes(9, 6, true));
                b.putIntegerArrayList("proposedOpcodes", unknownOpcodes);

                msg.setData(b);
                msg.sendToTarget();

            }

            // The request is finished before the reply packets are returned, so they are sent as
            // the last output of this request.
            requestFinish();


            if (retValues.size() > 0) {
                MeshPacket[] retval = new MeshPacket[retValues.size()];
                for (int i = 0; i < retValues.size(); i++) {
                    retval[i] = retValues.get(i);
                }

                return retval;
            }

            return null;
        }
    }

    /**
     * The byte at offset 8 selects which info field follows, compared against DeviceInfoField
     * ordinals, and decides the layout read from offset 9.
     */
    private class DeviceInfoHandler extends PacketResponder {

        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            byte field = packet.readByte(8);

            Bundle b = new Bundle();
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            b.putInt("Info", field);

            // A version reply holds a two-byte vid, a two-byte pid and four version bytes.
            if (field == DeviceInfoField.VID_PID_VERSION.ordinal()) {
                int vid = packet.readInt(9, 2, true);
                int pid = packet.readInt(11, 2, true);
                byte[] ver = packet.readBytes(13, 4, true);

                b.putInt("VidInformation", vid);
                b.putInt("PidInformation", pid);
                b.putByteArray("VersionInformation", ver);
            } else if (field == DeviceInfoField.APPEARANCE.ordinal()) {
                // Appearance is three bytes; conformance, stack version and any other field read
                // eight bytes.
                long appearance = packet.readLong(9, 3, true);
                b.putLong("Information", appearance);
            } else if (field == DeviceInfoField.CONFORMANCE.ordinal()) {
                long conformance = packet.readLong(9, 8, true);
                b.putLong("Conformance", conformance);
            } else if (field == DeviceInfoField.STACK_VERSION.ordinal()) {
                long stackVersion = packet.readLong(9, 8, true);
                b.putLong("StackVersion", stackVersion);

            } else {
                long info = packet.readLong(9, 8, true);
                b.putLong("Information", info);
            }

            requestFinish();

            Message msg = Message.obtain(getReplyHandler(), getClientResponse());
            msg.setData(b);
            msg.sendToTarget();

            return null;
        }
    }

    /**
     * Handles a 0x70 stream start or end: it always answers with 0x72 echoing the announced
     * length, and decides from that length whether a stream begins again or is complete.
     */
    private final class StreamStartHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int length = packet.readInt(8, 2, true);
            int devId = packet.readInt(3, 2, true);
            MeshPacket p = McpNode.getInstance().buildPacket(
                    10,
                    (byte) 114, // 0x72
                    McpNode.getInstance().getLastPacketId(),
                    devId);
            p.writeInt(length, 8, 2, true);

            // A length of 0, or one shorter than what has been received, restarts reception at
            // that length; for example with 24 bytes held, a 0x70 of 10 moves the expected
            // sequence back to 10.
            if ((length == 0) || (length < streamLength)) {
                // Restart receiving
                changeState(4);
                streamLength = length;
            } else {
                // A length equal to or above the received count ends the stream: the length is
                // reported under code 215 and the request finishes; for example 24 after receiving
                // 24 bytes.
                changeState(0);
                Message msg = Message.obtain(getReplyHandler(), 215);
                Bundle b = new Bundle();
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", devId);
                b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
                b.putInt("_ Data length", length);

                msg.setData(b);
                msg.sendToTarget();

                requestFinish();
            }

            return new MeshPacket[]{p};
        }
    }

    /**
     * Accepts a 0x71 fragment only when its sequence number equals the bytes received so far, and
     * always acknowledges with the current count.
     */
    private final class StreamRxHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int sn = packet.readInt(8, 2, true);
            int devId = packet.readInt(3, 2, true);

            // Out-of-order or repeated fragments are not stored; for example with 16 bytes held a
            // fragment numbered 8 is ignored and the reply still says 16.
            if (sn == streamLength) {
                byte[] dat = packet.readBytes(10, packet.getPayloadLength() - 10, false);
                Bundle b = new Bundle();
                // Advancing by the fragment size makes the next expected number the following byte
                // offset, for example 16 + 8 = 24.
                streamLength += dat.length;

                b.putByteArray("DatagramOctets", dat);
                b.putInt("StreamSN", sn);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", devId);
                b.putInt("DESTDEVICEID", packet.readInt(5, 2, true));

                Message msg = Message.obtain(getReplyHandler(), 213);
                msg.setData(b);
                msg.sendToTarget();

                // Each accepted fragment restarts the timeout, so a long stream only times out
                // when it stalls.
                startTimeout();
            }

            MeshPacket p = McpNode.getInstance().buildPacket(
                    10,
                    (byte) 114, // 0x72
                    McpNode.getInstance().getLastPacketId(),
                    devId);
            p.writeInt(streamLength, 8, 2, true);
            return new MeshPacket[]{p};
        }
    }

    /**
     * Serves the DATASTREAM bytes from the request Bundle in chunks of up to eight bytes at
     * whatever offset the peer requests, so the peer drives retransmission.
     */
    private class DatastreamRequestHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            // Without the data in the Bundle there is nothing to send, so the request ends at
            // once.
            if ((state == null) || !state.containsKey("DATASTREAM")) {
                Log.e("Mesh:McpStateMachine", "Failed to get state data!");
                requestFinish();
                return null;
            }

            byte[] data = state.getByteArray("DATASTREAM");
            int devId = packet.readInt(3, 2, true);
            int offset = packet.readInt(8, 2, true);
            startTimeout();

            if (offset < data.length) {
                datastreamOffset = offset;
                // For example 20 bytes are sent as offsets 0, 8 and 16 with sizes 8, 8 and 4.
                int length = Math.min(data.length - datastreamOffset, 8);
                MeshPacket p = McpNode.getInstance().buildPacket(
                        10 + length,
                        (byte) 113, // 0x71
                        McpNode.getInstance().getLastPacketId(),
                        devId);
                p.writeInt(datastreamOffset, 8, 2, true);
                p.encodeBytes(data, datastreamOffset, 10, length, false);

                return new MeshPacket[]{p};
            } else {
                // An offset at or past the end means all data arrived, so a 0x70 announcing the
                // total length is sent and the machine waits in state 6 for the matching 0x72.
                MeshPacket p = McpNode.getInstance().buildPacket(
                        10,
                        (byte) 112, // 0x70
                        McpNode.getInstance().getLastPacketId(),
                        devId);
                p.writeInt(state.getByteArray("DATASTREAM").length, 8, 2, true);
                changeState(6);
                return new MeshPacket[]{p};
            }
        }
    }

    /**
     * Sends an action payload after its first fragment, one eight-byte fragment per
     * acknowledgement; the ack header's top two bits give the fragment the peer last took.
     */
    public class ActionPayloadSender extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle arguments, int opcode) {
            byte[] payload = arguments.getByteArray("Payload");
            int header = packet.readInt(8, 1, false);
            int actionId = arguments.getInt("ActionID");

            if (payload == null) {
                return null;
            }

            // Every bit of the action id must be set in the ack header; otherwise the packet is
            // ignored and the request keeps running.
            if ((actionId & header) != actionId) {
                return null;
            }

            startTimeout();

            // The top two bits of the header hold the fragment index, 0 to 3.
            int idx = (header >> 6) & 0x03;
            if ((idx < 0) || (idx > GpsTime.protocolVersion)) {
                return null;
            }

            // index and byte offset of the next fragment
            int next = idx + 1;
            // Fragments are eight bytes each, so fragment n starts at byte n*8.
            int offset = next * 8;

            // With a 20-byte payload, and GpsTime.protocolVersion above 2, ack index 0 sends 8
            // bytes at offset 8 and ack index 1 sends 4 bytes at 16; ack index 2 falls through to
            // completion.
            if (next < GpsTime.protocolVersion && offset < payload.length) {
                int dl = Math.min(8, payload.length - offset);
                // Header layout: bits 7-6 fragment index, bit 5 set when this fragment reaches the
                // payload end, bits 4-0 the action id.
                header = ((next & 0x03) << 6) |
                        ((((offset + dl) == payload.length) ? 1 : 0) << 5) |
                        (actionId & 0x1F);

                int destId = packet.readInt(3, 2, true);
                MeshPacket p = McpNode.getInstance().buildPacket(dl + 10,
                        (byte) 80, // 0x50
                        McpNode.getInstance().getLastPacketId(),
                        destId);
                p.writeInt(header, 8, 1, true);
                p.encodeBytes(payload, offset, 9, dl, false);

                int transactionId = arguments.getInt("TID");
                // The transaction id byte follows the data, at offset 9 + dl.
                p.writeInt(transactionId, 9 + dl, 1, false);
                return new MeshPacket[]{p};
            } else {
                // Once no fragment is left, code 235 reports the action id plus one and the
                // request finishes.
                Bundle b = new Bundle();
                Message msg = Message.obtain(getReplyHandler(), 235);

                b.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("ActionId", actionId + 1);

                msg.setData(b);
                msg.sendToTarget();
                requestFinish();
            }

            return null;
        }
    }

    /**
     * Collects action fragments from a peer into actionBuffer, answers each one with a 0x51
     * acknowledgement, and once the final fragment is in, decodes the action and its timing
     * fields.
     */
    private class ActionReceiver extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle arguments, int opcode) {
            int header = packet.readInt(8, 1, false);
            packet.readInt(5, 2, true);
            int srcId = packet.readInt(3, 2, true);
            // Fragment data runs from offset 9 to the byte before the last; that last byte is the
            // sequence number echoed in the reply.
            byte[] payload = packet.readBytes(9, packet.getPayloadLength() - 9 - 1, false);
            byte sequence = packet.readByte(packet.copyPayload().length - 1);

            int actionId = header & 0x1F;

            // Index 0 in the top two header bits starts a new action and drops any partly
            // collected one.
            if (header >> 6 == 0x00) {
                actionBuffer = new byte[payload.length];
                System.arraycopy(payload, 0, actionBuffer, 0, payload.length);
            } else if (actionBuffer != null) {
                // Later fragments append to the buffer in arrival order.
                byte[] newBuffer = new byte[actionBuffer.length + payload.length];
                System.arraycopy(actionBuffer, 0, newBuffer, 0, actionBuffer.length);
                System.arraycopy(payload, 0, newBuffer, actionBuffer.length, payload.length);
                actionBuffer = newBuffer;
            } else {
                // A later fragment without a started buffer cannot be placed, so it is neither
                // stored nor acknowledged.
                return null;
            }

            // The final fragment is detected by the header bits in GpsTime.defaultLength all being
            // set.
            if ((header & GpsTime.defaultLength) == GpsTime.defaultLength) {
                Bundle b = new Bundle();
                Message msg = Message.obtain(getReplyHandler(), 234);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", srcId);
                b.putInt("ActionId", actionId + 1);

                // field offsets inside the collected action buffer
                int actionEnd = ByteUtils.readIntFromBytes(actionBuffer, 1, 1, false) + 2;
                // Byte 1 of the buffer gives the message length and byte 2 starts the message. For
                // example byte 1 = 5 puts the time type at 9, start time at 10, repeat time at 14
                // and repeat count at 17, so a recurring action needs 19 bytes.
                int idx = actionEnd + 2;
                int startIdx = idx + 1;
                int repeatTimeIdx = startIdx + 4;
                int repeatIdx = repeatTimeIdx + 3;

                int actionDestId;
                // The target device id is the two bytes at offset 2 of the collected buffer.
                actionDestId = ByteUtils.readIntFromBytes(actionBuffer, 2, 2, true);
                int timeType = ByteUtils.readIntFromBytes(actionBuffer, idx, 1, true);
                b.putInt("ACTIONTIMETYPE", timeType);
                int startTime = ByteUtils.readIntFromBytes(actionBuffer, startIdx, 4, true);
                // Time types 2 and 3 go through GpsTime.toGpsSeconds, types 4 and 5 keep the raw
                // value, and any other type adds no start time.
                if ((timeType == 2) || (timeType == 3)) {
                    long gpsTimestamp = GpsTime.toGpsSeconds(startTime);
                    b.putLong("ACTIONSTARTTIME", gpsTimestamp);
                } else if ((timeType == 4) || (timeType == 5)) {
                    b.putLong("ACTIONSTARTTIME", startTime);
                }

                b.putInt("ACTIONTARGETDEVID", actionDestId);

                // Repeat fields are only read when the buffer length exactly matches the recurring
                // layout; otherwise the action is still delivered without them.
                if ((timeType == 3) ||
                        (timeType == 5)) {
                    if (actionBuffer.length == repeatIdx + 2) {
                        long repeatTime = ByteUtils.readIntFromBytes(actionBuffer, repeatTimeIdx, 3, true);
                        b.putLong("ACTIONREPEATTIME", repeatTime);
                        int numberOfRepeats = ByteUtils.readIntFromBytes(actionBuffer, repeatIdx, 2, true);
                        b.putInt("ACTIONNUMREPEATS", numberOfRepeats);
                    } else {
                        Log.e("Mesh:McpStateMachine",
                                "Invalid packet received. Action time type indicates recurring fields should be present.");
                    }
                }

                // put the action at the end.
                b.putParcelable("Action", MeshMessageParser.parseMessage(ByteUtils.copyOfRange(actionBuffer, 2, actionEnd, false)));

                msg.setData(b);
                msg.sendToTarget();

                // The buffer is released and the request cancelled rather than finished, yet the
                // 0x51 reply below is still returned.
                actionBuffer = null;
                requestCancel();
            }

            // The acknowledgement echoes the received header and sequence byte back to the sender,
            // for every stored fragment including the final one.
            MeshPacket data = McpNode.getInstance().buildPacket(10,
                    (byte) 81, // 0x51
                    McpNode.getInstance().getLastPacketId(),
                    srcId);
            data.writeInt(header, 8, 1, true);
            data.writeInt(sequence, 9, 1, false);

            return new MeshPacket[]{data};
        }
    }

    /**
     * Waits in state 6 for the peer to confirm a datastream by returning its total length; a
     * length that does not match the sent array is ignored and the machine keeps waiting.
     */
    private class DatastreamHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            int length = packet.readInt(8, 2, true);
            byte[] dat = state.getByteArray("DATASTREAM");

            if ((dat == null) || (dat.length != length)) {
                return null;
            }

            // The source id is taken from the request Bundle, not from the packet, and the posted
            // octets are the data that was sent.
            int srcDevice = state.getInt("DeviceIdSrc");
            Message msg = Message.obtain(getReplyHandler(), getClientResponse());
            Bundle b = new Bundle();
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("DeviceIdSrc", srcDevice);
            b.putByteArray("DatagramOctets", dat);

            msg.setData(b);
            msg.sendToTarget();
            requestFinish();

            return null;
        }
    }

    private final class DatagramHandler extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket packet, Bundle state, int opcode) {
            Bundle b = new Bundle();
            // Everything after the one-byte opcode at offset 7 is forwarded as the datagram,
            // posted under code 214.
            b.putByteArray("DatagramOctets", packet.readBytes(8,
                    packet.getPayloadLength() - 8, false));
            b.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            int destDevice = packet.readInt(5, 2, true);
            b.putInt("DESTDEVICEID", destDevice);

            b.putInt("MESHREQUESTID", getUniqueHandle());
            Message msg = Message.obtain(getReplyHandler(), 214);
            msg.setData(b);
            msg.sendToTarget();

            requestFinish();

            return null;
        }
    }

    /**
     * Packet source of the datastream state: it rewinds the send offset and marks the machine
     * running without sending anything, so the peer's first 0x72 request starts the transfer.
     */
    private class ResetHandler extends BundlePacketSource {
        @Override
        MeshPacket[] getPackets(Bundle state) {
            datastreamOffset = 0;
            setRunning(true);
            return null;
        }
    }

}
