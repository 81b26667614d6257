// Stand-in for a Bukkit world: its entities and loaded chunks. Spawning an entity loads its chunk.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class World {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    final Map<List<Integer>, Chunk> chunks = new ConcurrentHashMap<>();

    /**
     * Takes an entity already made; Bukkit's spawn takes a location and class and builds the
     * entity.
     */
    public <T extends Entity> T spawn(T entity) {
        getChunkAt(entity.getLocation());
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        return entities.stream().filter(Entity::isValid).toList();
    }

    public List<LivingEntity> getLivingEntities() {
        return getEntities().stream().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), key -> new Chunk(this, x, z));
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(Chunk[]::new);
    }
}
