/*
 * Checks that AttackCooldownSnapshot lets a damage handler read the attacker's strength for the
 * attack that caused the event. Each Combat.attack records an attempt. A handler opens a scope
 * with enter(event) and reads strength inside it. An attempt that no damage event matches is
 * dropped at the next tick. seen collects every read in order, with null where no strength
 * applies.
 */
package cynolin.plugin.OldCombatMechanics

import cynolin.plugin.OldCombatMechanics.utilities.damage.AttackCooldownSnapshot
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent
import net.minecraft.server.Combat
import org.bukkit.Location
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause.ENTITY_ATTACK
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AttackStrengthTest {
    private val started = Started()
    private val server = started.server
    private val attacker = server.join(767)
    private val world = server.worlds[0]
    private val target = world.spawn(LivingEntity(Location(world, 1.0, 64.0, 0.0)))
    private val seen = mutableListOf<Float?>()

    private fun <T : Event> listen(type: Class<T>, priority: EventPriority = EventPriority.NORMAL, handler: (T) -> Unit) =
        server.pluginManager.registerEvent(type, object : Listener {}, priority, { _, event -> handler(type.cast(event)) }, started.plugin)

    /** A damage handler as the plug-in's other code writes one. */
    private fun readStrength(inside: () -> Unit = {}) = listen(EntityDamageEvent::class.java) { event ->
        AttackCooldownSnapshot.enter(event).use { seen += AttackCooldownSnapshot.strength(attacker); inside() }
    }

    @Test
    fun `a damage handler reads the strength of the vanilla attack`() {
        readStrength()
        Combat.attack(attacker, target)
        server.tick()
        Combat.attack(attacker, target)
        assertEquals(listOf(1f, 0.3f), seen)
    }

    @Test
    fun `reads null for another player and for a damage event not fired by the attack`() {
        val other = server.join(767)
        Combat.attack(attacker, target)
        readStrength { seen += AttackCooldownSnapshot.strength(other) }
        EntityDamageByEntityEvent(attacker, target, ENTITY_ATTACK).callEvent()
        assertEquals(1, attempts().size)
        server.tick()
        Combat.attack(attacker, target)
        // The hand-made event gives null for both players even while the first attack's attempt is
        // still held. The second attack, one tick later, gives 0.3 for the attacker and null for
        // the other player.
        assertEquals(listOf(null, null, 0.3f, null), seen)
    }

    @Test
    fun `a nested scope starts empty and closing it restores the outer strength`() {
        readStrength { AttackCooldownSnapshot.enter(EntityDamageEvent(target, ENTITY_ATTACK)).use { seen += AttackCooldownSnapshot.strength(attacker) }; seen += AttackCooldownSnapshot.strength(attacker) }
        Combat.attack(attacker, target)
        // In order: the outer read gives 1, the nested scope opened on an event that no attack
        // made reads null, and once the nested scope closes the outer read gives 1 again.
        assertEquals(listOf(1f, null, 1f), seen)
    }

    @Test
    fun `keeps no attempt from a cancelled attack, nor an unmatched one past a tick`() {
        Combat.attack(attacker, target)
        assertEquals(1, attempts().size)
        server.tick()
        assertEquals(0, attempts().size)
        // Bukkit runs HIGHEST after the lower priorities, and an attack cancelled there leaves no
        // attempt behind.
        listen(PrePlayerAttackEntityEvent::class.java, EventPriority.HIGHEST) { it.isCancelled = true }
        Combat.attack(attacker, target)
        assertEquals(0, attempts().size)
    }
}
