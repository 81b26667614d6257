// Stand-in for Folia's entity scheduler: nothing is queued for a removed entity, and a task whose
// entity was removed before it was due runs the retired callback in its place.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return runAtFixedRate(plugin, task, retired, delayTicks, 0);
    }

    /**
     * Folia rejects a delay or period below 1; here a short delay runs next tick and period 0 runs
     * once.
     */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                       long initialDelayTicks, long periodTicks) {
        if (!entity.isValid()) return null;
        return Bukkit.getServer().schedule(initialDelayTicks, periodTicks, false, scheduled -> {
            if (entity.isValid()) {
                task.accept(scheduled);
            } else {
                scheduled.cancel();
                if (retired != null) retired.run();
            }
        });
    }
}
