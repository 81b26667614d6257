/*
 * Test helpers. Started builds a server with the plug-in loaded and started. record captures a
 * plug-in's log as strings. attempts reads AttackCooldownSnapshot's private attempts map. Bare is
 * an empty plug-in.
 */
package cynolin.plugin.OldCombatMechanics

import com.github.retrooper.packetevents.PacketEventsAPI
import cynolin.plugin.OldCombatMechanics.utilities.damage.AttackCooldownSnapshot
import java.util.logging.Handler
import java.util.logging.LogRecord
import org.bukkit.Server
import org.bukkit.plugin.PluginDescriptionFile
import org.bukkit.plugin.java.JavaPlugin

/** The stand-in server with the plug-in loaded from its plugin.yml, after a "packetevents" plug-in when given, and started. */
class Started(folia: Boolean = false, packetEvents: Class<out JavaPlugin>? = null) {
    val server = Server(folia)
    val plugin: CombatPlugin
    val log: MutableList<String>

    init {
        packetEvents?.let { server.pluginManager.loadPlugin(PluginDescriptionFile("packetevents", PacketEventsAPI.VERSION, it.name)) }
        plugin = server.pluginManager.loadPlugin("plugin.yml") as CombatPlugin
        // Recording starts before start(), so messages logged while the server starts are kept.
        log = record(plugin)
        server.start()
    }
}

/** The plug-in's log from now on, one "LEVEL message" a record. */
fun record(plugin: JavaPlugin) = mutableListOf<String>().also { log ->
    plugin.logger.addHandler(object : Handler() {
        // Uses the raw message, before any parameter formatting.
        override fun publish(record: LogRecord) { log += "${record.level} ${record.message}" }
        override fun flush() {}
        override fun close() {}
    })
}

/** The attack attempts AttackCooldownSnapshot still holds. */
fun attempts() = AttackCooldownSnapshot::class.java.getDeclaredField("attempts").apply { isAccessible = true }.get(null) as Map<*, *>

/** A plug-in that does nothing of its own. */
class Bare : JavaPlugin()
