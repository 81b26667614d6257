/*
 * Runs a packet backend through acquire, load, initialise and terminate, and registers listeners
 * for each named feature. Every exception and linkage error is caught, so a failure marks only
 * that step or feature as failed. load must come before initialise. Listeners can be created or
 * toggled only while the state is READY. Failed features are never retried.
 */
package cynolin.plugin.OldCombatMechanics.utilities

import java.util.IdentityHashMap
import java.util.function.Consumer

/** Owns each PacketEvents operation so a failure disables only the packet-dependent work. */
class PacketLifecycle<L : Any>(
    private val backend: Backend<L>,
    private val report: Consumer<String>
) {
    enum class State { NEW, ACQUIRED, LOADED, READY, FAILED, STOPPED }

    interface Backend<L: Any> {
        fun acquire()
        fun load()
        fun initialise()
        fun register(listener: L)
        fun unregister(listener: L)
        fun terminate()
    }

    /**
     * Volatile so isReady can be read without the lock; every write happens inside a synchronized
     * method.
     */
    @Volatile var state = State.NEW
        private set
    val isReady get() = state === State.READY
    private var acquired = false
    /**
     * Keyed by identity, so two listeners that are equal but distinct objects are tracked
     * separately.
     */
    private val owned = IdentityHashMap<L, String>()
    private val failed = linkedSetOf<String>()

    /**
     * False for a listener that was never registered or whose feature failed, and false once the
     * state leaves READY.
     */
    @Synchronized fun isActive(listener: L) = isReady && owned[listener]?.let { it !in failed } == true

    @Synchronized fun load() {
        if (state !== State.NEW) return
        attempt("packet load") {
            backend.acquire()
            // Set only after acquire returns, so close terminates the backend only if acquisition
            // succeeded, even when load then throws.
            acquired = true
            state = State.ACQUIRED
            backend.load()
            state = State.LOADED
        }
    }

    @Synchronized fun initialise() {
        if (state !== State.LOADED) return
        attempt("packet initialisation") { backend.initialise(); state = State.READY }
    }

    @Synchronized fun createListener(feature: String, factory: () -> L): L? =
        if (!isReady || feature in failed) null else attempt(feature, factory)

    @Synchronized fun update(feature: String, listener: L, enabled: Boolean) {
        if (!isReady || feature in failed) return
        if (enabled && !owned.containsKey(listener)) {
            // The listener is recorded before it is registered. If register throws, the entry
            // stays but the feature is marked failed, so isActive returns false for it.
            owned[listener] = feature
            attempt(feature) { backend.register(listener) }
        } else if (!enabled && owned.containsKey(listener)) {
            attempt(feature) { backend.unregister(listener); owned.remove(listener) }
        }
    }

    @Synchronized fun close() {
        if (state === State.STOPPED) return
        // Set first so that cleanup failures are reported under their own name, not as a failure
        // of the whole packet support.
        state = State.STOPPED
        owned.keys.toList().forEach { attempt("packet listener cleanup") { backend.unregister(it) } }
        owned.clear()
        if (acquired) { acquired = false; attempt("packet termination") { backend.terminate() } }
    }

    private fun <T> attempt(feature: String, action: () -> T): T? = try {
        action()
    } catch (failure: Exception) {
        degrade(feature, failure)
        null
    } catch (failure: LinkageError) {
        degrade(feature, failure)
        null
    }

    private fun degrade(feature: String, failure: Throwable) {
        if (feature == "packet load" || feature == "packet initialisation") state = State.FAILED
        // Each feature is reported at most once; for example, two listeners that both fail cleanup
        // produce a single message.
        if (!failed.add(feature)) return
        val affected = if (state === State.FAILED)
            "attack sound suppression, sweep particle suppression and packet client-version detection"
        else
            feature
        report.accept(
            "PacketEvents degraded: $feature (${failure.javaClass.simpleName}: ${failure.message}). " +
            "Affected features: $affected. Other combat features remain active; failed operations will not be retried on reload."
        )
    }
}
