// Stand-in for PacketEvents' packet types: the server packets the stand-in server sends.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {
    private PacketType() {
    }

    public static final class Play {
        private Play() {
        }

        public enum Server implements PacketTypeCommon {
            /**
             * Lists only three server packets here, while PacketEvents' enum lists every play
             * packet.
             */
            NAMED_SOUND_EFFECT, SOUND_EFFECT, PARTICLE
        }
    }
}
