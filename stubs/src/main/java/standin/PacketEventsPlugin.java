// Stand-in for the server's standalone "packetevents" plug-in, built on the PacketEvents stand-in.
package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;

import io.github.retrooper.packetevents.factory.spigot.SpigotPacketEventsBuilder;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PacketEventsPlugin extends JavaPlugin {
    private PacketEventsAPI<Plugin> api;

    /** Installs it on the current server; call it before loading plug-ins that softdepend on it. */
    public static JavaPlugin install() throws Exception {
        return Bukkit.getPluginManager().loadPlugin(new PluginDescriptionFile(
                "packetevents", PacketEventsAPI.VERSION, PacketEventsPlugin.class.getName()));
    }

    @Override
    public void onLoad() {
        api = SpigotPacketEventsBuilder.build(this);
        PacketEvents.setAPI(api);
        api.load();
    }

    @Override
    public void onEnable() {
        api.init();
    }

    @Override
    public void onDisable() {
        api.terminate();
    }
}
