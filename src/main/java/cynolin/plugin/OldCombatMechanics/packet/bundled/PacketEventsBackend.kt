/*
 * Adapts PacketEvents to the PacketBackend interface, either building a private instance for this
 * plugin or adopting the API that a separate PacketEvents plugin has already loaded. acquire must
 * run before any other method, because it sets the lateinit api that the rest depend on; load,
 * initialise and terminate then drive that API's lifecycle on the bundled path, while the
 * standalone path only checks that the other plugin did so. Both packet listeners share one
 * wrapper that filters outgoing packets by type, activity and per-player enablement before passing
 * them to a handler that may cancel them. A listener whose handler throws switches itself off for
 * good after logging one warning.
 */
package cynolin.plugin.OldCombatMechanics.packet.bundled

import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.BiPredicate
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.logging.Level

import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.PacketEvents
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.PacketEventsAPI
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.event.EventManager
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.event.PacketListenerAbstract
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.event.PacketListenerCommon
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.event.PacketSendEvent
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.manager.player.PlayerManager
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.netty.buffer.ByteBufHelper
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.packettype.PacketType
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.packettype.PacketTypeCommon
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.particle.Particle
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.particle.type.ParticleType
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.particle.type.ParticleTypes
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.player.ClientVersion
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.player.User
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.protocol.sound.Sound
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.resources.ResourceLocation
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.wrapper.PacketWrapper
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.wrapper.play.server.WrapperPlayServerParticle
import cynolin.plugin.OldCombatMechanics.lib.packetevents.api.wrapper.play.server.WrapperPlayServerSoundEffect
import cynolin.plugin.OldCombatMechanics.lib.packetevents.impl.factory.spigot.SpigotPacketEventsBuilder
import cynolin.plugin.OldCombatMechanics.utilities.PacketBackend

import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin

/**
 * Packet backend that uses a bundled PacketEvents instance, or attaches to a
 * standalone PacketEvents plugin when one is provided.
 */
