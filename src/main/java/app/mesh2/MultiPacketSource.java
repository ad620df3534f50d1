package app.mesh2;

/**
 * This class is used to send multiple {@link MeshPacket}s.
 * @see #getPackets()
 */
abstract class MultiPacketSource
{
    /**
     * Called from the timeout; null or empty output resets the machine.
     */
    MultiPacketSource() {}

    /**
     * This method will be used by Mesh Stack to generate multiple MeshPackets.
     * @return The array of generated MeshPackets. 
     * @see MeshPacket
     */
    abstract MeshPacket[] getPackets();
}
