// Stand-in for a Bukkit scheduled task.
package org.bukkit.scheduler;

/**
 * Only cancel here; Bukkit's task also reports its id, owner and state.
 */
public interface BukkitTask {
    void cancel();
}
