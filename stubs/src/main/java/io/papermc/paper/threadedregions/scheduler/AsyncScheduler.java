// Stand-in for Folia's async scheduler: wall-clock delays, off the tick thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {
    /**
     * The plug-in is ignored here; Folia refuses tasks from a disabled plug-in.
     */
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return Bukkit.getServer().runAsync(0, TimeUnit.MILLISECONDS, task::accept);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return Bukkit.getServer().runAsync(delay, unit, task::accept);
    }
}
