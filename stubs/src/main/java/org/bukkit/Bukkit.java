package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Bukkit server API: static access to the running server. */
public final class Bukkit {
    static Server server;

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
