package cynolin.plugin.OldCombatMechanics.utilities;

import io.papermc.paper.ServerBuildInfo;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Small facade over Bukkit/Paper scheduling that is safe on both ordinary server threads and Folia's
 * regionised scheduler.
 */
public final class RegionTasks {

    private RegionTasks() {
    }

    /**
     * Detected once at class load, so every later check is a plain field read.
     */
    private static final boolean FOLIA = detectFolia();

    private static boolean detectFolia() {
        try {
            return ServerBuildInfo.buildInfo().isBrandCompatible(Key.key("papermc", "folia"));
        } catch (NoClassDefFoundError | NoSuchMethodError ignored) {
            // Older builds lack Paper's build metadata; fall back to probing for Folia's region server class.
            try {
                // Passing false loads the class without running its static initialisers; only its
                // presence matters.
                Class.forName(
                        "io.papermc.paper.threadedregions.RegionizedServer",
                        false,
                        Bukkit.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException notFolia) {
                return false;
            }
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    /** True when the caller is already on the region thread owning the entity. */
    public static boolean owns(Entity e) {
        // Without Folia every thread counts as owning, and callers fall back to their own
        // main-thread checks.
        return !FOLIA || Bukkit.isOwnedByCurrentRegion(e);
    }

    /** True when the caller is already on the region thread owning the location. */
    public static boolean owns(Location l) {
        return !FOLIA || Bukkit.isOwnedByCurrentRegion(l);
    }

    /** Runs on the thread owning the location's region. Cross-region calls schedule and return. */
    public static void at(Plugin plugin, Location loc, Runnable task) {
        if (FOLIA) {
            if (owns(loc)) {
                task.run();
            } else {
                Folia.at(plugin, loc, task);
            }
        } else if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Runs on the thread owning the entity. Calls from another region schedule and return. */
    public static void onEntity(Plugin plugin, Entity e, Runnable task) {
        if (FOLIA ? owns(e) : Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            // Deferring by one tick moves the work onto the owning thread; the task then runs on a
            // later tick, not before this method returns.
            later(plugin, e, task, 1L);
        }
    }

    /** Runs for each online player on the thread owning that player. */
    public static void forEachPlayer(Plugin plugin, Consumer<Player> task) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player's task may run on a different region thread, in no fixed order across
            // players.
            onEntity(plugin, player, () -> task.accept(player));
        }
    }

    /** Visits loaded living entities; on Folia, one chunk at a time on the region owning it. */
    public static void forEachLivingEntity(Plugin plugin, Consumer<LivingEntity> action) {
        for (World world : Bukkit.getWorlds()) {
            if (FOLIA) {
                // Folia has no single thread that may read a whole world's entities, so the work
                // is split per chunk.
                Folia.visitLoadedChunks(plugin, world, action);
            } else {
                world.getLivingEntities().forEach(action);
            }
        }
    }

    /** A handle for cancelling a scheduled task. */
    public interface Task {
        void cancel();
    }

    /** Schedules work on the entity after the given delay in ticks. */
    public static Task later(Plugin plugin, Entity e, Runnable task, long ticks) {
        return later(plugin, e, task, null, ticks);
    }

    public static Task later(Plugin plugin, Entity e, Runnable task, Runnable retired,
                             long ticks) {
        if (FOLIA) {
            return Folia.later(plugin, e, task, retired, ticks);
        }
        // The handle cancels the already scheduled Bukkit task.
        return Bukkit.getScheduler().runTaskLater(plugin, task, ticks)::cancel;
    }

    public static Task repeatWhile(Plugin plugin, Entity e, BooleanSupplier task, long delay,
                                   long interval) {
        if (FOLIA) {
            return Folia.repeatWhile(plugin, e, task, delay, interval);
        }
        return new BukkitRunnable() {
            @Override
            public void run() {
                if (!task.getAsBoolean()) {
                    // A false result from the supplier stops the timer from within its own run.
                    cancel();
                }
            }
        }.runTaskTimer(plugin, delay, interval)::cancel;
    }

    /** Plugin-global work not tied to any region. */
    public static Task globalLater(Plugin plugin, Runnable task, long ticks) {
        if (FOLIA) {
            return Folia.globalLater(plugin, task, ticks);
        }
        return Bukkit.getScheduler().runTaskLater(plugin, task, ticks)::cancel;
    }

    /** Work independent of Minecraft world state, run off the main thread. */
    public static Task asyncLater(Plugin plugin, Runnable task, long ticks) {
        if (FOLIA) {
            return Folia.asyncLater(plugin, task, ticks);
        }
        return Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, ticks)::cancel;
    }

    /** All Folia-only API stays behind this class so Spigot deployments do not probe it. */
    private static final class Folia {
        private static final Task RETIRED = () -> {
        };

        static void at(Plugin plugin, Location loc, Runnable task) {
            Bukkit.getRegionScheduler().execute(plugin, loc, task);
        }

        static void visitLoadedChunks(Plugin plugin, World world,
                                      Consumer<LivingEntity> action) {
            for (Chunk chunk : world.getLoadedChunks()) {
                Bukkit.getRegionScheduler().execute(plugin, world, chunk.getX(), chunk.getZ(), () -> {
                    // The chunk may unload or the plugin may disable between queueing and running,
                    // so each condition is rechecked on the region thread.
                    if (!plugin.isEnabled() || !chunk.isLoaded() || !chunk.isEntitiesLoaded()) return;
                    for (Entity entity : chunk.getEntities()) {
                        if (entity instanceof LivingEntity living) action.accept(living);
                    }
                });
            }
        }

        static Task later(Plugin plugin, Entity e, Runnable task, Runnable retired, long ticks) {
            // Folia's entity scheduler takes no delay under one tick, so a zero or negative delay
            // becomes one tick.
            ScheduledTask scheduled = e.getScheduler().runDelayed(plugin, t -> task.run(),
                    retired, Math.max(1L, ticks));
            // A null handle means the entity is already retired, so nothing was queued; the
            // retired callback then runs at once on the caller's thread.
            if (scheduled != null) return scheduled::cancel;
            if (retired != null) retired.run();
            // Callers always get a handle, even when nothing was scheduled, so cancel never needs
            // a null check.
            return RETIRED;
        }

        static Task repeatWhile(Plugin plugin, Entity e, BooleanSupplier task, long delay,
                                long interval) {
            ScheduledTask scheduled = e.getScheduler().runAtFixedRate(plugin, t -> {
                if (!task.getAsBoolean()) t.cancel();
            }, null, Math.max(1L, delay), interval);
            // A retired entity yields the no-op handle and the supplier never runs.
            return scheduled == null ? RETIRED : scheduled::cancel;
        }

        static Task globalLater(Plugin plugin, Runnable task, long ticks) {
            return Bukkit.getGlobalRegionScheduler()
                    .runDelayed(plugin, t -> task.run(), Math.max(1L, ticks))::cancel;
        }

        static Task asyncLater(Plugin plugin, Runnable task, long ticks) {
            if (ticks == 0L) {
                // Zero ticks goes through runNow; other values become milliseconds at 50 ms per
                // tick, so 20 ticks gives 1000 ms.
                return Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run())::cancel;
            }
            return Bukkit.getAsyncScheduler()
                    .runDelayed(plugin, t -> task.run(), ticks * 50L,
                            TimeUnit.MILLISECONDS)::cancel;
        }
    }
}
