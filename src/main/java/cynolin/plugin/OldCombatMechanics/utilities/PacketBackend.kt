/*
 * Defines what a PacketEvents backend must offer on top of the lifecycle steps: a version string,
 * a per-player sword animation check and two listener factories.
 */
package cynolin.plugin.OldCombatMechanics.utilities

import org.bukkit.entity.Player
import java.util.function.BiPredicate
import java.util.function.Consumer
import java.util.function.Predicate

interface PacketBackend : PacketLifecycle.Backend<Any> {
    fun version(): String
    fun supportsSwordAnimation(player: Player): Boolean
    fun soundListener(
        active: Predicate<Any>,
        enabled: Predicate<Player>,
        blockSound: BiPredicate<Player, String>
    ): Any
    fun sweepListener(
        active: Predicate<Any>,
        enabled: Predicate<Player>,
        onBlocked: Consumer<Player>
    ): Any
}
