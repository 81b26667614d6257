// Stand-in for PacketEvents' namespaced identifier: namespace:path, minecraft when left out.
package com.github.retrooper.packetevents.resources;

public class ResourceLocation {
    private final String namespace;
    private final String key;

    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        namespace = colon < 0 ? "minecraft" : location.substring(0, colon);
        key = location.substring(colon + 1);
    }

    /**
     * Has no equals here, unlike PacketEvents, so compare by toString.
     */
    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
