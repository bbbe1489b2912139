package org.bukkit.command;

import org.bukkit.Server;

/** Stand-in for the Bukkit server API: whoever sends a command. */
public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);

    Server getServer();
}
