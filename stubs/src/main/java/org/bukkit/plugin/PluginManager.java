// Stand-in for Bukkit's plug-in manager: loads plug-ins from their plugin.yml on the classpath,
// enables and disables them, and dispatches events in priority order.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public JavaPlugin loadPlugin(String descriptionResource) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(descriptionResource)) {
            Map<String, Object> yml = new Yaml().load(in);
            return loadPlugin(new PluginDescriptionFile(String.valueOf(yml.get("name")),
                    String.valueOf(yml.get("version")), String.valueOf(yml.get("main"))));
        }
    }

    public JavaPlugin loadPlugin(PluginDescriptionFile description) throws Exception {
        JavaPlugin plugin = Class.forName(description.getMain(), true, getClass().getClassLoader())
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(Bukkit.getServer(), description);
        plugins.add(plugin);
        return plugin;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(Plugin[]::new);
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException | LinkageError failure) {
            // As on a real server, a plug-in that fails to enable is reported and disabled.
            ((JavaPlugin) plugin).getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), failure);
            disablePlugin(plugin);
        }
    }

    /**
     * Disabling leaves the plug-in's listeners in place here; Bukkit unregisters them and cancels
     * its tasks.
     */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin) {
        listeners.add(new RegisteredListener(event, listener, priority, executor));
        listeners.sort(Comparator.comparing(registered -> registered.priority));
    }

    public void callEvent(Event event) {
        for (RegisteredListener listener : listeners) {
            // A listener's exception reaches the caller here; Bukkit logs it and calls the
            // remaining listeners.
            if (listener.type.isInstance(event)) listener.callEvent(event);
        }
    }
}
