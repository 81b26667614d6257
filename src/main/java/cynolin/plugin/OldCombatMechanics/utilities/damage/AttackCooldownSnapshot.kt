/*
 * Captures a player's cooled attack strength when Paper's pre-attack event is fired from server
 * code, and hands it to the matching damage event later on the same thread. capture stores an
 * Attempt tagged with the target, the listener dispatch depth and the calling server frame. enter
 * picks the newest Attempt whose target, depth and frame match the current stack, removes it and
 * makes it the thread's active one. strength reads that value until the returned Scope closes.
 * Stale attempts are cleared each tick, or one tick after capture under Folia.
 */
package cynolin.plugin.OldCombatMechanics.utilities.damage

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent
import cynolin.plugin.OldCombatMechanics.utilities.RegionTasks
import org.bukkit.Bukkit
import org.bukkit.entity.HumanEntity
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.RegisteredListener
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Records the attack strength sampled when a player's attack is about to happen, so damage handlers can read it later.
 */
object AttackCooldownSnapshot {
    /**
     * frameFromBottom is counted from the stack bottom so it still points at the same frame when
     * the stack is deeper later.
     */
    private data class Attempt(val player: UUID, val target: UUID, val strength: Float, val depth: Int, val frameFromBottom: Int, val frameClass: String, val frameMethod: String)

    fun interface Scope : AutoCloseable {
        override fun close()
    }

    private val attempts = ConcurrentHashMap<UUID, List<Attempt>>()
    private val active = ThreadLocal<Attempt>()
    @Volatile
    private var strengthAvailable = true
    private val listenerClass = RegisteredListener::class.java.name
    /**
     * Counts RegisteredListener.callEvent frames, which is how many event dispatches enclose the
     * current point.
     */
    private fun dispatchDepth(stack: Array<StackTraceElement>) = stack.count { it.className == listenerClass && it.methodName == "callEvent" }

    @JvmStatic
    fun register(plugin: Plugin) {
        attempts.clear(); active.remove(); strengthAvailable = true
        // The class is looked up without initializing it, so servers lacking the event simply
        // return and nothing is captured.
        val eventClass = try {
            Class.forName("io.papermc.paper.event.player.PrePlayerAttackEntityEvent", false, plugin.javaClass.classLoader).asSubclass(Event::class.java)
        } catch (_: ClassNotFoundException) {
            return
        }

        val listener = object : Listener {}
        Bukkit.getPluginManager().registerEvent(eventClass, listener, EventPriority.MONITOR, { _, event -> capture(plugin, event as PrePlayerAttackEntityEvent) }, plugin)
        if (!RegionTasks.isFolia())
            // Without this timer, attempts not consumed by a damage event would pile up across
            // ticks.
            Bukkit.getScheduler().runTaskTimer(plugin, Runnable { attempts.clear() }, 1, 1)
    }

    private fun capture(plugin: Plugin, event: PrePlayerAttackEntityEvent) {
        if (!strengthAvailable) return
        val stack = Thread.currentThread().stackTrace
        val eventIndex = stack.indexOfFirst { it.className == Event::class.java.name && it.methodName == "callEvent" }
        val nativeIndex = eventIndex + 1
        // Only events called straight from a net.minecraft frame are recorded, so events fired by
        // plugins are ignored.
        if (eventIndex < 0 || nativeIndex >= stack.size || !stack[nativeIndex].className.startsWith("net.minecraft.")) return
        // Example: a 40-frame stack with the server frame at index 5 gives 35, so a later 50-frame
        // stack checks index 15.
        val frameFromBottom = stack.size - nativeIndex
        val player = event.player.uniqueId
        // This runs before the cancel check, so even a cancelled attack drops older attempts at
        // the same or a deeper frame position; an emptied list removes the key.
        attempts.computeIfPresent(player) { _, list -> list.filterTo(mutableListOf()) { it.frameFromBottom < frameFromBottom }.takeIf(List<Attempt>::isNotEmpty) }
        if (event.isCancelled || !event.willAttack()) return
        val strength = try {
            event.player.getCooledAttackStrength(0.5f)
        } catch (_: NoSuchMethodError) { // The server does not provide the strength; stop capturing.
            strengthAvailable = false
            attempts.clear()
            return
        }

        val native = stack[nativeIndex]
        val attempt = Attempt(player, event.attacked.uniqueId, strength, dispatchDepth(stack), frameFromBottom, native.className, native.methodName)
        // Appending keeps the newest attempt last, which enter's reversed search relies on.
        attempts.compute(player) { _, list -> (list ?: emptyList()) + attempt }
        if (RegionTasks.isFolia()) {
            val discard = Runnable { attempts.computeIfPresent(player) { _, list -> list.filterTo(mutableListOf()) { it !== attempt }.takeIf(List<Attempt>::isNotEmpty) } }
            // Without the global clearing timer, drop this attempt after one tick.
            RegionTasks.later(plugin, event.player, discard, discard, 1)
        }
    }

    @JvmStatic
    fun enter(event: EntityDamageEvent): Scope {
        val parent = active.get()
        // Clearing the parent means a nested damage event with no match reports no strength
        // instead of the outer one.
        active.remove()
        if (event is EntityDamageByEntityEvent && event.cause == EntityDamageEvent.DamageCause.ENTITY_ATTACK)
            attempts.computeIfPresent(event.damager.uniqueId) { _, list ->
                val stack = Thread.currentThread().stackTrace
                val depth = dispatchDepth(stack)
                val selected = list.asReversed().firstOrNull {
                    val index = stack.size - it.frameFromBottom; it.target == event.entity.uniqueId && it.depth == depth && index >= 0 && stack[index].run { className == it.frameClass && methodName == it.frameMethod }
                } ?: return@computeIfPresent list
                // The chosen attempt is removed so a second damage event cannot reuse it.
                active.set(selected); list.filterTo(mutableListOf()) { it !== selected }.takeIf { it.isNotEmpty() }
            }
        // Scopes must be closed in nesting order for the parent to be restored correctly.
        return Scope { parent?.let(active::set) ?: active.remove() }
    }

    @JvmStatic
    fun strength(entity: HumanEntity): Float? = active.get()?.takeIf { it.player == entity.uniqueId }?.strength
}
