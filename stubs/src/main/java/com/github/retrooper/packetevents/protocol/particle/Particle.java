// Stand-in for PacketEvents' particle.
package com.github.retrooper.packetevents.protocol.particle;

import com.github.retrooper.packetevents.protocol.particle.type.ParticleType;

/**
 * Holds only a type, while PacketEvents' Particle also carries particle data.
 */
public class Particle {
    private final ParticleType type;

    public Particle(ParticleType type) {
        this.type = type;
    }

    public ParticleType getType() {
        return type;
    }
}
