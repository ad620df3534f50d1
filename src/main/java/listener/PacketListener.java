package listener;

import app.device.packet.Packet;

/**
 * Told when a packet it was attached to has been handed on. Only app.device.packet names it;
 * nothing sends packets through it yet.
 */
public interface PacketListener {

    void onPacketSent(Packet packet);
}
