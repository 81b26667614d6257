// Stand-in for PacketEvents' API: init() hooks it into the stand-in server's outgoing packets,
// terminate() unhooks it.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.manager.player.PlayerManager;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;

import java.nio.ByteBuffer;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class PacketEventsAPI<T> {
    public static final String VERSION = "2.0.0-stand-in";

    private final T plugin;
    private final EventManager eventManager = new EventManager();
    private final PlayerManager playerManager = new PlayerManager(this);
    private final Server.PacketHook hook = (player, type, data) -> {
        PacketSendEvent event = new PacketSendEvent(player, PacketType.Play.Server.valueOf(type), ByteBuffer.wrap(data));
        eventManager.callEvent(event);
        return event.isCancelled();
    };
    private volatile boolean loaded, initialized, terminated;

    public PacketEventsAPI(T plugin) {
        this.plugin = plugin;
    }

    public T getPlugin() {
        return plugin;
    }

    /**
     * Returns a String here, where PacketEvents' getVersion returns a PEVersion.
     */
    public String getVersion() {
        return VERSION;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void load() {
        loaded = true;
    }

    public void init() {
        Bukkit.getServer().addPacketHook(hook);
        initialized = true;
    }

    public void terminate() {
        Bukkit.getServer().removePacketHook(hook);
        initialized = false;
        terminated = true;
    }
}
