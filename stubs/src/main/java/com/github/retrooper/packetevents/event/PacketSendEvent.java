// Stand-in for PacketEvents' outgoing packet event: the player, the packet type and its bytes.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public class PacketSendEvent {
    private final Object player;
    private final PacketTypeCommon packetType;
    private final Object byteBuf;
    private boolean cancelled;

    public PacketSendEvent(Object player, PacketTypeCommon packetType, Object byteBuf) {
        this.player = player;
        this.packetType = packetType;
        this.byteBuf = byteBuf;
    }

    public Object getPlayer() {
        return player;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    public Object getByteBuf() {
        return byteBuf;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
