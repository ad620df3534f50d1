package app.mesh2;

import android.os.Bundle;

/**
 * This class is used to create a responder function for a received {@link MeshPacket}
 * to process it.
 * @see #respond(MeshPacket, Bundle, int)
 */
abstract class PacketResponder 
{
    /**
     * Package-private, so responders are defined only inside app.mesh2, where State maps opcodes
     * to them.
     */
    PacketResponder() {}

    /**
     * This function will generate a set of packets in reply to
     * its parameter packet.
     * @param packet The packet to generate a response with.
     * @param bundle The data that was passed to Mesh Stack.
     * @param opCode The 16-bit opcode of the received packet.
     * @return The array of generated packets.
     * @see MeshPacket
     */
    abstract MeshPacket[] respond(MeshPacket packet, Bundle bundle, int opCode);
}
// end of the class.
