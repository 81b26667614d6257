// Stand-in for Paper's event fired before a player attacks an entity.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PrePlayerAttackEntityEvent extends Event implements Cancellable {
    private final Player player;
    private final Entity attacked;
    private final boolean willAttack;
    private boolean cancelled;

    public PrePlayerAttackEntityEvent(Player player, Entity attacked, boolean willAttack) {
        this.player = player;
        this.attacked = attacked;
        this.willAttack = willAttack;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getAttacked() {
        return attacked;
    }

    public boolean willAttack() {
        return willAttack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
