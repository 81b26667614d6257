// Stand-in for PacketEvents' Bukkit builder: makes an API owned by the given plug-in.
package io.github.retrooper.packetevents.factory.spigot;

import com.github.retrooper.packetevents.PacketEventsAPI;

import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {
    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI<Plugin> build(Plugin plugin) {
        return new PacketEventsAPI<>(plugin);
    }
}
