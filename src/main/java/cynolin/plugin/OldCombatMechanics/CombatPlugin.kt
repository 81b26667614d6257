/*
 * Ties the plug-in's packet handling to the server's plug-in lifecycle. Load hands over to
 * PacketSupport and enable initialises it. Enable then registers the attack-strength snapshot and
 * turns on two listeners, one that withholds the attack sounds and one that withholds sweep
 * particles. Disable closes PacketSupport. The listeners go to update only after initialise has
 * run.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.PacketSupport
import cynolin.plugin.OldCombatMechanics.utilities.damage.AttackCooldownSnapshot
import org.bukkit.plugin.java.JavaPlugin

/** The class the server loads from plugin.yml; it starts the packet support and the attack-strength listener. */
class CombatPlugin : JavaPlugin() {
    val packets = PacketSupport(this)

    // The standalone PacketEvents plugin, when present, has already loaded its API in its own onLoad.
    override fun onLoad() = packets.load()

    override fun onEnable() {
        packets.initialise()
        AttackCooldownSnapshot.register(this)
        packets.update("attack sound suppression", packets.soundListener({ true }) { _, sound -> sound in ATTACK_SOUNDS }, true)
        packets.update("sweep particle suppression", packets.sweepListener({ true }) {}, true)
    }

    override fun onDisable() = packets.close()

    private companion object {
        // Each suffix becomes a full id; for example "crit" gives
        // "minecraft:entity.player.attack.crit".
        val ATTACK_SOUNDS = listOf("crit", "knockback", "nodamage", "strong", "sweep", "weak")
            .map { "minecraft:entity.player.attack.$it" }.toSet()
    }
}
