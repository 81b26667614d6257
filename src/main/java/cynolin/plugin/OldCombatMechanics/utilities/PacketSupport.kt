/*
 * Chooses the PacketEvents runtime. It uses the server's standalone packetevents plugin through an
 * adapter backend when that plugin can be acquired and initialised, and the bundled runtime
 * otherwise. The anonymous backend passes each lifecycle step to the chosen PacketBackend, and the
 * public methods forward to PacketLifecycle, which catches failures. The reason the standalone
 * plugin was rejected is held in fallbackReason until the bundled runtime logs it.
 */
package cynolin.plugin.OldCombatMechanics.utilities

import java.util.function.BiPredicate
import java.util.function.Consumer
import java.util.function.Predicate

import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin

/** Chooses between the server's PacketEvents plugin and the bundled PacketEvents runtime. */
class PacketSupport(private val plugin: JavaPlugin) {
    var providerPlugin: Plugin? = null
        private set
    private lateinit var backend: PacketBackend
    private var fallbackReason: String? = null
    /**
     * The report callback appends any pending fallback reason, so a bundled-runtime failure also
     * explains why the standalone plugin was skipped.
     */
    private val lifecycle = PacketLifecycle(object : PacketLifecycle.Backend<Any> {
        override fun acquire() {
            val external = plugin.server.pluginManager.getPlugin("packetevents")
            if (external != null) {
                try {
                    acquireBackend(external)
                    return
                } catch (exception: Exception) {
                    fallbackReason = "Server PacketEvents ${external.description.version} could not be used" +
                        " (${exception.javaClass.simpleName}: ${exception.message})."
                } catch (error: LinkageError) {
                    fallbackReason = "Server PacketEvents ${external.description.version} could not be used" +
                        " (${error.javaClass.simpleName}: ${error.message})."
                }
            }
            // Reached when no standalone plugin is present or acquiring it threw; an error here
            // propagates and fails the packet load.
            acquireBackend(null)
        }

        override fun load() = backend.load()

        override fun initialise() {
            val external = providerPlugin
            // The lifecycle calls load only once, so if the standalone plugin fails to initialise,
            // the bundled backend is acquired, loaded and initialised here in one step.
            if (external != null && !tryExternal(external) { backend.initialise() }) {
                providerPlugin = null
                acquireBackend(null)
                backend.load()
                backend.initialise()
            } else if (external != null) {
                plugin.logger.info("Using server PacketEvents ${backend.version()}.")
                return
            } else {
                backend.initialise()
            }
            val reason = fallbackReason
            val message = "Using bundled PacketEvents ${backend.version()}. ${reason ?: "No standalone plugin found."}"
            if (reason == null) plugin.logger.info(message) else plugin.logger.warning(message)
            // Cleared so that later degradation reports do not repeat a reason that has already
            // been logged.
            fallbackReason = null
        }

        override fun register(listener: Any) = backend.register(listener)
        override fun unregister(listener: Any) = backend.unregister(listener)
        override fun terminate() = backend.terminate()
    }) { plugin.logger.warning(listOfNotNull(it, fallbackReason).joinToString(" ")) }
    private fun acquireBackend(external: Plugin?) {
        val namespace = if (external == null) "bundled" else "adapter"
        // Looks up the bundled or adapter PacketEventsBackend class by name and requires a
        // (JavaPlugin, Plugin) constructor; external is null for the bundled backend.
        val constructor = Class.forName(
            "cynolin.plugin.OldCombatMechanics.packet.$namespace.PacketEventsBackend",
            true, plugin.javaClass.classLoader
        ).asSubclass(PacketBackend::class.java)
            .getConstructor(JavaPlugin::class.java, Plugin::class.java)
        val candidate = constructor.newInstance(plugin, external)
        // The candidate is acquired before the fields are assigned, so a throwing candidate leaves
        // the previous backend and provider unchanged.
        candidate.acquire()
        backend = candidate
        providerPlugin = external
    }

    private fun tryExternal(external: Plugin, action: () -> Unit): Boolean = try {
        action()
        true
    } catch (exception: Exception) {
        fallbackReason = "Server PacketEvents ${external.description.version} could not be used" +
            " (${exception.javaClass.simpleName}: ${exception.message})."
        false
    } catch (error: LinkageError) {
        fallbackReason = "Server PacketEvents ${external.description.version} could not be used" +
            " (${error.javaClass.simpleName}: ${error.message})."
        false
    }

    fun isReady() = lifecycle.isReady
    fun isActive(listener: Any) = lifecycle.isActive(listener)
    fun supportsSwordAnimation(player: Player) =
        try {
            // isReady is checked first so backend is never read before initialisation; any failure
            // counts as no support.
            lifecycle.isReady && backend.supportsSwordAnimation(player)
        } catch (exception: Exception) {
            false
        } catch (error: LinkageError) {
            false
        }
    fun soundListener(enabled: Predicate<Player>, blockSound: BiPredicate<Player, String>): Any? =
        lifecycle.createListener("attack sound suppression") {
            // The listener gets isActive to check, for each packet, that it is still registered
            // and its feature has not failed. The result is null if the lifecycle is not ready,
            // the feature has failed or the factory throws.
            backend.soundListener(::isActive, enabled, blockSound)
        }
    fun sweepListener(enabled: Predicate<Player>, onBlocked: Consumer<Player>): Any? =
        lifecycle.createListener("sweep particle suppression") {
            backend.sweepListener(::isActive, enabled, onBlocked)
        }

    fun load() = lifecycle.load()
    fun initialise() = lifecycle.initialise()
    fun update(feature: String, listener: Any?, enabled: Boolean) {
        // A null listener, which a failed createListener leaves behind, is ignored.
        if (listener != null) lifecycle.update(feature, listener, enabled)
    }
    fun close() = lifecycle.close()
}
