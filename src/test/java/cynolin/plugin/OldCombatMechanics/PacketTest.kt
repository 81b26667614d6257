/*
 * Checks through PacketSupport's listeners that only the six attack sounds and sweep particles are
 * withheld from a player. The check runs once with the bundled PacketEvents and once with a
 * standalone one. It also checks which protocol versions count as supporting the sword animation.
 * received lists only the packets that reached the player.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.PacketSupport
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.PacketEventsPlugin

class PacketTest {
    @Test
    fun `cancels the six attack sounds in both forms, with either PacketEvents`() {
        // null starts the server with no packetevents plug-in, so the bundled copy is used.
        for (serverPlugin in listOf(null, PacketEventsPlugin::class.java)) {
            val server = Started(packetEvents = serverPlugin).server
            val player = server.join(767)
            for (sound in listOf("crit", "knockback", "nodamage", "strong", "sweep", "weak")) {
                assertFalse(server.sendSound(player, "minecraft:entity.player.attack.$sound", true), sound)
                assertFalse(server.sendSound(player, "entity.player.attack.$sound", false), sound)
            }
            assertTrue(server.sendSound(player, "minecraft:block.note_block.harp", true))
            assertTrue(server.sendSound(player, "minecraft:entity.player.hurt", false))
            // A sound sent by number is delivered and recorded as "#42".
            assertTrue(server.sendSound(player, 42))
            assertEquals(listOf("sound minecraft:block.note_block.harp", "sound minecraft:entity.player.hurt", "sound #42"), player.received)
            server.shutdown()
        }
    }

    @Test
    fun `cancels sweep particles and delivers the others`() {
        val server = Started().server
        val player = server.join(767)
        assertFalse(server.sendParticle(player, "minecraft:sweep_attack"))
        assertFalse(server.sendParticle(player, "sweep_attack"))
        assertTrue(server.sendParticle(player, "minecraft:flame"))
        assertEquals(listOf("particle minecraft:flame"), player.received)
    }

    @Test
    fun `supports the sword animation from 1_20_5 on`() {
        val started = Started()
        val versions = listOf(47, 765, 766, 767, 100)
        assertEquals(listOf(false, false, true, true, false),
            versions.map { started.plugin.packets.supportsSwordAnimation(started.server.join(it)) })
        // A PacketSupport that was never loaded or initialised gives false even for 767.
        assertFalse(PacketSupport(started.plugin).supportsSwordAnimation(started.server.join(767)))
    }
}
