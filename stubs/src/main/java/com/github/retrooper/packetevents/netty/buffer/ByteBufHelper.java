// Stand-in for PacketEvents' buffer helper; the stand-in's buffers are java.nio.ByteBuffers.
package com.github.retrooper.packetevents.netty.buffer;

import java.nio.ByteBuffer;

public final class ByteBufHelper {
    private ByteBufHelper() {
    }

    public static Object duplicate(Object buffer) {
        return ((ByteBuffer) buffer).duplicate();
    }
}