class PacketEventsBackend(
    private val plugin: JavaPlugin,
    private val standalone: Plugin?
) : PacketBackend {

    /**
     * Set only by acquire; calling any other member first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: PacketEventsAPI<*>

    override fun acquire() {
        if (standalone == null) {
            api = BundledBuilder.build(plugin)
            return
        }

        // The standalone plugin must already have published its API through the static
        // PacketEvents holder; a null result aborts with IllegalStateException, and the identity
        // check below rejects an API owned by any other plugin.
        api = PacketEvents.getAPI() ?: error("the standalone plugin did not load an API")
        check(api.plugin === standalone) { "the PacketEvents API belongs to another plugin" }
        check(api.isLoaded && !api.isTerminated) { "the standalone API is unavailable after onLoad" }
        // Only the standalone API is probed; a bundled instance skips this check.
        verifyPacketApi()
    }

    override fun load() {
        // The standalone plugin loads its own API, so nothing is done for it here.
        if (standalone != null) return
        // The built instance is published as the global API before it loads, so code that reads
        // PacketEvents.getAPI() finds it.
        PacketEvents.setAPI(api)
        api.load()
    }

    override fun initialise() {
        // Standalone case: the other plugin must be enabled and the global API must still be the
        // instance taken in acquire, not a replacement.
        if (standalone == null) api.init()
        else check(standalone.isEnabled && PacketEvents.getAPI() === api) {
            "the standalone plugin failed to enable"
        }
        // Checked on both paths, so a terminated or half-started API stops enabling here.
        check(api.isInitialized && !api.isTerminated) { "the PacketEvents API failed to initialise" }
    }

    override fun version(): String = api.version.toString()

    override fun register(listener: Any) {
        // Listeners that are not PacketListenerAbstract, such as any object not made by
        // soundListener or sweepListener, fail with ClassCastException.
        api.eventManager.registerListener(listener as PacketListenerAbstract)
    }

    override fun unregister(listener: Any) {
        api.eventManager.unregisterListener(listener as PacketListenerAbstract)
    }

    override fun terminate() {
        // A standalone API is left running, since the other plugin owns it.
        if (standalone == null) api.terminate()
    }

    override fun supportsSwordAnimation(player: Player): Boolean {
        // With no player manager the answer is false; with no version from either source it is
        // true. UNKNOWN or HIGHER_THAN_SUPPORTED_VERSIONS yields true only when no User is
        // tracked. Otherwise a 1.20.4 client gives false and a 1.21 client gives true.
        val manager = api.playerManager ?: return false
        val version = manager.getClientVersion(player)
            ?: manager.getUser(player)?.clientVersion
            ?: return true
        if (version == ClientVersion.UNKNOWN || version == ClientVersion.HIGHER_THAN_SUPPORTED_VERSIONS) {
            return manager.getUser(player) == null
        }
        return !version.isOlderThan(ClientVersion.V_1_20_5)
    }

    override fun soundListener(
        active: Predicate<Any>,
        enabled: Predicate<Player>,
        blockSound: BiPredicate<Player, String>
    ): Any = listener(
        feature = "attack sound suppression",
        active = active,
        enabled = enabled,
        accepts = {
            it == PacketType.Play.Server.NAMED_SOUND_EFFECT ||
                it == PacketType.Play.Server.SOUND_EFFECT
        },
        handle = { player, packet ->
            val soundId = if (packet.packetType == PacketType.Play.Server.NAMED_SOUND_EFFECT) {
                // Reads the identifier from a duplicate of the buffer so the event's own read
                // position is left untouched for later readers.
                PacketWrapper.createUniversalPacketWrapper(
                    ByteBufHelper.duplicate(packet.byteBuf)
                ).readIdentifier()
            } else {
                // A wrapper with no sound exits the handler lambda only, leaving the packet
                // uncancelled.
                WrapperPlayServerSoundEffect(packet).sound?.soundId ?: return@listener
            }
            if (blockSound.test(player, soundId.toString())) {
                // blockSound receives the identifier in its string form; cancelling it stops the
                // packet from reaching the player.
                packet.isCancelled = true
            }
        }
    )

    override fun sweepListener(
        active: Predicate<Any>,
        enabled: Predicate<Player>,
        onBlocked: Consumer<Player>
    ): Any = listener(
        feature = "sweep particle suppression",
        active = active,
        enabled = enabled,
        accepts = { it == PacketType.Play.Server.PARTICLE },
        handle = { player, packet ->
            val particle = WrapperPlayServerParticle(packet).particle
            if (particle?.type === ParticleTypes.SWEEP_ATTACK) {
                // Matched by identity against the SWEEP_ATTACK constant; onBlocked runs only after
                // the packet is cancelled.
                packet.isCancelled = true
                onBlocked.accept(player)
            }
        }
    )

    private fun listener(
        feature: String,
        active: Predicate<Any>,
        enabled: Predicate<Player>,
        accepts: (PacketTypeCommon) -> Boolean,
        handle: (Player, PacketSendEvent) -> Unit
    ): PacketListenerAbstract = object : PacketListenerAbstract() {
        // Per-listener flag; once set, this listener ignores every later packet. Being atomic lets
        // disable log exactly once even when calls overlap.
        private val failed = AtomicBoolean()

        override fun onPacketSend(packet: PacketSendEvent) {
            if (failed.get()) return
            try {
                // Already-cancelled packets and other packet types are skipped before the active
                // predicate runs; that predicate receives this listener itself.
                if (packet.isCancelled || !accepts(packet.packetType) || !active.test(this)) return
                // getPlayer returns Any; anything that is not a Player, null included, is skipped.
                val player = packet.getPlayer() as? Player ?: return
                if (enabled.test(player)) handle(player, packet)
            } catch (failure: Exception) {
                // Exceptions and LinkageErrors, such as a missing library method at run time,
                // disable the listener; other Errors still propagate.
                disable(failure)
            } catch (failure: LinkageError) {
                disable(failure)
            }
        }

        private fun disable(failure: Throwable) {
            // Only the thread that flips the flag logs, so racing failures produce a single
            // warning.
            if (failed.compareAndSet(false, true)) {
                plugin.logger.log(
                    Level.WARNING,
                    "PacketEvents disabled $feature after a packet handling failure.",
                    failure
                )
            }
        }
    }

    // Fails fast if the standalone PacketEvents lacks any member this backend relies on.
    private fun verifyPacketApi() {
        // Each lookup below throws if the member is absent, has a different signature or is not
        // public, and that exception propagates out of acquire.
        val lookup = MethodHandles.publicLookup()
        val boolean = java.lang.Boolean.TYPE
        val void = java.lang.Void.TYPE
        val apiType = PacketEventsAPI::class.java
        val listenerType = PacketListenerCommon::class.java
        val sendType = PacketSendEvent::class.java
        val clientVersion = ClientVersion::class.java
        val serverPackets = PacketType.Play.Server::class.java

        verifyMethod(lookup, apiType, "isInitialized", boolean)
        verifyMethod(lookup, apiType, "getEventManager", EventManager::class.java)
        verifyMethod(lookup, apiType, "getPlayerManager", PlayerManager::class.java)
        // getConstructor throws NoSuchMethodException when the no-argument constructor is missing.
        PacketListenerAbstract::class.java.getConstructor()
        verifyMethod(lookup, PacketListenerAbstract::class.java, "onPacketSend", void, sendType)
        verifyMethod(lookup, EventManager::class.java, "registerListener", listenerType, listenerType)
        verifyMethod(lookup, EventManager::class.java, "unregisterListener", void, listenerType)
        verifyMethod(lookup, sendType, "isCancelled", boolean)
        verifyMethod(lookup, sendType, "getPacketType", PacketTypeCommon::class.java)
        // findVirtual needs an exact return type, so this member must be declared to return
        // Object; a narrower declared type would fail the lookup.
        verifyMethod(lookup, sendType, "getPlayer", Any::class.java)
        verifyMethod(lookup, sendType, "setCancelled", void, boolean)
        // Static getters confirm each constant the listeners and supportsSwordAnimation compare
        // against.
        lookup.findStaticGetter(
            serverPackets,
            "NAMED_SOUND_EFFECT",
            serverPackets
        )
        lookup.findStaticGetter(serverPackets, "SOUND_EFFECT", serverPackets)
        lookup.findStaticGetter(serverPackets, "PARTICLE", serverPackets)
        verifyMethod(lookup, sendType, "getByteBuf", Any::class.java)
        val wrapperType = PacketWrapper::class.java
        lookup.findStatic(
            ByteBufHelper::class.java,
            "duplicate",
            MethodType.methodType(Any::class.java, Any::class.java)
        )
        lookup.findStatic(
            wrapperType,
            "createUniversalPacketWrapper",
            MethodType.methodType(wrapperType, Any::class.java)
        )
        verifyMethod(lookup, wrapperType, "readIdentifier", ResourceLocation::class.java)
        val soundType = WrapperPlayServerSoundEffect::class.java
        soundType.getConstructor(sendType)
        verifyMethod(lookup, soundType, "getSound", Sound::class.java)
        verifyMethod(lookup, Sound::class.java, "getSoundId", ResourceLocation::class.java)
        val particleType = WrapperPlayServerParticle::class.java
        particleType.getConstructor(sendType)
        verifyMethod(lookup, particleType, "getParticle", Particle::class.java)
        verifyMethod(lookup, Particle::class.java, "getType", ParticleType::class.java)
        lookup.findStaticGetter(ParticleTypes::class.java, "SWEEP_ATTACK", ParticleType::class.java)
        verifyMethod(lookup, PlayerManager::class.java, "getClientVersion", clientVersion, Any::class.java)
        verifyMethod(lookup, PlayerManager::class.java, "getUser", User::class.java, Any::class.java)
        verifyMethod(lookup, User::class.java, "getClientVersion", clientVersion)
        verifyMethod(lookup, clientVersion, "isOlderThan", boolean, clientVersion)
        lookup.findStaticGetter(clientVersion, "V_1_20_5", clientVersion)
        lookup.findStaticGetter(clientVersion, "UNKNOWN", clientVersion)
        lookup.findStaticGetter(clientVersion, "HIGHER_THAN_SUPPORTED_VERSIONS", clientVersion)
        // Calling version last also exercises the API's version getter, so a failure there aborts
        // as well.
        version()
    }

    private fun verifyMethod(
        lookup: MethodHandles.Lookup,
        type: Class<*>,
        name: String,
        returns: Class<*>,
        vararg parameters: Class<*>
    ) {
        // The handle is discarded; only whether a method of that name and exact type exists
        // matters.
        lookup.findVirtual(type, name, MethodType.methodType(returns, parameters.toList()))
    }

    private object BundledBuilder {
        /**
         * Builds a fresh API for this plugin; acquire calls this only when no standalone plugin
         * was given.
         */
        fun build(plugin: JavaPlugin): PacketEventsAPI<*> =
            SpigotPacketEventsBuilder.build(plugin)
    }
}
