/*
 * Checks that RegionTasks runs work on the right thread at the right tick on Paper, and through
 * the Folia subclass on Folia too. Each task records its name, the tick it ran at and whether it
 * ran on the primary thread. A single list comparison therefore checks timing, thread and order at
 * once.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.RegionTasks
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/** The RegionTasks cases that hold on both brands; each subclass runs in a JVM of its own. */
abstract class RegionTasksTest(folia: Boolean) {
    protected val started = Started(folia)
    protected val server = started.server
    protected val plugin = started.plugin
    protected val player = server.join(767)
    protected val world = server.worlds[0]
    /**
     * A thread-safe list, since async tasks append to it from other threads.
     */
    protected val ran = CopyOnWriteArrayList<String>()
    protected fun task(name: String) = Runnable { ran += "$name ${server.currentTick} ${server.isPrimaryThread}" }

    @Test
    fun `runs each task on the owning thread at its tick`() {
        RegionTasks.at(plugin, player.location, task("at"))
        RegionTasks.onEntity(plugin, player, task("onEntity"))
        // Scheduled from a thread that does not own the region, these run on the next tick rather
        // than at once.
        CompletableFuture.runAsync {
            RegionTasks.at(plugin, player.location, task("at elsewhere"))
            RegionTasks.onEntity(plugin, player, task("onEntity elsewhere"))
        }.join()
        RegionTasks.later(plugin, player, task("later"), 2)
        RegionTasks.later(plugin, player, task("cancelled"), 2).cancel()
        RegionTasks.globalLater(plugin, task("globalLater"), 3)
        RegionTasks.globalLater(plugin, task("cancelled"), 3).cancel()
        var runs = 0
        // Delay 1 and period 1: the condition returns true at its first run and false at its
        // second, so it runs at ticks 1 and 2 only.
        RegionTasks.repeatWhile(plugin, player, { ran += "repeat ${server.currentTick}"; ++runs < 2 }, 1, 1)
        repeat(4) { server.tick() }
        // Within tick 1 the cross-thread tasks come before the repeat; the cancelled tasks never
        // appear, and tick 4 runs nothing.
        assertEquals(listOf("at 0 true", "onEntity 0 true", "at elsewhere 1 true", "onEntity elsewhere 1 true", "repeat 1",
            "later 2 true", "repeat 2", "globalLater 3 true"), ran)
    }
}

class RegionTasksPaperTest : RegionTasksTest(false) {
    @Test
    fun `runs async work off the primary thread after its delay in ticks`() {
        val done = CompletableFuture<String>()
        RegionTasks.asyncLater(plugin, { task("async").run(); done.complete(ran.last()) }, 2)
        RegionTasks.asyncLater(plugin, task("cancelled"), 2).cancel()
        server.tick()
        assertFalse(done.isDone)
        server.tick()
        assertEquals("async 2 false", done.get(5, TimeUnit.SECONDS))
        assertEquals(listOf("async 2 false"), ran)
    }

    @Test
    fun `visits online players and living entities only`() {
        val zombie = world.spawn(LivingEntity(Location(world, 40.0, 64.0, 0.0)))
        world.spawn(Entity(Location(world, 1.0, 64.0, 0.0)))
        val visited = mutableListOf<Entity>()
        RegionTasks.forEachPlayer(plugin) { visited += it }
        RegionTasks.forEachLivingEntity(plugin) { visited += it }
        // The player appears twice, once for each visit. The zombie is reached at once with no
        // tick on Paper, and the plain Entity is never visited.
        assertEquals(listOf(player, player, zombie), visited)
    }
}
