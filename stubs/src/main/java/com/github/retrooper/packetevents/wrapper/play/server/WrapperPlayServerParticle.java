// Stand-in for PacketEvents' particle packet: the particle type's identifier.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.netty.buffer.ByteBufHelper;
import com.github.retrooper.packetevents.protocol.particle.Particle;
import com.github.retrooper.packetevents.protocol.particle.type.ParticleTypes;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public class WrapperPlayServerParticle extends PacketWrapper {
    private final Particle particle;

    public WrapperPlayServerParticle(PacketSendEvent event) {
        super(ByteBufHelper.duplicate(event.getByteBuf()));
        // Reads only the particle type; PacketEvents also reads position, offsets, speed and
        // count.
        particle = new Particle(ParticleTypes.getByName(readIdentifier().toString()));
    }

    public Particle getParticle() {
        return particle;
    }
}
