// Stand-in for PacketEvents' common packet type.
package com.github.retrooper.packetevents.protocol.packettype;

public interface PacketTypeCommon {
}
