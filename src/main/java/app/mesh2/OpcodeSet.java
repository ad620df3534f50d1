/*
 * Holds a fixed set of opcode values and answers whether a given int is among them. One-byte
 * opcodes are stored as their plain value, and two-byte opcodes as (high << 8) | low, the same
 * form McpMessageProcessor uses for its registry keys. The set is private and filled only by the
 * static block when the class loads, so membership does not change at runtime.
 */
package app.mesh2;

import java.util.HashSet;
import java.util.Set;

public class OpcodeSet {
    /**
     * A HashSet, so adding a value twice would leave a single entry.
     */
    private static Set<Integer> opcodes = new HashSet<Integer>();

    static {
        opcodes.add(0xd);
        opcodes.add(0xf);
        opcodes.add(0xe);
        opcodes.add(0x10);
        opcodes.add(0x11);
        // 0xef10 is a two-byte opcode with high byte 0xEF and low byte 0x10; values below 0x100
        // are single-byte opcodes.
        opcodes.add(0xef10);
        opcodes.add(0xef11);
        opcodes.add(0x8a0c);
        opcodes.add(0x8a06);
        opcodes.add(0x8a05);
        opcodes.add(0x8a08);
        opcodes.add(0x8a0a);
        opcodes.add(0x8a01);
        opcodes.add(0x8a07);
        opcodes.add(0x8a0d);
        opcodes.add(0x8a03);
        opcodes.add(0xef41);
        opcodes.add(0xef40);
        opcodes.add(0xef42);
        opcodes.add(0x66);
        opcodes.add(0x64);
        opcodes.add(0x62);
        opcodes.add(0x60);
        opcodes.add(0x68);
        opcodes.add(0x63);
        opcodes.add(0x65);
        opcodes.add(0x67);
        opcodes.add(0x46);
        opcodes.add(0x45);
        opcodes.add(0x48);
        opcodes.add(0x44);
        opcodes.add(0x47);
        opcodes.add(0x43);
        opcodes.add(0x42);
        opcodes.add(0x40);
        opcodes.add(0x41);
        opcodes.add(0x72);
        opcodes.add(0x73);
        opcodes.add(0x70);
        opcodes.add(0x71);
        opcodes.add(0xef02);
        opcodes.add(0xef01);
        opcodes.add(0xef03);
        opcodes.add(0xef04);
        opcodes.add(0xef05);
        opcodes.add(0x8903);
        opcodes.add(0x8901);
        opcodes.add(0x8905);
        opcodes.add(0x8904);
        opcodes.add(0x78);
        opcodes.add(0x79);
        opcodes.add(0x7b);
        opcodes.add(0x7a);
        opcodes.add(0x50);
        opcodes.add(0x56);
        opcodes.add(0x51);
        opcodes.add(0x53);
        opcodes.add(0x52);
        opcodes.add(0x55);
        opcodes.add(0x54);
        opcodes.add(0x25);
        opcodes.add(0x27);
        opcodes.add(0x22);
        opcodes.add(0x29);
        opcodes.add(0x20);
        opcodes.add(0x28);
        opcodes.add(0x24);
        opcodes.add(0x23);
        opcodes.add(0x21);
        opcodes.add(0x8102);
        opcodes.add(0x8100);
        opcodes.add(0x8101);
        opcodes.add(0x6d);
        opcodes.add(0x6b);
        opcodes.add(0x6a);
        opcodes.add(0x69);
        opcodes.add(0x6c);
        opcodes.add(0x6f);
        opcodes.add(0x6e);
        // Zero is a member, so contains(0) returns true.
        opcodes.add(0);
        opcodes.add(2);
        opcodes.add(1);
        opcodes.add(0x8301);
        opcodes.add(0x8300);
        opcodes.add(0xc);
        opcodes.add(0x7);
        opcodes.add(0x4);
        opcodes.add(0x8);
        opcodes.add(0x9);
        opcodes.add(0x3);
        opcodes.add(0xa);
        opcodes.add(0x5);
        opcodes.add(0xb);
        opcodes.add(0x6);
        opcodes.add(0x8401);
        opcodes.add(0x8400);
        opcodes.add(0x8200);
        opcodes.add(0x8201);
        opcodes.add(0x7f);
        opcodes.add(0x77);
        opcodes.add(0x75);
        opcodes.add(0x76);
        opcodes.add(0x34);
        opcodes.add(0x30);
        opcodes.add(0x35);
        opcodes.add(0x31);
        opcodes.add(0x33);
        opcodes.add(0x1a);
        opcodes.add(0xef30);
    }

    /**
     * The int is autoboxed for the lookup, which takes constant time on average.
     */
    public static boolean contains(int opcode) {
        return opcodes.contains(opcode);
    }

}
