package app.mesh2;

import java.util.HashMap;

/**
 * Minimum MCP packet length (header of 8 bytes, opcode included, plus the fields read) for each
 * opcode the MCP node handles. Packets of other opcodes, or shorter ones, are dropped by
 * {@link McpNode#isFilterable(MeshPacket)}.
 */
final class ModelMap {
    static final HashMap<Integer, Integer> expectedLengths = new HashMap<>();

    static {
        // Data stream and datagram (McpStateMachine).
        expectedLengths.put(0x70, 10);
        expectedLengths.put(0x71, 10);
        expectedLengths.put(0x72, 10);
        expectedLengths.put(0x73, 9);
        // Sensor, actuator, action, beacon and proxy responders.
        expectedLengths.put(0x26, 10);
        expectedLengths.put(0x28, 10);
        expectedLengths.put(0x21, 9);
        expectedLengths.put(0x31, 9);
        expectedLengths.put(0x35, 10);
        expectedLengths.put(0x50, 11);
        expectedLengths.put(0x51, 10);
        expectedLengths.put(0x66, 14);
        expectedLengths.put(0x67, 13);
        expectedLengths.put(0x6F, 9);
        expectedLengths.put(0x1A, 9);
        expectedLengths.put(0x0C, 17);
        expectedLengths.put(0x00, 9);
        expectedLengths.put(0xEF03, 18);
        expectedLengths.put(0xEF10, 18);
        expectedLengths.put(0xEF11, 18);
        expectedLengths.put(0xEF30, 17);
        // Decoded by McpMessageProcessor: 8 plus the length of its fields.
        expectedLengths.put(0x0A, 16);
        expectedLengths.put(0x14, 11);
        expectedLengths.put(0x0E, 10);
        expectedLengths.put(0x11, 13);
        expectedLengths.put(0x79, 16);
        expectedLengths.put(0x8905, 9);
        expectedLengths.put(0x8A08, 16);
        expectedLengths.put(0x8A0D, 9);
        expectedLengths.put(0x8A0E, 9);
        expectedLengths.put(0x8201, 14);
        expectedLengths.put(0x8401, 9);
        expectedLengths.put(0x53, 12);
        expectedLengths.put(0x55, 12);
        expectedLengths.put(0x8102, 14);
        expectedLengths.put(0x8301, 10);
        expectedLengths.put(0x77, 10);
        expectedLengths.put(0x04, 16);
        expectedLengths.put(0x24, 11);
        expectedLengths.put(0x08, 15);
        expectedLengths.put(0x63, 17);
        expectedLengths.put(0x65, 13);
        expectedLengths.put(0x6B, 9);
        expectedLengths.put(0x6D, 17);
        expectedLengths.put(0x7B, 9);
        expectedLengths.put(0xEF04, 14);
        expectedLengths.put(0x42, 17);
        expectedLengths.put(0x43, 13);
        expectedLengths.put(0x45, 16);
        expectedLengths.put(0x46, 16);
        expectedLengths.put(0x02, 12);
    }

    private ModelMap() {
    }

    /**
     * Two-byte opcode as McpStateMachine reads it: first byte high, second low.
     */
    static int extendedOpcode(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
