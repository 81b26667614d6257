// Stand-in for a Bukkit human entity and its attack cooldown, counted in server ticks.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    /** The attack speed of an empty hand, which gives a cooldown of 20 / 4 = 5 ticks. */
    private static final float ATTACK_SPEED = 4.0f;
    /** Never attacked, so the first attack is fully charged. */
    private volatile long lastAttackTick = Long.MIN_VALUE / 2;

    public HumanEntity(Location location) {
        super(location);
    }

    public float getCooledAttackStrength(float adjustTicks) {
        float ticks = Bukkit.getServer().getCurrentTick() - lastAttackTick + adjustTicks;
        return Math.max(0f, Math.min(1f, ticks / (20f / ATTACK_SPEED)));
    }

    public void resetCooldown() {
        lastAttackTick = Bukkit.getServer().getCurrentTick();
    }
}
