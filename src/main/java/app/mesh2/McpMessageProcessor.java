/*
 * Keeps a static registry that maps MCP opcodes to processors, each of which turns a matching
 * packet's payload into a Bundle and posts it to a Handler. Callers register an opcode, chain
 * addField calls to describe where each value sits, and later call dispatch with an incoming
 * opcode. dispatch looks up the processor, rejects payloads shorter than its minimum length, and
 * otherwise calls deliver. deliver reads two id fields and every described field from the payload,
 * then sends a Message whose what is the processor's message id. Registration must happen before
 * dispatch for an opcode to be recognised.
 */
package app.mesh2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

final class McpMessageProcessor {
    /**
     * Shared by all instances; registering the same key again replaces the earlier processor.
     */
    private static HashMap<Integer, McpMessageProcessor> processorsByOpcode;
    private int id;
    private int minLength;
    private ArrayList<FieldSpec> fields;

    private class FieldSpec {
        public McpMessageProcessor.FieldType type;
        public String key;
        public int size;
        public int offset;
        /**
         * Starts true and is passed as the reverse argument to the multi-byte reads in deliver.
         */
        public boolean enabled = true;

        public FieldSpec(McpMessageProcessor.FieldType type, int offset, int size, String namedResId) {
            this.type = type;
            this.offset = offset;
            this.size = size;
            this.key = namedResId;
        }
    }

    enum FieldType {
        UNKNOWN,
        INT,
        LONG,
        BYTE_ARRAY,
        BYTE,
        BOOLEAN;

        private FieldType() {
        }
    }

    static {
        processorsByOpcode = new HashMap<>();
    }

    // Two-byte opcodes are keyed as (highByte << 8) | lowByte.
    static McpMessageProcessor registerOpcode16(byte highByte, byte lowByte, int messageId) {
        McpMessageProcessor msgProc = new McpMessageProcessor();
        msgProc.id = messageId;
        msgProc.minLength = 8;
        // Masking with 255 stops sign extension: high 0x8A and low 0x0C give 0x8A00 | 0x0C =
        // 0x8A0C, while an unmasked (byte) 0x8A would shift as -118 and give a negative key.
        processorsByOpcode.put((highByte & 255) << 8 | lowByte & 255, msgProc);
        return msgProc;
    }

    static McpMessageProcessor registerOpcode8(byte id, int messageId) {
        McpMessageProcessor msgProc = new McpMessageProcessor();
        msgProc.id = messageId;
        // The base of 8 covers the header bytes, which hold the source and destination ids read in
        // deliver.
        msgProc.minLength = 8;
        processorsByOpcode.put(id & 255, msgProc);
        return msgProc;
    }

    static McpMessageProcessor forOpcode(int opcode) {
        return processorsByOpcode.get(opcode);
    }

    static boolean dispatch(int opcode, Handler meshHandler, int requestId, MeshPacket packet) {
        boolean dispatched = false;
        // An opcode with no processor returns false silently; only a registered but too-short
        // packet is logged.
        if (processorsByOpcode.containsKey(opcode)) {
            dispatched = true;
            McpMessageProcessor msgProc = processorsByOpcode.get(opcode);
            if (packet.getPayloadLength() < msgProc.minLength) {
                Log.e("McpMessageProcessor", "MCP packet with opcode " + String.format("0x%x", opcode) + " is too short");
                dispatched = false;
            } else {
                processorsByOpcode.get(opcode).deliver(meshHandler, requestId, packet);
            }
        }

        return dispatched;
    }

    McpMessageProcessor() {
        this.fields = new ArrayList();
    }

    McpMessageProcessor addField(McpMessageProcessor.FieldType type, int offset, int length, String namedResId) {
        this.fields.add(new McpMessageProcessor.FieldSpec(type, offset, length, namedResId));
        // Each field adds its own length, so fields of 2 and 4 bytes raise the minimum from 8 to
        // 14 payload bytes.
        this.minLength += length;
        return this;
    }

    void deliver(Handler meshHandler, int requestId, MeshPacket packet) {
        Message msg = meshHandler.obtainMessage(this.id);
        if (this.fields.size() >= 0) {
            Bundle data = new Bundle();
            // Source id is bytes 3 to 4 and destination id bytes 5 to 6, both read with the
            // reverse flag set.
            data.putInt("DeviceIdSrc", packet.readInt(3, 2, true));
            data.putInt("DESTDEVICEID", packet.readInt(5, 2, true));
            data.putInt("MESHREQUESTID", requestId);

            for (McpMessageProcessor.FieldSpec field : this.fields) {
                // BYTE and BOOLEAN read one byte and ignore size; UNKNOWN matches no case and adds
                // nothing to the bundle.
                switch (field.type) {
                    case BYTE_ARRAY:
                        data.putByteArray(field.key, packet.readBytes(field.offset, field.size, field.enabled));
                        break;
                    case INT:
                        data.putInt(field.key, packet.readInt(field.offset, field.size, field.enabled));
                        break;
                    case BOOLEAN:
                        // readByte is signed, so any non-zero byte, 0x80 to 0xFF included, decodes as true.
                        data.putBoolean(field.key, packet.readByte(field.offset) != 0);
                        break;
                    case BYTE:
                        data.putByte(field.key, packet.readByte(field.offset));
                        break;
                    case LONG:
                        data.putLong(field.key, packet.readLong(field.offset, field.size, field.enabled));
                        break;
                }
            }

            msg.setData(data);
        }

        // The message is sent even when no field was added, still carrying the two ids and the
        // request id.
        msg.sendToTarget();
    }

    int getHandleId() {
        return this.id;
    }
}
