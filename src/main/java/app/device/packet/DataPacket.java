/*
 * A Packet of type 0x02 that pairs an integer address with a payload array, which is stored by
 * reference.
 */
package app.device.packet;

public class DataPacket extends Packet {
    public final int address;
    public final byte[] payload;
    public DataPacket(int address, byte[] payload) {
        super(0x02);
        this.address = address;
        this.payload = payload;
    }
}
