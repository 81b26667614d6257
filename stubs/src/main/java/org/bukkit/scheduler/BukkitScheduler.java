// Stand-in for Bukkit's scheduler on the stand-in server's ticks. Folia has no main thread, so
// there it refuses all work, as Folia's does.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 0, 0, false);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, false);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period, false);
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, true);
    }

    /**
     * Every method here drops the plugin argument, unlike Bukkit, which ties the task to that
     * plugin and refuses a null or disabled one.
     */
    private BukkitTask schedule(Runnable task, long delay, long period, boolean async) {
        if (Bukkit.getServer().isFolia()) throw new UnsupportedOperationException("Folia has no Bukkit scheduler");
        return Bukkit.getServer().schedule(delay, period, async, scheduled -> task.run());
    }
}
