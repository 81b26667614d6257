// Stand-in for PacketEvents' sound.
package com.github.retrooper.packetevents.protocol.sound;

import com.github.retrooper.packetevents.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation soundId;

    public Sound(ResourceLocation soundId) {
        this.soundId = soundId;
    }

    public ResourceLocation getSoundId() {
        return soundId;
    }
}
