// Stand-in for Folia's region scheduler: the stand-in's tick thread owns every region, so work runs
// on the next tick.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public class RegionScheduler {
    public void execute(Plugin plugin, Location location, Runnable task) {
        Bukkit.getServer().schedule(1, 0, false, scheduled -> task.run());
    }

    public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable task) {
        Bukkit.getServer().schedule(1, 0, false, scheduled -> task.run());
    }
}
