/*
 * Checks PacketLifecycle's rules against Recorder, a backend that logs each call and throws on
 * chosen ones, plus one PacketSupport case on a real listener chain. A listener registers once and
 * unregisters once. A failed register degrades only its own feature, while a failed load or
 * initialise fails every feature. close unregisters everything and then terminates, and nothing
 * happens after it. Each problem reaches reports as a single message.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.PacketLifecycle
import cynolin.plugin.OldCombatMechanics.utilities.PacketLifecycle.State
import cynolin.plugin.OldCombatMechanics.utilities.PacketSupport
import org.bukkit.Server
import org.bukkit.plugin.PluginDescriptionFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PacketRulesTest {
    /**
     * Each call is recorded before it may throw, so calls also lists the steps that failed.
     */
    private class Recorder(private val failing: Set<String> = emptySet()) : PacketLifecycle.Backend<String> {
        val calls = mutableListOf<String>()
        private fun call(name: String) {
            calls += name
            if (name in failing) throw IllegalStateException(name)
        }
        override fun acquire() = call("acquire")
        override fun load() = call("load")
        override fun initialise() = call("initialise")
        override fun register(listener: String) = call("register $listener")
        override fun unregister(listener: String) = call("unregister $listener")
        override fun terminate() = call("terminate")
    }

    private val reports = mutableListOf<String>()
    /**
     * Runs load and then initialise, with reports collecting every message the lifecycle reports.
     */
    private fun ready(backend: Recorder) = PacketLifecycle(backend, reports::add).apply { load(); initialise() }

    @Test
    fun `registers a listener once and unregisters it on false`() {
        val backend = Recorder()
        val lifecycle = ready(backend)
        repeat(2) { lifecycle.update("sound", "a", true) }
        assertTrue(lifecycle.isActive("a"))
        repeat(2) { lifecycle.update("sound", "a", false) }
        assertFalse(lifecycle.isActive("a"))
        // Two updates to true and two to false each reach the backend only once, and load starts
        // with acquire.
        assertEquals(listOf("acquire", "load", "initialise", "register a", "unregister a"), backend.calls)
    }

    @Test
    fun `a failing register degrades only its feature`() {
        val lifecycle = ready(Recorder(setOf("register a")))
        lifecycle.update("sound", "a", true)
        lifecycle.update("sweep", "b", true)
        assertFalse(lifecycle.isActive("a"))
        assertTrue(lifecycle.isActive("b"))
        // Once sound is degraded, createListener gives null for that feature.
        assertNull(lifecycle.createListener("sound") { "c" })
        assertTrue(reports.single().startsWith("PacketEvents degraded: sound (IllegalStateException: register a). Affected features: sound."))
    }

    @Test
    fun `a failed load or initialisation fails every packet feature and still terminates`() {
        for (step in listOf("load", "initialise")) {
            reports.clear()
            val backend = Recorder(setOf(step))
            val lifecycle = ready(backend)
            assertEquals(State.FAILED, lifecycle.state)
            assertTrue(reports.single().contains("Affected features: attack sound suppression, sweep particle suppression " +
                "and packet client-version detection."), reports.single())
            assertNull(lifecycle.createListener("sound") { "a" })
            lifecycle.close()
            assertEquals("terminate", backend.calls.last())
        }
    }

    @Test
    fun `close unregisters every listener despite failures, then terminates, and is final`() {
        val backend = Recorder(setOf("unregister a", "unregister b"))
        val lifecycle = ready(backend)
        for (listener in listOf("a", "b", "c")) lifecycle.update(listener, listener, true)
        repeat(2) { lifecycle.close() }
        lifecycle.load()
        lifecycle.update("d", "d", true)
        assertEquals(State.STOPPED, lifecycle.state)
        // Calls 0 to 5 are acquire, load, initialise and the three registers. Calls 6 to 8 are the
        // unregisters in any order, hence the sort, and call 9 is the one terminate. The second
        // close, the later load and the update for d add nothing. The two unregister failures
        // together yield one report.
        assertEquals(listOf("unregister a", "unregister b", "unregister c"), backend.calls.subList(6, 9).sorted())
        assertEquals(listOf("terminate"), backend.calls.drop(9))
        assertEquals(1, reports.size)
    }

    @Test
    fun `a throwing handler stops only its own listener, with one warning`() {
        val server = Server(false)
        val plugin = server.pluginManager.loadPlugin(PluginDescriptionFile("bare", "1", Bare::class.java.name))
        val log = record(plugin)
        // This PacketSupport runs on a plug-in with no code of its own, on a server that is never
        // started.
        val packets = PacketSupport(plugin).apply { load(); initialise() }
        var blocked = 0
        // Both listeners sit under one feature name: the first throws on every sweep particle, and
        // the second counts.
        packets.update("sweep particle suppression", packets.sweepListener({ true }) { throw IllegalStateException() }, true)
        packets.update("sweep particle suppression", packets.sweepListener({ true }) { blocked++ }, true)
        val player = server.join(767)
        repeat(3) { assertFalse(server.sendParticle(player, "minecraft:sweep_attack")) }
        assertEquals(2, blocked)
        // drop(1) skips the first log line, the PacketEvents choice message that StartTest shows
        // is logged first.
        assertEquals(listOf("WARNING PacketEvents disabled sweep particle suppression after a packet handling failure."), log.drop(1))
    }
}
