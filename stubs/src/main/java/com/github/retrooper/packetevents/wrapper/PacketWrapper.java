// Stand-in for PacketEvents' packet reader over the stand-in's ByteBuffers.
package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.resources.ResourceLocation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PacketWrapper {
    private final ByteBuffer buffer;

    public PacketWrapper(Object buffer) {
        this.buffer = (ByteBuffer) buffer;
    }

    public static PacketWrapper createUniversalPacketWrapper(Object buffer) {
        return new PacketWrapper(buffer);
    }

    public int readVarInt() {
        int value = 0;
        // Has no five-byte limit here, while PacketEvents throws on a longer VarInt.
        for (int shift = 0; ; shift += 7) {
            byte next = buffer.get();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public ResourceLocation readIdentifier() {
        byte[] text = new byte[readVarInt()];
        buffer.get(text);
        return new ResourceLocation(new String(text, StandardCharsets.UTF_8));
    }
}
