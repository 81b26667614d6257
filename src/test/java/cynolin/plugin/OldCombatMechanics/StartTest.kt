/*
 * Checks which PacketEvents the plug-in uses. It takes the bundled copy when no standalone plug-in
 * is present and the server's copy when one is. It falls back to the bundled copy when the
 * server's copy has no API or fails to enable. Each case checks the logged choice, that attack
 * sounds are still withheld, and which API is terminated or left running.
 */
package cynolin.plugin.OldCombatMechanics

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.PacketEventsAPI.VERSION
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.PacketEventsPlugin
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.PacketEvents as BundledPacketEvents

private const val STRONG = "minecraft:entity.player.attack.strong"

class StartTest {
    @Test
    fun `starts with the bundled PacketEvents and terminates it on disable`() {
        val started = Started()
        assertEquals(listOf("INFO Using bundled PacketEvents $VERSION. No standalone plugin found."), started.log)
        val bundled = BundledPacketEvents.getAPI()
        assertTrue(bundled.isInitialized)
        val player = started.server.join(767)
        assertFalse(started.server.sendSound(player, STRONG, true))
        assertFalse(started.server.sendParticle(player, "minecraft:sweep_attack"))
        started.server.shutdown()
        assertTrue(bundled.isTerminated)
    }

    @Test
    fun `registers on the server's PacketEvents and leaves it running on disable`() {
        val started = Started(packetEvents = PacketEventsPlugin::class.java)
        assertEquals(listOf("INFO Using server PacketEvents $VERSION."), started.log)
        // assertNotEquals(true, ...) also passes when the bundled holder has no API at all.
        assertNotEquals(true, BundledPacketEvents.getAPI()?.isInitialized)
        val player = started.server.join(767)
        assertFalse(started.server.sendSound(player, STRONG, true))
        started.server.pluginManager.disablePlugin(started.plugin)
        assertTrue(started.server.sendSound(player, STRONG, true))
        assertTrue(PacketEvents.getAPI().isInitialized)
    }

    @Test
    fun `falls back to the bundled PacketEvents when the server's can't be used`() {
        // PacketEvents keeps its API in a static field, so this clears any API an earlier test in
        // the same JVM left there; Bare then loads none.
        PacketEvents.setAPI(null)
        val atAcquire = Started(packetEvents = Bare::class.java)
        assertEquals(listOf("WARNING Using bundled PacketEvents $VERSION. Server PacketEvents $VERSION could not be used" +
            " (IllegalStateException: the standalone plugin did not load an API)."), atAcquire.log)

        // FailsToEnable throws on enable, and the warning names the failure to enable, not its own
        // "no network" message.
        val atInitialise = Started(packetEvents = FailsToEnable::class.java)
        assertEquals(listOf("WARNING Using bundled PacketEvents $VERSION. Server PacketEvents $VERSION could not be used" +
            " (IllegalStateException: the standalone plugin failed to enable)."), atInitialise.log)
        val player = atInitialise.server.join(767)
        // After the fallback, the bundled listeners still withhold the attack sound.
        assertFalse(atInitialise.server.sendSound(player, STRONG, true))
    }
}

class FailsToEnable : PacketEventsPlugin() {
    override fun onEnable() = throw IllegalStateException("no network")
}
