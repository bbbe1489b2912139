package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit server API: a plug-in as the server sees it. */
public interface Plugin {
    String getName();

    void onEnable();

    void onDisable();

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
