/*
 * Broadcasts configured chat messages on a repeating timer and lets admins edit those messages and
 * settings with the /baz command. The fields cache values from config.yml. onEnable schedules a
 * synchronous repeating task that re-reads some keys on each run and sends the next message, in
 * order or at random. onCommand writes changes to config.yml and to the shared rawMessages list,
 * which the task reads on its next run. Reload re-reads the config and then disables and enables
 * the plugin, so onEnable schedules a timer with the newly read interval.
 */
package me.Lorroto.broadcasteraz;

import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance holds all the state shared between the timer task and the command handler, and it
 * is registered as its own event listener.
 */
public class BroadcasterAz extends JavaPlugin implements Listener {

    /**
     * Field initializers run when the plugin object is built, before onEnable, so every field
     * below holds the config as it stood then, until /baz reload reads config.yml again.
     */
    public FileConfiguration config = this.getConfig();
    /**
     * The command handler adds to and removes from this same list object and the task reads it, so
     * message edits reach broadcasts without re-reading the config. Reload replaces the list with
     * a fresh one.
     */
    public List<String> rawMessages = config.getStringList("messages");
    /**
     * Kept as raw text with '&' color codes. Translation happens only when the message is sent.
     */
    public String prefix = config.getString("prefix");
    // interval in server ticks (20 ticks per second)
    public int intervalTicks = config.getInt("second-between-messages")*20;
    /**
     * Re-read from the list on every broadcast, so the rotation follows messages added or removed
     * by command.
     */
    public int maxMessages = rawMessages.size();
    /**
     * Zero-based index of the next ordered message, while users see ids starting at 1. Random mode
     * overwrites it with the picked index, so switching back to order continues from the message
     * after that one.
     */
    public int messageID = 0;
    /**
     * No command changes this flag. It is read only at construction and on reload.
     */
    public boolean enabled = config.getBoolean("enabled");
    public boolean colorcodes = config.getBoolean("color-codes");
    public boolean autoprefix = config.getBoolean("auto-prefix");
    public boolean random = config.getBoolean("random");
    public boolean order = config.getBoolean("order");
    
    
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        // Copies bundled defaults into the in-memory config. saveDefaultConfig then writes the
        // bundled config.yml only if no file exists yet.
        this.getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        
        // The delay and the period are both fixed from intervalTicks at this call, for example 30
        // seconds giving 600 ticks. Reassigning intervalTicks inside run does not reschedule the task.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
            	// These are re-read on every run, so type toggles and message edits made by command
            	// apply from the next broadcast. The other flags keep the values read at construction or
            	// reload.
            	prefix = config.getString("prefix");
            	intervalTicks = config.getInt("second-between-messages")*20;
            	random = config.getBoolean("random");
            	order = config.getBoolean("order");
            	maxMessages = rawMessages.size();
            	// A removal can leave the index past the end, so it wraps to the first message.
            	if(messageID >= maxMessages) {
            		messageID = 0;
            	}
            	// The size check also protects Random.nextInt below, which throws on a bound of
            	// zero.
            	if(enabled == true && maxMessages > 0) {
            		// Order is checked before random, so when both are true the list is ordered.
            		// When both are false, or the list is empty, nothing is broadcast.
            		if(order == true) {
            			if(autoprefix == true) {
            				if(colorcodes == true) {
            					// Prefix and message are color-translated separately and joined by
            					// a space. For example, "&6[Info]" and "&aHello" display as gold
            					// "[Info]" followed by green "Hello".
            					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " " + ChatColor.translateAlternateColorCodes('&', rawMessages.get(messageID)));
            					// Advance and wrap. With 3 messages, index 2 becomes 3 and then 0.
            					messageID++;
            					if(messageID >= maxMessages) {
            						messageID = 0;
            					}
            				}else if(colorcodes == false) {
            					Bukkit.broadcastMessage(prefix + " " + rawMessages.get(messageID));
                				messageID++;
            					if(messageID >= maxMessages) {
            						messageID = 0;
            					}
            				}
            			}else if(autoprefix == false) {
            				if(colorcodes == true) {
            					// Without auto-prefix, the prefix appears only where the message
            					// contains %prefix%. The message is translated first and then the
            					// already translated prefix is substituted in.
            					String presentMessageString = ChatColor.translateAlternateColorCodes('&', rawMessages.get(messageID));
            					presentMessageString = presentMessageString.replace("%prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
            					Bukkit.broadcastMessage(presentMessageString);
            					messageID++;
            					if(messageID >= maxMessages) {
            						messageID = 0;
            					}
            				}else if(colorcodes == false) {
            					String presentMessageString = rawMessages.get(messageID);
            					presentMessageString = presentMessageString.replace("%prefix%", prefix);
            					Bukkit.broadcastMessage(presentMessageString);
            					messageID++;
            					if(messageID >= maxMessages) {
            						messageID = 0;
            					}
            				}
            			}
            		}else if(random == true) {
            			// Picks uniformly from 0 to maxMessages-1, so the same message can be sent
            			// twice in a row.
            			messageID = new Random().nextInt(maxMessages);
            			if(autoprefix == true) {
            				if(colorcodes == true) {
            					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " " + ChatColor.translateAlternateColorCodes('&', rawMessages.get(messageID)));
            				}else if(colorcodes == false) {
            					Bukkit.broadcastMessage(prefix + " " + rawMessages.get(messageID));
            				}
            			}else if(autoprefix == false) {
            				if(colorcodes == true) {
            					String presentMessageString = ChatColor.translateAlternateColorCodes('&', rawMessages.get(messageID));
            					presentMessageString = presentMessageString.replace("%prefix%", ChatColor.translateAlternateColorCodes('&', prefix));
            					Bukkit.broadcastMessage(presentMessageString);
            				}else if(colorcodes == false) {
            					String presentMessageString = rawMessages.get(messageID);
            					presentMessageString = presentMessageString.replace("%prefix%", prefix);
            					Bukkit.broadcastMessage(presentMessageString);
            				}
            			}
            		}
            	}
            }
        }, intervalTicks, intervalTicks);
    }
    
    
	/**
	 * Every path returns true, so Bukkit never prints a usage text from the plugin description. A
	 * sender without broadcasteraz.admin gets no reply at all.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(sender.hasPermission("broadcasteraz.admin") && cmd.getName().equalsIgnoreCase("broadcasteraz")) {
			// After this check, args[0] is one of the four known subcommands, so the later
			// branches need not handle anything else.
			if(args.length == 0 || (!args[0].equalsIgnoreCase("prefix") && !args[0].equalsIgnoreCase("message") && !args[0].equalsIgnoreCase("settings") && !args[0].equalsIgnoreCase("reload"))) {
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz (reload | settings | prefix | message)");
				return true;
			}else if(args[0].equalsIgnoreCase("reload")) {
				if(args.length > 1) {
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz reload");
					return true;
				}else {
					// config.yml is read again, then disabling and enabling runs onDisable and
					// onEnable again. The lookup name must match the name this plugin is
					// registered under.
					reloadConfig();
					config = getConfig();
					// Only these keys are refreshed here. The random and order flags are picked up
					// by the task on its next run.
					rawMessages = config.getStringList("messages");
					prefix = config.getString("prefix");
					intervalTicks = config.getInt("second-between-messages")*20;
					enabled = config.getBoolean("enabled");
					colorcodes = config.getBoolean("color-codes");
					autoprefix = config.getBoolean("auto-prefix");
					Plugin plugin = Bukkit.getPluginManager().getPlugin("BroadcasterAz");
			        sender.getServer().getPluginManager().disablePlugin(plugin);
			        sender.getServer().getPluginManager().enablePlugin(plugin);
			        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',prefix) + ChatColor.LIGHT_PURPLE + " Reloaded.");
			        return true;
				}
			}else if(args[0].equalsIgnoreCase("settings")) {
				// typetoggle and seconds each require a third argument. A missing one falls into
				// the usage message.
				if(args.length == 1 || (!args[1].equalsIgnoreCase("seconds") && !args[1].equalsIgnoreCase("typetoggle"))) {
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz settings (seconds | typetoggle)");
					return true;
				}else if(args[1].equalsIgnoreCase("typetoggle")) {
					if(args.length == 2 || (!args[2].equalsIgnoreCase("toggle") && !args[2].equalsIgnoreCase("view"))) {
						sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz settings typetoggle (toggle | view)");
						return true;
					}else if(args[2].equalsIgnoreCase("toggle")) {
						// Random is tested first, so if both flags are true, toggle switches to
						// order. Otherwise it switches to random.
						if(getConfig().getBoolean("random") == true) {
							getConfig().set("random", false);
							getConfig().set("order", true);
							saveConfig();
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "The new message type is " + ChatColor.WHITE + "ORDER");
							return true;
						}else {
							getConfig().set("random", true);
							getConfig().set("order", false);
							saveConfig();
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "The new message type is " + ChatColor.WHITE + "RANDOM");
							return true;
						}
					}else if(args[2].equalsIgnoreCase("view")) {
						// If neither flag is true, neither branch returns. Control then falls
						// through the prefix and message checks to the final return with no reply.
						if(getConfig().getBoolean("random") == true) {
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Message Type: Random Selection");
							return true;
						}else if(getConfig().getBoolean("order") == true) {
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Message Type: Ordered");
							return true;
        				}
					}
				}else if(args[1].equalsIgnoreCase("seconds")) {
					if(args.length == 2 || (!args[2].equalsIgnoreCase("set") && !args[2].equalsIgnoreCase("view"))) {
						sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz settings seconds (set | view)");
						return true;
					}else if(args[2].equalsIgnoreCase("set")) {
						// Exactly four arguments are accepted: settings, seconds, set and the
						// number.
						if(args.length == 3 || args.length > 4) {
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz settings seconds set <Amount Of Seconds>");
							return true;
        				}else {
        					try {
        						// Only the config changes here. The running task keeps the
        						// interval it was scheduled with until onEnable schedules it
        						// again, for example through reload.
        						int seconds = Integer.parseInt(args[3]);
        						getConfig().set("second-between-messages", seconds);
        						saveConfig();
        						sender.sendMessage(ChatColor.LIGHT_PURPLE + "You have successfully changed the time between message. (These changes will be added on restart)");
        						return true;
        					}catch(NumberFormatException e) {
        						sender.sendMessage(ChatColor.LIGHT_PURPLE + args[3] + " isn't a valid number!");
        						return true;
        					}
        				}
        			}else if(args[2].equalsIgnoreCase("view")) {
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Current Second Interval: " + ChatColor.WHITE + getConfig().getInt("second-between-messages"));
        				return true;
        			}
        		}
        	}
        	
			// Reached for prefix and message, because only the earlier branches return for the
			// other subcommands.
			if(args[0].equalsIgnoreCase("prefix")) {
        		if(args.length < 2 || (!args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("view"))) {
        			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz prefix (set | view)");
        			return true;
        		}else if(args[1].equalsIgnoreCase("set")) {
        			// The prefix must be a single argument, so exactly three arguments are
        			// required.
        			if(args.length == 2 || args.length >= 4) {
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "You must specify a one-word prefix!");
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Want Spaces? All Underscores (_) are replaced with spaces ( )!");
        				return true;
        			}else if(args.length == 3) {
        				String newPrefix = args[2];
        				// Underscores become spaces, so "&6My_Server" is stored as "&6My Server".
        				getConfig().set("prefix", newPrefix.replaceAll("_", " "));
        				saveConfig();
        				sender.sendMessage(ChatColor.GREEN + "The message prefix (With Color) is " + ChatColor.translateAlternateColorCodes('&', newPrefix.replaceAll("_", " ")));
        				return true;
        			}
        		}else if(args[1].equalsIgnoreCase("view")) {
        			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Prefix (With Color): " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix")));
        			return true;
        		}
        	}
        	
        	if(args[0].equalsIgnoreCase("message")) {
        		if(args.length < 2 || (!args[1].equalsIgnoreCase("list") && !args[1].equalsIgnoreCase("add") && !args[1].equalsIgnoreCase("remove"))) {
        			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz message (list | add | remove)");
        			return true;
        		}else if(args[1].equalsIgnoreCase("add")) {
        			if(args.length < 3) {
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz message add <Message>");
        				return true;
        			}else {
        				// Joins the remaining arguments with a space after each one. "/baz message
        				// add Hello world" therefore stores "Hello world " with a trailing space.
        				StringBuilder str = new StringBuilder();
        				for(int i = 2; i < args.length; i++) {
        					str.append(args[i] + " ");
        				}
        				// The new message goes to the end of the list. Its 1-based id is therefore
        				// the new size, which is what the reply reports.
        				rawMessages.add(str.toString());
        				getConfig().set("messages", rawMessages);
        				saveConfig();
        				sender.sendMessage(ChatColor.GREEN + "You have added the message '" + str.toString() + "' as id " + rawMessages.size() + "!");
        				return true;
        			}
        		}else if(args[1].equalsIgnoreCase("remove")) {
        			if(args.length < 3) {
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Usage: /baz message remove <id>");
        				sender.sendMessage(ChatColor.LIGHT_PURPLE + "Get A Message ID: /baz message list");
        				return true;
        			}else {
        				try {
        					int id = Integer.parseInt(args[2]);
        					// Ids start at 1, so id 1 removes index 0. Removal shifts later ids
        					// down by one. The task's wrap check copes with messageID ending up
        					// past the end.
        					if(id <= 0 || id > rawMessages.size()) {
        						if(id <= 0) {
        							sender.sendMessage(ChatColor.RED + "There is no message id that is 0 or below! (" + id + ")");
        						}
        						if(id > rawMessages.size()) {
        							// Reports the first id that does not exist. With 3 messages
        							// this is 4.
        							sender.sendMessage(ChatColor.RED + "There is no message id that is " + (rawMessages.size() + 1) + " or more!" + "(" + id + ")");
        						}
        						return true;
        					}else {
        						rawMessages.remove(id-1);
        						getConfig().set("messages", rawMessages);
        						saveConfig();
        						sender.sendMessage(ChatColor.GREEN + "You have removed the message with an id of " + id + "!");
        						return true;
        					}
        				}catch(NumberFormatException e) {
        					sender.sendMessage(ChatColor.RED + args[2] + " is not a valid message id! Usage: /broadcasteraz message remove <id>");
        					return true;
        				}
        			}
        		}else if(args[1].equalsIgnoreCase("list")) {
        			sender.sendMessage(ChatColor.GRAY + "__________ " + ChatColor.LIGHT_PURPLE + "BroadcasterAz Messages" + ChatColor.GRAY + "__________");
        			// Ids are printed 1-based. The text is shown raw, without color translation.
        			for(int i = 0; i < rawMessages.size(); i++) {
        				sender.sendMessage(ChatColor.YELLOW + "[ID: " + (i+1) + "] " + rawMessages.get(i));
        			}
        			return true;
        		}
        	}
        }
        // Reached when permission is missing, the command name differs, or a nested branch falls
        // through without replying.
        return true;
    }

}
