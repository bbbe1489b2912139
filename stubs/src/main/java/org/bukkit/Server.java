/*
 * Unlike Bukkit, where Server is an interface, this stub is a class built directly from a plugins
 * folder and an output stream.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for a Bukkit server: loads the plug-in jars it is given, ticks 20 times a second, runs console commands. */
public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** The console: it has every permission, and its answers are printed. */
    public final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            out.println(message);
        }

        public Server getServer() {
            return Server.this;
        }
    };

    public Server(File pluginsFolder, PrintStream out) {
        this.out = out;
        pluginManager = new PluginManager(pluginsFolder);
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        for (String jar : args) {
            server.pluginManager.enablePlugin(server.pluginManager.loadPlugin(new File(jar)));
        }
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (server) {
                    server.scheduler.tick();
                }
            }
        }, 50, 50);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.strip().equals("stop");) {
            synchronized (server) {
                server.dispatchCommand(server.console, line);
            }
        }
        synchronized (server) {
            server.pluginManager.disablePlugins();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Prints one line and returns nothing, whereas Bukkit's broadcastMessage returns how many
     * recipients got the message.
     */
    public void broadcastMessage(String message) {
        out.println(message);
    }

    /** Runs a command line, with or without its leading slash, as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        Command command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
