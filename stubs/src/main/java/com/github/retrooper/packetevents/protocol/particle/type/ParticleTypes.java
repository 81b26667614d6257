// Stand-in for PacketEvents' particle registry: one type per identifier.
package com.github.retrooper.packetevents.protocol.particle.type;

import com.github.retrooper.packetevents.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ParticleTypes {
    private static final Map<String, ParticleType> TYPES = new ConcurrentHashMap<>();
    public static final ParticleType SWEEP_ATTACK = getByName("sweep_attack");

    private ParticleTypes() {
    }

    /**
     * An unknown name gets a new type here, while PacketEvents returns null.
     */
    public static ParticleType getByName(String name) {
        return TYPES.computeIfAbsent(new ResourceLocation(name).toString(), id -> new ParticleType());
    }
}
