// Stand-in for Folia's global region scheduler, on the stand-in's ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {
    /**
     * Folia rejects a delay below 1; here it runs next tick.
     */
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return Bukkit.getServer().schedule(delayTicks, 0, false, task::accept);
    }
}
