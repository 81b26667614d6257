// Stand-in for Bukkit's static entry point: each call goes to the current stand-in Server, or to
// the schedulers, which work on it.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        // Each scheduler getter here builds a new object on every call, where Bukkit hands back
        // the server's single scheduler of that kind.
        return new BukkitScheduler();
    }

    public static RegionScheduler getRegionScheduler() {
        return new RegionScheduler();
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return new GlobalRegionScheduler();
    }

    public static AsyncScheduler getAsyncScheduler() {
        return new AsyncScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    // The stand-in's tick thread owns every region.
    public static boolean isOwnedByCurrentRegion(Entity entity) {
        return server.isPrimaryThread();
    }

    public static boolean isOwnedByCurrentRegion(Location location) {
        return server.isPrimaryThread();
    }
}
