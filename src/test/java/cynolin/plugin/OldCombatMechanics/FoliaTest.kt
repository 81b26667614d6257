/*
 * Runs the shared RegionTasks cases on a Folia server and adds cases of its own. These cover tasks
 * on removed entities, async work, chunk-by-chunk entity visits and the dropping of unmatched
 * attack attempts.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.RegionTasks
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import net.minecraft.server.Combat
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** RegionTasks and AttackCooldownSnapshot on a Folia server. */
class FoliaTest : RegionTasksTest(true) {
    @Test
    fun `a removed entity's task runs its retired callback at once`() {
        val zombie = world.spawn(LivingEntity(Location(world, 1.0, 64.0, 0.0)))
        zombie.remove()
        // The retired callback runs during this call, at tick 0 on the primary thread, so the main
        // task never runs and the tick adds nothing.
        RegionTasks.later(plugin, zombie, task("task"), task("retired"), 1).cancel()
        server.tick()
        assertEquals(listOf("retired 0 true"), ran)
    }

    @Test
    fun `runs async work off the region threads`() {
        val later = CompletableFuture<Boolean>()
        val now = CompletableFuture<Boolean>()
        RegionTasks.asyncLater(plugin, { later.complete(server.isPrimaryThread) }, 1)
        RegionTasks.asyncLater(plugin, { now.complete(server.isPrimaryThread) }, 0)
        // Both futures complete with false, so neither delay ran on the primary thread; get waits
        // at most five seconds.
        assertEquals(listOf(false, false), listOf(later, now).map { it.get(5, TimeUnit.SECONDS) })
    }

    @Test
    fun `visits living entities chunk by chunk, skipping unloaded chunks and a disabled plug-in`() {
        val far = world.spawn(LivingEntity(Location(world, 40.0, 64.0, 0.0)))
        val near = world.spawn(LivingEntity(Location(world, 1.0, 64.0, 0.0)))
        world.spawn(Entity(Location(world, 2.0, 64.0, 0.0)))
        val visited = mutableListOf<Entity>()
        RegionTasks.forEachLivingEntity(plugin) { visited += it }
        // Nothing runs until the tick, when each chunk's entities are visited; the plain Entity at
        // x 2 is never visited.
        assertEquals(emptyList<Entity>(), visited)
        server.tick()
        assertEquals(setOf(player, near, far), visited.toSet())

        visited.clear()
        RegionTasks.forEachLivingEntity(plugin) { visited += it }
        // far, at x 40, lies in chunk x 2 (40 / 16), while near, at x 1, lies in chunk x 0, so
        // unloading before the tick loses only far.
        world.getChunkAt(far.location).unload()
        server.tick()
        assertEquals(setOf(player, near), visited.toSet())

        visited.clear()
        RegionTasks.forEachLivingEntity(plugin) { visited += it }
        // A plug-in disabled before the tick gets no visits at all.
        server.pluginManager.disablePlugin(plugin)
        server.tick()
        assertEquals(emptyList<Entity>(), visited)
    }

    @Test
    fun `drops an unmatched attack attempt after a tick`() {
        Combat.attack(player, world.spawn(LivingEntity(Location(world, 1.0, 64.0, 0.0))))
        assertEquals(1, attempts().size)
        server.tick()
        assertEquals(0, attempts().size)
    }
}
