// Stand-in for Paper's build metadata: the brand of the stand-in server.
package io.papermc.paper;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;

public final class ServerBuildInfo {
    private ServerBuildInfo() {
    }

    public static ServerBuildInfo buildInfo() {
        return new ServerBuildInfo();
    }

    public boolean isBrandCompatible(Key brand) {
        return brand.equals(Key.key("papermc", Bukkit.getServer().isFolia() ? "folia" : "paper"));
    }
}
