// Stand-in for the game server's own attack code. It sits in a net.minecraft package, and fires the
// pre-attack and damage events from the same method, because plug-ins trust only attack events
// fired straight from the game server.
package net.minecraft.server;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public final class Combat {
    private Combat() {
    }

    public static void attack(Player attacker, Entity target) {
        PrePlayerAttackEntityEvent attack = new PrePlayerAttackEntityEvent(attacker, target, target instanceof LivingEntity);
        if (!attack.callEvent() || !attack.willAttack()) return;
        // Charged only at full strength here; the game server counts above 0.9 as charged.
        boolean charged = attacker.getCooledAttackStrength(0.5f) >= 1f;
        new EntityDamageByEntityEvent(attacker, target, DamageCause.ENTITY_ATTACK).callEvent();
        attacker.resetCooldown();
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.getWorld() != attacker.getWorld()) continue;
            Bukkit.getServer().sendSound(viewer, "minecraft:entity.player.attack." + (charged ? "strong" : "weak"), false);
            if (charged) Bukkit.getServer().sendParticle(viewer, "minecraft:sweep_attack");
        }
    }
}
