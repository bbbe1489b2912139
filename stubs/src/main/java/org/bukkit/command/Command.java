package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit server API: a command that a plug-in declares in its plugin.yml. */
public class Command {
    private final String name;
    private final Plugin plugin;

    public Command(String name, Plugin plugin) {
        this.name = name;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return plugin.onCommand(sender, this, label, args);
    }
}
