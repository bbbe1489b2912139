/*
 * Drives the BroadcasterAz plug-in end to end. start optionally writes config.yml into a fresh
 * plugins folder, builds the stub Server printing into the out buffer, and loads and enables the
 * compiled plug-in from target/classes. Time passes only when ticks calls the scheduler, so
 * broadcasts land on exact ticks. run sends commands as the console, whose answers go to the same
 * buffer. Both helpers clear the buffer first, so each returns only its own output, and both need
 * start to have set the server field.
 */
package me.Lorroto.broadcasteraz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Loads the plug-in from target/classes into the stand-in server, as the server loads its jar. */
class BroadcasterAzTest {
    /**
     * The tests observe this one-second interval as 20 ticks between broadcasts; '&cP' shows as
     * §cP before each message, and three entries let the ordered rotation wrap on the fourth
     * broadcast.
     */
    static final String CONFIG = "second-between-messages: 1\nprefix: '&cP'\nmessages: ['&a1', '2', '3']\n";
    /**
     * A new folder per test, so a config.yml saved by one test never reaches another.
     */
    @TempDir
    Path plugins;
    /**
     * Console answers and broadcasts both print here.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    /** Writes config.yml, unless null, then loads and enables the plug-in. */
    void start(String config) throws Exception {
        // With null the data folder is left as it is, so either the plug-in writes its default
        // config or the file from an earlier start in the same test is kept.
        if (config != null) {
            // The BroadcasterAz data folder does not exist yet in a fresh temp folder.
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        // The constructor points Bukkit's static server at the new instance, so a second start
        // leaves the old server's tasks in a scheduler that is never ticked again.
        server = new Server(plugins.toFile(), new PrintStream(out, true, UTF_8));
        PluginManager manager = server.getPluginManager();
        // config() relies on plugin.yml naming the plug-in BroadcasterAz, because the data folder
        // is the plugins folder plus that name.
        manager.enablePlugin(manager.loadPlugin(new File("target/classes")));
    }

    Path config() {
        return plugins.resolve("BroadcasterAz/config.yml");
    }

    /** What the console shows over the given number of ticks. */
    String ticks(int count) {
        out.reset();
        for (int i = 0; i < count; i++) {
            // Each call runs the due tasks on this thread, so their output is in the buffer before
            // toString.
            server.getScheduler().tick();
        }
        return out.toString(UTF_8);
    }

    /** The console's answer to a command typed at it. */
    String run(String command) {
        out.reset();
        // This sender has every permission, so permission checks always pass here.
        server.dispatchCommand(server.console, command);
        return out.toString(UTF_8);
    }

    @Test
    void startWritesTheDefaultConfigAndBroadcastsAtItsInterval() throws Exception {
        start(null);
        assertTrue(Files.exists(config()));
        // The first default broadcast falls exactly on tick 600: nothing in 599 ticks, then one
        // line on the next.
        assertEquals("", ticks(599));
        assertEquals("§6[§eBroadcast§6] §aWelcome to the server!\n", ticks(1));
    }

    @Test
    void orderedBroadcastsGoOutOneAnIntervalInListOrderAndWrap() throws Exception {
        start(CONFIG);
        assertEquals("§cP §a1\n", ticks(20));
        // 60 more ticks give three broadcasts, the third wrapping back to the first message.
        assertEquals("§cP 2\n§cP 3\n§cP §a1\n", ticks(60));
    }

    /**
     * Columns are enabled, order, auto-prefix, colour codes and the expected first line.
     * Auto-prefix true puts the prefix before the message and leaves %prefix% untouched; false
     * replaces %prefix% with the prefix; colour codes false keeps the & codes raw. The last row,
     * with enabled false, expects no line at all.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"true|true|true|true|§cP %prefix% §ahi", "true|true|true|false|&cP %prefix% &ahi",
        "true|true|false|true|§cP §ahi", "true|true|false|false|&cP &ahi", "true|false|true|true|§cP %prefix% §ahi",
        "true|false|true|false|&cP %prefix% &ahi", "true|false|false|true|§cP §ahi", "true|false|false|false|&cP &ahi", "false|false|true|true|''"})
    void prefixAndColourRulesInBothModes(boolean enabled, boolean order, boolean autoPrefix, boolean colorCodes, String expected) throws Exception {
        // Ordered mode gets a second message, bye, so the rotation can be seen moving on; random
        // is always set opposite to order.
        start("second-between-messages: 1\nprefix: '&cP'\nmessages: ['%prefix% &ahi'" + (order ? ", bye]" : "]") + "\nenabled: " + enabled
                + "\norder: " + order + "\nrandom: " + !order + "\nauto-prefix: " + autoPrefix + "\ncolor-codes: " + colorCodes + "\n");
        String shown = ticks(40);
        // With nothing broadcast there is no first line, and orElse gives the empty string that
        // the disabled row expects.
        assertEquals(expected, shown.lines().findFirst().orElse(""));
        // In random mode !order makes this check pass without looking at the output.
        assertTrue(!order || shown.strip().endsWith("bye"), "the ordered rotation moves on");
    }

    @Test
    void randomPicksAmongTheCurrentMessages() throws Exception {
        start(CONFIG + "random: true\norder: false\n");
        List<String> lines = ticks(800).lines().toList();
        // 800 ticks at 20 ticks per broadcast give 40 lines.
        assertEquals(40, lines.size());
        assertEquals(Set.of("§cP §a1", "§cP 2", "§cP 3"), new HashSet<>(lines));
        // Ids are list positions, so 3 is removed before 2: removing 2 first would leave only ids
        // 1 and 2, and the remove of 3 would fail.
        run("baz message remove 3");
        run("baz message remove 2");
        // 200 ticks give 10 picks, all from the one remaining message.
        assertEquals("§cP §a1\n".repeat(10), ticks(200));
    }

    @Test
    void reloadReadsTheEditedConfigAndLeavesOneTimer() throws Exception {
        start(CONFIG);
        // The only "1\n" in CONFIG is the interval, so it becomes 2 seconds (40 ticks); with
        // auto-prefix off, '%prefix%!' becomes the prefix followed by '!'.
        Files.writeString(config(), CONFIG.replace("1\n", "2\n").replace("&cP", "&bQ").replace("&a1", "%prefix%!") + "auto-prefix: false\n");
        // The answer already uses the new prefix, so the config is read again before replying.
        assertEquals("§bQ§d Reloaded.\n", run("baz reload"));
        // Exactly one line in 40 ticks: a one-second timer left over from the first load would add
        // more.
        assertEquals("§bQ!\n", ticks(40));
        assertEquals("§dUsage: /baz reload\n", run("baz reload x"));
    }

    @Test
    void typeToggleSwitchesAndSavesTheType() throws Exception {
        start(CONFIG + "random: true\norder: false\n");
        assertEquals("§dMessage Type: Random Selection\n", run("baz settings typetoggle view"));
        assertEquals("§dThe new message type is §fORDER\n", run("baz settings typetoggle toggle"));
        // The toggle writes both keys to the file, not just the in-memory type.
        assertTrue(Files.readString(config()).contains("random: false\norder: true\n"));
        assertEquals("§dMessage Type: Ordered\n", run("baz settings typetoggle view"));
        // Ordered mode starts from the first message.
        assertEquals("§cP §a1\n§cP 2\n§cP 3\n", ticks(60));
        assertEquals("§dThe new message type is §fRANDOM\n", run("baz settings typetoggle toggle"));
    }

    @Test
    void secondsAreStoredForTheNextStart() throws Exception {
        start(CONFIG);
        assertEquals("§dabc isn't a valid number!\n", run("baz settings seconds set abc"));
        assertTrue(run("baz settings seconds set 5").contains("successfully changed"));
        assertEquals("§dCurrent Second Interval: §f5\n", run("baz settings seconds view"));
        // A second start keeps the saved file, and 5 seconds is 100 ticks: silence for 99, then
        // the first message.
        start(null);
        assertEquals("", ticks(99));
        assertEquals("§cP §a1\n", ticks(1));
    }

    @Test
    void prefixIsStoredWithSpacesAndUsedByTheNextBroadcast() throws Exception {
        start(CONFIG);
        // The underscore is stored as a space, which is how a multi-word prefix fits into one
        // command argument.
        assertEquals("§aThe message prefix (With Color) is §bNew P\n", run("baz prefix set &bNew_P"));
        assertTrue(Files.readString(config()).contains("prefix: '&bNew P'\n"));
        assertEquals("§dPrefix (With Color): §bNew P\n", run("baz prefix view"));
        assertEquals("§bNew P §a1\n", ticks(20));
        // Both two words and no word get the same refusal.
        assertTrue(run("baz prefix set a b").contains("one-word prefix"));
        assertTrue(run("baz prefix set").contains("one-word prefix"));
    }

    @Test
    void messagesAreAddedRemovedAndListedAndTheRotationFollows() throws Exception {
        start(CONFIG);
        assertEquals("§cP §a1\n§cP 2\n", ticks(40));
        assertEquals("§aYou have removed the message with an id of 3!\n", run("baz message remove 3"));
        // With only two messages left, the rotation wraps back after 2.
        assertEquals("§cP §a1\n", ticks(20));
        // The stored message gains a trailing space, which the broadcast and the list then show.
        assertEquals("§aYou have added the message 'new ' as id 3!\n", run("baz message add new"));
        assertEquals("§cP 2\n§cP new \n", ticks(40));
        assertTrue(Files.readString(config()).contains("messages:\n- '&a1'\n- '2'\n- 'new '\n"));
        // The list shows raw & codes and numbers from 1.
        assertEquals("§7__________ §dBroadcasterAz Messages§7__________\n§e[ID: 1] &a1\n§e[ID: 2] 2\n§e[ID: 3] new \n", run("baz message list"));
        assertEquals("§cThere is no message id that is 0 or below! (0)\n", run("baz message remove 0"));
        // 4 is one past the three messages, the first id that is out of range.
        assertEquals("§cThere is no message id that is 4 or more!(4)\n", run("baz message remove 4"));
        assertEquals("§cx is not a valid message id! Usage: /broadcasteraz message remove <id>\n", run("baz message remove x"));
    }

    /**
     * Each row is a command and the start of the usage text after "/baz "; a choice list begins
     * with "(" and an argument with "<". The first row uses the full label with a slash, and the
     * answer still says /baz.
     */
    @ParameterizedTest
    @CsvSource({"/broadcasteraz, (reload", "baz x, (reload", "baz settings, settings (", "baz settings x, settings (",
        "baz settings typetoggle, settings typetoggle (", "baz settings typetoggle x, settings typetoggle (",
        "baz settings seconds, settings seconds (", "baz settings seconds x, settings seconds (", "baz settings seconds set, settings seconds set <",
        "baz settings seconds set 1 2, settings seconds set <", "baz prefix, prefix (", "baz prefix x, prefix (", "baz message, message (",
        "baz message x, message (", "baz message add, message add <", "baz message remove, message remove <"})
    void usageAnswersEveryLevel(String command, String usage) throws Exception {
        start(CONFIG);
        // The command is the failure message, so a failing row names itself.
        assertTrue(run(command).startsWith("§dUsage: /baz " + usage), command);
    }

    @Test
    void senderWithoutAdminGetsNoAnswerAndChangesNothing() throws Exception {
        start(CONFIG);
        List<String> answers = new ArrayList<>();
        // A sender without any permission that records every answer it is sent.
        CommandSender player = new CommandSender() {
            public boolean hasPermission(String permission) {
                return false;
            }

            public void sendMessage(String message) {
                answers.add(message);
            }

            public Server getServer() {
                return server;
            }
        };
        // A bare command, a reload and two commands that would change the saved config.
        for (String command : List.of("baz", "baz reload", "baz prefix set x", "baz message remove 1")) {
            server.dispatchCommand(player, command);
        }
        // Not even a refusal is sent to this sender.
        assertEquals(List.of(), answers);
        assertEquals(CONFIG, Files.readString(config()));
        // The rotation still begins with the first message, so the remove did not take effect in
        // memory either.
        assertEquals("§cP §a1\n", ticks(20));
    }
}
