package app.mesh2;

/**
 * This class is used to send multiple {@link McpPacket}s.
 * @see #getPackets()
 */
abstract class MultiPacketSource
{
    /**
     * Called from the timeout; null or empty output resets the machine.
     */
    MultiPacketSource() {}

    /**
     * This method will be used by Mesh Stack to generate multiple McpPackets.
     * @return The array of generated McpPackets. 
     * @see McpPacket
     */
    abstract McpPacket[] getPackets();
}
