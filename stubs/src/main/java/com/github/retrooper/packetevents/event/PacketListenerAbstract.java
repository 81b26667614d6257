// Stand-in for PacketEvents' listener class that plug-ins extend.
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerAbstract extends PacketListenerCommon {
}
