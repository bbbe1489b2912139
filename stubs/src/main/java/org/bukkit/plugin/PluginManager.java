/*
 * Unlike Bukkit, where PluginManager is an interface, this stub is a class that also keeps the
 * command map looked up by label.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit server API: loads, enables and disables plug-ins and keeps their commands. */
public class PluginManager {
    private final File pluginsFolder;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();

    public PluginManager(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads the plugin.yml of a jar or folder, constructs its main class and registers its commands and aliases. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = FileConfiguration.read(in);
        }
        JavaPlugin.dataFolderToHand = new File(pluginsFolder, (String) description.get("name"));
        Plugin plugin = (Plugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugins.add(plugin);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, options) -> {
            Command command = new Command(name, plugin);
            commands.put(name, command);
            for (Object alias : (List<?>) options.getOrDefault("aliases", List.of())) {
                commands.put((String) alias, command);
            }
        });
        return plugin;
    }

    public Command getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /** The stand-in fires no events, so there is nothing to register. */
    public void registerEvents(Listener listener, Plugin plugin) {
    }

    public void enablePlugin(Plugin plugin) {
        // Calls onEnable directly, whereas Bukkit also marks the plug-in enabled and skips one
        // that is already enabled.
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    public void disablePlugins() {
        plugins.forEach(this::disablePlugin);
    }
}
