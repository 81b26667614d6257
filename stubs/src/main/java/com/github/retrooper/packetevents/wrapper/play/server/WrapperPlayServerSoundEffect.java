// Stand-in for PacketEvents' sound packet: a holder of 0 is followed by an inline identifier; any
// other value is a registry id the stand-in cannot resolve, so the sound is null.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.netty.buffer.ByteBufHelper;
import com.github.retrooper.packetevents.protocol.sound.Sound;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public class WrapperPlayServerSoundEffect extends PacketWrapper {
    private final Sound sound;

    public WrapperPlayServerSoundEffect(PacketSendEvent event) {
        super(ByteBufHelper.duplicate(event.getByteBuf()));
        // PacketEvents resolves a registry id through its sound registry instead.
        sound = readVarInt() == 0 ? new Sound(readIdentifier()) : null;
    }

    public Sound getSound() {
        return sound;
    }
}
