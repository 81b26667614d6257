// Stand-in for PacketEvents' base packet listener.
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerCommon {
    public void onPacketSend(PacketSendEvent event) {
    }
}
