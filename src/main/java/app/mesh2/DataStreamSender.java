/*
 * Sends a byte stream to a device either as a tracked request, with the data carried in a Bundle
 * as state data, or as one fire-and-forget packet that holds at most ten data bytes.
 */
package app.mesh2;

import android.os.Bundle;

public final class DataStreamSender {
    public static int defaultPayloadLength = 8;

    public static int sendDataStream(int deviceHash, byte[] data, boolean reliable) {

        Bundle PacketData = new Bundle();
        PacketData.putByteArray("DATASTREAM", data);
        PacketData.putInt("DeviceIdSrc", deviceHash);

        if (reliable) {

            MeshPacket p = McpNode.getInstance().buildPacket(10, (byte) 112, McpNode.getInstance().getLastPacketId(), deviceHash);

            p.writeInt(0, 8, 2, true);

            // Returns the request id from sendRequestWithFlag; the unreliable branch returns 0
            // instead.
            return McpNode.getInstance().sendRequestWithFlag(p, 3, PacketData, 212, true);

        } else {

            // Bytes past the tenth are not sent: 25 bytes give a 10-byte payload and a first
            // buildPacket argument of 18.
            int payloadLength = Math.min(data.length, 10);

            MeshPacket p = McpNode.getInstance().buildPacket(8 + payloadLength, (byte) 115, McpNode.getInstance().getLastPacketId(), deviceHash);
            p.encodeBytes(data, 0, 8, payloadLength, false);

            //send the packet
            McpNode.getInstance().forwardPacket(p);
        }
        return 0;
    }

}
