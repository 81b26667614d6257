// Stand-in for PacketEvents' particle type; ParticleTypes keeps one per identifier.
package com.github.retrooper.packetevents.protocol.particle.type;

public class ParticleType {
    ParticleType() {
    }
}
