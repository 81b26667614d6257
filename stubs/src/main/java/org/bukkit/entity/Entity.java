// Stand-in for a Bukkit entity: an id, a location and Folia's scheduler; remove() retires it.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private volatile boolean removed;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Only remove() clears this here; Bukkit also gives false for dead or never-spawned entities.
     */
    public boolean isValid() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }
}
