// Stand-in for PacketEvents' player manager: once the API is initialised, each joined player has a
// user with the protocol version the player joined with.
package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.protocol.player.User;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class PlayerManager {
    private final PacketEventsAPI<?> api;
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public PlayerManager(PacketEventsAPI<?> api) {
        this.api = api;
    }

    public User getUser(Object player) {
        if (!api.isInitialized() || !(player instanceof Player joined) || !joined.isOnline()) return null;
        return users.computeIfAbsent(joined.getUniqueId(),
                id -> new User(ClientVersion.getById(joined.getProtocolVersion())));
    }

    public ClientVersion getClientVersion(Object player) {
        User user = getUser(player);
        return user == null ? null : user.getClientVersion();
    }
}
