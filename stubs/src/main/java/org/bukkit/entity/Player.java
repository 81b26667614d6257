// Stand-in for a Bukkit player: the protocol version it joined with and the packets that reached it.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class Player extends HumanEntity {
    private final int protocolVersion;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public Player(Location location, int protocolVersion) {
        super(location);
        this.protocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isOnline() {
        return isValid();
    }

    /** One line for each packet delivered to the client, such as "sound minecraft:block.note_block.harp". */
    public List<String> getReceived() {
        return received;
    }
}
