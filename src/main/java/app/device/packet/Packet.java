/*
 * Message base holding a fixed numeric type and an assignable listener.
 */
package app.device.packet;

import listener.PacketListener;

public class Packet {
    public final int type;
    public PacketListener listener;

    public Packet(int type) {
        this.type = type;
    }
}
