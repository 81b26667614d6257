// The host's part, as a real server would do it: starts the stand-in server, installs the
// standalone packetevents plug-in when the argument "packetevents" asks for it, loads and enables
// the plug-in from its plugin.yml, sends a joined player packets, has it attack, then shuts down.
package standin;

import java.util.List;

import net.minecraft.server.Combat;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(false);
        if (List.of(args).contains("packetevents")) PacketEventsPlugin.install();
        server.getPluginManager().loadPlugin("plugin.yml");
        server.start();

        Player player = server.join(767);
        report("attack sound", server.sendSound(player, "minecraft:entity.player.attack.crit", true));
        report("other sound", server.sendSound(player, "minecraft:block.note_block.harp", false));
        report("sweep particle", server.sendParticle(player, "minecraft:sweep_attack"));
        report("other particle", server.sendParticle(player, "minecraft:flame"));

        World world = server.getWorlds().get(0);
        LivingEntity target = world.spawn(new LivingEntity(new Location(world, 1, 64, 0)));
        Combat.attack(player, target);
        System.out.println("the player received, attack included: " + player.getReceived());
        server.shutdown();
    }

    private static void report(String packet, boolean delivered) {
        System.out.println(packet + ": " + (delivered ? "delivered" : "cancelled"));
    }
}
