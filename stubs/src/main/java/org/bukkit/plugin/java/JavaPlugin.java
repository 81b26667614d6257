// Stand-in for Bukkit's plug-in base class.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;
    private volatile boolean enabled;

    /** What a real server's plug-in class loader gives the plug-in as it loads it. */
    public final void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        // A plain logger named after the plug-in, where Bukkit gives a PluginLogger that prefixes
        // each message with the plug-in's name.
        logger = Logger.getLogger(description.getName());
    }

    public Server getServer() {
        return server;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
