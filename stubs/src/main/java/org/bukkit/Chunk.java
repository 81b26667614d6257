// Stand-in for a Bukkit chunk: an entity is in the chunk of its location.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private volatile boolean loaded = true;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isEntitiesLoaded() {
        return loaded;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    public boolean unload() {
        // Entities stay in the world after this; a real server unloads them with the chunk.
        loaded = false;
        world.chunks.remove(List.of(x, z));
        return true;
    }
}
