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
import java.util.Collections;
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
    static final String CONFIG = "second-between-messages: 1\nprefix: '&c[S]'\nmessages: ['&aone', two, three]\n";
    @TempDir
    File plugins;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    /** Writes config.yml, unless null, then loads and enables the plug-in. */
    void start(String config) throws Exception {
        if (config != null) {
            new File(plugins, "BroadcasterAz").mkdirs();
            Files.writeString(config(), config);
        }
        server = new Server(plugins, new PrintStream(out, true, UTF_8));
        PluginManager manager = server.getPluginManager();
        manager.enablePlugin(manager.loadPlugin(new File("target/classes")));
    }

    Path config() {
        return plugins.toPath().resolve("BroadcasterAz/config.yml");
    }

    /** What the console shows over the given number of ticks. */
    String ticks(int count) {
        out.reset();
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
        return out.toString(UTF_8);
    }

    /** The console's answer to a command typed at it. */
    String run(String command) {
        out.reset();
        server.dispatchCommand(server.console, command);
        return out.toString(UTF_8);
    }

    @Test
    void startWritesTheDefaultConfigAndBroadcastsAtItsInterval() throws Exception {
        start(null);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(config()));
        assertEquals("", ticks(599));
        assertEquals("§6[§eBroadcast§6] §aWelcome to the server!\n", ticks(1));
    }

    @Test
    void orderedBroadcastsGoOutOneAnIntervalInListOrderAndWrap() throws Exception {
        start(CONFIG);
        assertEquals("", ticks(19));
        assertEquals("§c[S] §aone\n", ticks(1));
        assertEquals("§c[S] two\n§c[S] three\n§c[S] §aone\n", ticks(60));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "true|true|true|true|§c[S] %prefix% §ahi", "true|true|true|false|&c[S] %prefix% &ahi",
        "true|true|false|true|§c[S] §ahi", "true|true|false|false|&c[S] &ahi",
        "true|false|true|true|§c[S] %prefix% §ahi", "true|false|true|false|&c[S] %prefix% &ahi",
        "true|false|false|true|§c[S] §ahi", "true|false|false|false|&c[S] &ahi", "false|false|true|true|''"})
    void prefixAndColourRulesInBothModes(boolean enabled, boolean order, boolean autoPrefix, boolean colorCodes, String expected) throws Exception {
        start("second-between-messages: 1\nprefix: '&c[S]'\nmessages: ['%prefix% &ahi'" + (order ? ", bye]" : "]") + "\nenabled: " + enabled
                + "\norder: " + order + "\nrandom: " + !order + "\nauto-prefix: " + autoPrefix + "\ncolor-codes: " + colorCodes + "\n");
        String shown = ticks(40);
        assertEquals(expected, shown.lines().findFirst().orElse(""));
        assertTrue(!order || shown.strip().endsWith("bye"), "the ordered rotation moves on");
    }

    @Test
    void randomPicksAmongTheCurrentMessages() throws Exception {
        start(CONFIG + "random: true\norder: false\n");
        List<String> lines = ticks(800).lines().toList();
        assertEquals(40, lines.size());
        assertEquals(Set.of("§c[S] §aone", "§c[S] two", "§c[S] three"), new HashSet<>(lines));
        run("baz message remove 3");
        run("baz message remove 2");
        assertEquals(Collections.nCopies(10, "§c[S] §aone"), ticks(200).lines().toList());
    }

    @Test
    void reloadLeavesOneTimer() throws Exception {
        start(CONFIG);
        assertEquals("§c[S]§d Reloaded.\n", run("baz reload"));
        assertEquals("§c[S] §aone\n", ticks(20));
        assertEquals("§dUsage: /baz reload\n", run("baz reload x"));
    }

    @Test
    void typeToggleSwitchesAndSavesTheType() throws Exception {
        start(CONFIG + "random: true\norder: false\n");
        assertEquals("§dMessage Type: Random Selection\n", run("baz settings typetoggle view"));
        assertEquals("§dThe new message type is §fORDER\n", run("baz settings typetoggle toggle"));
        assertTrue(Files.readString(config()).contains("random: false\norder: true\n"));
        assertEquals("§dMessage Type: Ordered\n", run("baz settings typetoggle view"));
        assertEquals("§c[S] §aone\n§c[S] two\n§c[S] three\n", ticks(60));
        assertEquals("§dThe new message type is §fRANDOM\n", run("baz settings typetoggle toggle"));
        assertTrue(Files.readString(config()).contains("random: true\norder: false\n"));
    }

    @Test
    void secondsAreStoredForTheNextStart() throws Exception {
        start(CONFIG);
        assertEquals("§dabc isn't a valid number!\n", run("baz settings seconds set abc"));
        assertTrue(run("baz settings seconds set 5").contains("successfully changed"));
        assertEquals("§dCurrent Second Interval: §f5\n", run("baz settings seconds view"));
        start(null);
        assertEquals("", ticks(99));
        assertEquals("§c[S] §aone\n", ticks(1));
    }

    @Test
    void prefixIsStoredWithSpacesAndUsedByTheNextBroadcast() throws Exception {
        start(CONFIG);
        assertEquals("§aThe message prefix (With Color) is §b[New] Server\n", run("baz prefix set &b[New]_Server"));
        assertTrue(Files.readString(config()).contains("prefix: '&b[New] Server'\n"));
        assertEquals("§dPrefix (With Color): §b[New] Server\n", run("baz prefix view"));
        assertEquals("§b[New] Server §aone\n", ticks(20));
        String oneWord = "§dYou must specify a one-word prefix!\n§dWant Spaces? All Underscores (_) are replaced with spaces ( )!\n";
        assertEquals(oneWord, run("baz prefix set a b"));
        assertEquals(oneWord, run("baz prefix set"));
    }

    @Test
    void messagesAreAddedRemovedAndListedAndTheRotationFollows() throws Exception {
        start(CONFIG);
        assertEquals("§c[S] §aone\n§c[S] two\n", ticks(40));
        assertEquals("§aYou have removed the message with an id of 3!\n", run("baz message remove 3"));
        assertEquals("§c[S] §aone\n", ticks(20));
        assertEquals("§aYou have added the message 'four ' as id 3!\n", run("baz message add four"));
        assertEquals("§c[S] two\n§c[S] four \n", ticks(40));
        assertTrue(Files.readString(config()).contains("messages:\n- '&aone'\n- two\n- 'four '\n"));
        assertEquals("§7__________ §dBroadcasterAz Messages§7__________\n§e[ID: 1] &aone\n§e[ID: 2] two\n§e[ID: 3] four \n",
                run("baz message list"));
        assertEquals("§cThere is no message id that is 0 or below! (0)\n", run("baz message remove 0"));
        assertEquals("§cThere is no message id that is 4 or more!(4)\n", run("baz message remove 4"));
        assertEquals("§cx is not a valid message id! Usage: /broadcasteraz message remove <id>\n", run("baz message remove x"));
    }

    @ParameterizedTest
    @CsvSource({
        "/broadcasteraz, (reload | settings | prefix | message)", "baz x, (reload | settings | prefix | message)",
        "baz settings, settings (seconds | typetoggle)", "baz settings x, settings (seconds | typetoggle)",
        "baz settings typetoggle, settings typetoggle (toggle | view)", "baz settings typetoggle x, settings typetoggle (toggle | view)",
        "baz settings seconds, settings seconds (set | view)", "baz settings seconds x, settings seconds (set | view)",
        "baz settings seconds set, settings seconds set <Amount Of Seconds>", "baz settings seconds set 1 2, settings seconds set <Amount Of Seconds>",
        "baz prefix, prefix (set | view)", "baz prefix x, prefix (set | view)", "baz message, message (list | add | remove)",
        "baz message x, message (list | add | remove)", "baz message add, message add <Message>", "baz message remove, message remove <id>"})
    void usageAnswersEveryLevel(String command, String usage) throws Exception {
        start(CONFIG);
        assertEquals("§dUsage: /baz " + usage, run(command).lines().findFirst().orElse(""));
    }

    @Test
    void senderWithoutAdminGetsNoAnswerAndChangesNothing() throws Exception {
        start(CONFIG);
        List<String> answers = new ArrayList<>();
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
        for (String command : List.of("baz", "baz reload", "baz settings typetoggle toggle", "baz prefix set x", "baz message remove 1")) {
            server.dispatchCommand(player, command);
        }
        assertEquals(List.of(), answers);
        assertEquals(CONFIG, Files.readString(config()));
        assertEquals("§c[S] §aone\n", ticks(20));
    }
}
