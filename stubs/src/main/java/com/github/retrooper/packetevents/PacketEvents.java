// Stand-in for PacketEvents' static holder of the running API.
package com.github.retrooper.packetevents;

public final class PacketEvents {
    private static volatile PacketEventsAPI<?> api;

    private PacketEvents() {
    }

    public static PacketEventsAPI<?> getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI<?> api) {
        PacketEvents.api = api;
    }
}
