// Stand-in for the running Paper or Folia server that Bukkit's static calls reach: its plug-ins,
// players, worlds, ticks and schedulers, and the network pipeline that outgoing packets pass
// through. The brand is chosen when the server is made; the thread that makes it is the primary
// (tick) thread, which on Folia owns every region.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    /** Something in the network pipeline, such as PacketEvents; true cancels the packet. */
    public interface PacketHook {
        boolean cancels(Player player, String type, byte[] data);
    }

    private final boolean folia;
    private final Thread primaryThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(new World());
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<PacketHook> packetHooks = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "async worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    public Server(boolean folia) {
        this.folia = folia;
        Bukkit.setServer(this);
    }

    public boolean isFolia() {
        return folia;
    }

    /** Loads every plug-in, then enables them in load order. */
    public void start() {
        for (Plugin plugin : pluginManager.getPlugins()) plugin.onLoad();
        for (Plugin plugin : pluginManager.getPlugins()) pluginManager.enablePlugin(plugin);
    }

    /** Disables the plug-ins in reverse load order. */
    public void shutdown() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) pluginManager.disablePlugin(plugins[i]);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.stream().filter(Player::isOnline).toList();
    }

    /** A player joins with its client's protocol version, at the first world's spawn. */
    public Player join(int protocolVersion) {
        World world = worlds.get(0);
        Player player = world.spawn(new Player(new Location(world, 0, 64, 0), protocolVersion));
        players.add(player);
        return player;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs what is due this tick on the calling thread, which must be the primary thread. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.due > currentTick) continue;
            // Rescheduled before it runs, so a cancel from inside the task is final.
            if (task.period > 0) task.due += task.period; else tasks.remove(task);
            if (task.async) pool.execute(task::run); else task.run();
        }
    }

    /** Queues work for a later tick, at least the next; async work is handed to the pool when due. */
    public Task schedule(long delay, long period, boolean async, Consumer<Task> body) {
        Task task = new Task(body, period, async);
        task.due = currentTick + Math.max(1L, delay);
        tasks.add(task);
        return task;
    }

    /** Runs work on the pool after a wall-clock delay, independent of ticks. */
    public Task runAsync(long delay, TimeUnit unit, Consumer<Task> body) {
        Task task = new Task(body, 0, true);
        task.future = pool.schedule(task::run, delay, unit);
        return task;
    }

    public final class Task implements BukkitTask, ScheduledTask {
        private final Consumer<Task> body;
        private final long period;
        private final boolean async;
        private volatile long due;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        private Task(Consumer<Task> body, long period, boolean async) {
            this.body = body;
            this.period = period;
            this.async = async;
        }

        private void run() {
            if (!cancelled) body.accept(this);
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
            if (future != null) future.cancel(false);
        }
    }

    public void addPacketHook(PacketHook hook) {
        packetHooks.add(hook);
    }

    public void removePacketHook(PacketHook hook) {
        packetHooks.remove(hook);
    }

    /** Sends a sound by identifier, named or as a sound effect holding it inline; false if cancelled. */
    public boolean sendSound(Player player, String sound, boolean named) {
        // Only the holder and identifier are encoded; the game's packet also carries category,
        // position, volume, pitch and seed.
        return send(player, named ? "NAMED_SOUND_EFFECT" : "SOUND_EFFECT", encode(named ? null : 0, sound), "sound " + sound);
    }

    /** Sends a sound by registry id. */
    public boolean sendSound(Player player, int registryId) {
        return send(player, "SOUND_EFFECT", encode(registryId, null), "sound #" + registryId);
    }

    public boolean sendParticle(Player player, String particle) {
        // The game's packet names the particle by registry id, not identifier, and adds position,
        // offsets, speed and count.
        return send(player, "PARTICLE", encode(null, particle), "particle " + particle);
    }

    private boolean send(Player player, String type, byte[] data, String label) {
        for (PacketHook hook : packetHooks) {
            if (hook.cancels(player, type, data)) return false;
        }
        player.getReceived().add(label);
        return true;
    }

    /** A VarInt holder and/or an identifier as a VarInt length and UTF-8 bytes. */
    private static byte[] encode(Integer holder, String identifier) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (holder != null) writeVarInt(out, holder);
        if (identifier != null) {
            byte[] text = identifier.getBytes(StandardCharsets.UTF_8);
            writeVarInt(out, text.length);
            out.writeBytes(text);
        }
        return out.toByteArray();
    }

    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) out.write(value & 0x7F | 0x80);
        out.write(value);
    }
}
