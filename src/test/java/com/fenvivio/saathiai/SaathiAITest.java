/*
 * Drives the SaathiAI plug-in end to end on the local Server, the way a player would. Each test
 * builds a Server over a fresh temp folder, joins players, sends chat lines and commands, and
 * advances the scheduler by ticks. It then checks replies, blocks, entities, stats.yml and AI call
 * counters. start() sets the shared server, plugin and world fields. useAi must come after
 * start(), because it writes into the running plugin's config.
 */
package com.fenvivio.saathiai;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AiService;

/** The plug-in's jobs, run on the stand-in server as a player would. */
class SaathiAITest {
    /**
     * JUnit makes a new empty folder for each test, so config.yml and stats.yml start absent and
     * no counts leak between tests; restarts within one test reuse the folder.
     */
    @TempDir File dir;
    Server server;
    SaathiAI plugin;
    World world;
    /**
     * The local AI HTTP service, made on the first useAi call and stopped after the test; it stays
     * null when a test uses no AI.
     */
    HttpServer ai;

    Player start() throws Exception { return start(false); }

    /** Enables the plug-in, joins Ravi at spawn and waits for the first worker. */
    Player start(boolean citizens) throws Exception {
        // Each call builds a new Server over the same folder, which is how a test restarts the
        // plug-in and keeps its saved files.
        server = new Server(dir, citizens);
        plugin = (SaathiAI) server.plugin;
        world = server.world;
        Player p = server.join("Ravi");
        // Forty ticks is the delay firstPlayerIsOwnerAndGetsOneWorker pins down: there is no
        // worker at tick 39 and one at tick 40.
        server.scheduler.tick(40);
        return p;
    }

    /** Starts the stand-in AI service (keys gk, mk) and points the plug-in at it with these settings. */
    void useAi(String engine, String geminiKey, String mistralKey) throws IOException {
        // Port 0 takes any free port; later calls in the same test reuse the running service and
        // only rewrite the settings.
        if (ai == null) ai = AiService.start(0, "gk", "mk");
        String url = "http://127.0.0.1:" + ai.getAddress().getPort();
        // Writes the engine, both keys and both base URLs under ai. in the live config, aiming
        // both providers at the one local service.
        for (String[] kv : new String[][] {{"engine", engine}, {"gemini-key", geminiKey}, {"mistral-key", mistralKey},
                {"gemini-url", url + "/v1beta"}, {"mistral-url", url + "/v1"}}) plugin.getConfig().set("ai." + kv[0], kv[1]);
    }

    @AfterEach void stopAi() { if (ai != null) ai.stop(0); }

    /**
     * Throws IndexOutOfBoundsException when the player has had no message yet.
     */
    static String last(Player p) { return p.messages.get(p.messages.size() - 1); }

    @Test void enableWritesConfigAndAnswersItsCommands() throws Exception {
        server = new Server(dir, false);
        assertTrue(new File(dir, "plugins/SaathiAI/config.yml").isFile());
        Player p = server.join("Ravi");
        for (String c : List.of("saathi help", "stats", "hud")) server.command(p, c);
        // There is one reply per command and nothing else, since no ticks have run and the join
        // greeting comes only on tick 40.
        assertEquals(3, p.messages.size());
    }

    @Test void firstPlayerIsOwnerAndGetsOneWorker() throws Exception {
        server = new Server(dir, false);
        plugin = (SaathiAI) server.plugin;
        Player ravi = server.join("Ravi");
        server.join("Amit");
        // Ownership goes to the first player to join; Amit joining second leaves it with Ravi.
        assertSame(ravi, plugin.owner);
        server.scheduler.tick(39);
        assertTrue(plugin.engine.workers.isEmpty());
        server.scheduler.tick(1);
        assertTrue(last(ravi).startsWith("[Saathi] Namaste Ravi!"));
        assertEquals(1, plugin.engine.workers.size());
    }

    @Test void chatAndCommandSpawnUpToMaxWorkers() throws Exception {
        Player p = start();
        // false means the plug-in cancelled the chat event, so the line is not shown as ordinary
        // chat.
        assertFalse(server.chat(p, "saathi lao"));
        assertEquals("[Saathi] Sonu aa gaya. Kul workers: 2", last(p));
        // After 'saathi lao' there are two workers; three more spawns would make five, but the
        // count stops at four.
        for (int i = 0; i < 3; i++) server.command(p, "saathi spawn");
        assertEquals(4, plugin.engine.workers.size());
        assertEquals(5, world.entities.size()); // Ravi and four armor stands
    }

    @Test void stoneJobDigsTrenchAndCountsDrops() throws Exception {
        Player p = start(); // Raju stands at 1.5 64 1.5, Ravi looks to +z
        // The leading number picks the worker, here the first one, Raju.
        server.chat(p, "1 stone");
        server.scheduler.tick(3000);
        assertTrue(last(p).startsWith("[Saathi] Raju: kaam pura - mine:stone"));
        // The dug layer is y 63 from z 2 to z 38; z 39 keeps its grass, and z 10 holds a torch on
        // that floor.
        assertEquals(Material.AIR, world.typeAt(1, 65, 2));
        assertEquals(Material.AIR, world.typeAt(1, 63, 38));
        assertEquals(Material.TORCH, world.typeAt(1, 63, 10));
        assertEquals(Material.GRASS_BLOCK, world.typeAt(1, 63, 39));
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(dir, "plugins/SaathiAI/stats.yml"));
        // 37 is z 2 through z 38 of grass at y 63, each block breaking to one DIRT.
        assertEquals(37, yml.getInt("workers.Raju.all.DIRT"));
    }

    @Test void houseIsBuiltAsLaidOut() throws Exception {
        Player p = start(); // house corner at 3 64 3, 5x5
        // Removing the grass at 4 63 4 leaves a hole inside the footprint that the build is
        // expected to fill.
        world.setTypeAt(4, 63, 4, Material.AIR);
        server.chat(p, "ghar banao 5 patthar");
        server.scheduler.tick(400);
        assertTrue(last(p).contains("kaam pura - build:ghar 5x5"));
        // With the corner at 3 64 3 the house spans x and z from 3 to 7. Its stone walls start at
        // y 64, with panes at y 66 in the x 3 and x 7 walls. There is a door gap at y 65 in the z
        // 3 wall, and the planks sit at y 68.
        assertEquals(Material.STONE, world.typeAt(3, 64, 4));
        assertEquals(Material.GLASS_PANE, world.typeAt(3, 66, 5));
        assertEquals(Material.GLASS_PANE, world.typeAt(7, 66, 5));
        assertEquals(Material.AIR, world.typeAt(5, 65, 3)); // door gap
        assertEquals(Material.STONE, world.typeAt(5, 66, 3));
        assertEquals(Material.OAK_PLANKS, world.typeAt(5, 68, 5));
        // The hole is patched with planks, while sound ground inside stays grass with air above
        // it.
        assertEquals(Material.OAK_PLANKS, world.typeAt(4, 63, 4));
        assertEquals(Material.GRASS_BLOCK, world.typeAt(5, 63, 5));
        assertEquals(Material.AIR, world.typeAt(5, 64, 5));
    }

    @Test void chestSetThenRecallBringsBodyAndLoadHome() throws Exception {
        Player p = start();
        Worker w = plugin.engine.workers.get(0);
        w.load.add(new ItemStack(Material.DIAMOND, 3));
        w.body.teleport(new Location(world, 10.5, 64, 0.5));
        world.setTypeAt(0, 64, 3, Material.CHEST);
        // Looking level along +z from spawn, the first try finds no chest and gets the hint.
        server.chat(p, "chest set");
        assertEquals("[Saathi] Chest ki taraf dekho aur phir 'chest set' bolo.", last(p));
        // Pitch 20 tilts the view down toward +z so it meets the chest at 0 64 3.
        p.teleport(new Location(world, 0.5, 64, 0.5, 0, 20));
        server.chat(p, "chest set");
        // Recall must empty Raju's load into the set chest and bring his body back from x 10.5 to
        // the owner.
        server.chat(p, "sab wapas aao");
        assertEquals("DIAMOND x3", world.chestAt(0, 64, 3).getContents()[0].toString());
        assertTrue(w.load.isEmpty());
        assertTrue(w.body.getLocation().distance(p.getLocation()) < 1.5); // beside home
    }

    @Test void deepMineWithOreBesideTunnelEnds() throws Exception {
        Player p = start(); // Raju at 1.5 64 1.5; the tunnel runs at y 44-45, x 22-57, z 1
        p.teleport(new Location(world, 0.5, 64, 0.5, -90, 0));
        // One ore sits beside the tunnel wall at z 2 and one just above the roof at y 46, z 0;
        // both must be dug out.
        world.setTypeAt(30, 44, 2, Material.COAL_ORE);
        world.setTypeAt(40, 46, 0, Material.COAL_ORE);
        server.chat(p, "coal mine karo");
        server.scheduler.tick(6000);
        assertTrue(last(p).startsWith("[Saathi] Raju: kaam pura - mine:coal"));
        assertEquals(Material.AIR, world.typeAt(21, 44, 1));
        assertEquals(Material.AIR, world.typeAt(57, 45, 1));
        assertEquals(Material.STONE, world.typeAt(58, 45, 1));
        // Torches stand every eight blocks on the floor at y 44: at x 29, 37, 45 and 53.
        for (int x = 29; x <= 53; x += 8) assertEquals(Material.TORCH, world.typeAt(x, 44, 1));
        assertEquals(Material.AIR, world.typeAt(30, 44, 2));
        assertEquals(Material.AIR, world.typeAt(40, 46, 0));
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(dir, "plugins/SaathiAI/stats.yml"));
        // Each coal ore breaks to one COAL, so the two ores give 2.
        assertEquals(2, yml.getInt("workers.Raju.all.COAL"));
    }

    @Test void multiAssignSpawnsSecondWorkerAndRunsBoth() throws Exception {
        Player p = start();
        // One chat line carries two jobs; the second number names a worker that does not exist
        // yet, so Sonu is spawned for it.
        server.chat(p, "1 diamond, 2 iron");
        assertEquals("[Saathi] Raju -> diamond mine. Sonu -> iron mine.", last(p));
        server.scheduler.tick(12000);
        // The two jobs finish in no set order, so each finish line is searched for among all the
        // messages.
        assertTrue(p.messages.stream().anyMatch(m -> m.startsWith("[Saathi] Raju: kaam pura - mine:diamond")));
        assertTrue(p.messages.stream().anyMatch(m -> m.startsWith("[Saathi] Sonu: kaam pura - mine:iron")));
    }

    @Test void followWalksAfterOwnerAndStopEmptiesQueues() throws Exception {
        Player p = start();
        Worker w = plugin.engine.workers.get(0);
        server.chat(p, "mere peeche aao");
        p.teleport(new Location(world, 20.5, 64, 20.5));
        server.scheduler.tick(200);
        // Following keeps the body within 3.5 blocks of the owner after he moves 20 blocks away on
        // both axes.
        assertTrue(w.body.getLocation().distance(p.getLocation()) <= 3.5);
        server.chat(p, "1 stone");
        server.chat(p, "rokdo");
        // rokdo must clear the queued stone job and end following.
        assertTrue(w.queue.isEmpty());
        assertFalse(w.following);
        server.chat(p, "saathi lao"); // Ravi goes through a portal: Raju stays, Sonu mines on
        server.chat(p, "mere peeche aao");
        // The 2 sends this job to Sonu, who is not following, so it must finish after Ravi moves
        // into another World.
        server.chat(p, "2 stone");
        p.teleport(new Location(new World(), 0.5, 64, 0.5));
        server.scheduler.tick(3000);
        assertTrue(last(p).startsWith("[Saathi] Sonu: kaam pura - mine:stone"));
    }

    @Test void statsShowSessionAndAllTimeAcrossRestart() throws Exception {
        Player p = start();
        server.chat(p, "1 stone");
        server.scheduler.tick(3000);
        server.chat(p, "stats dikhao");
        server.command(p, "stats");
        server.command(p, "saathi stats");
        // Chat, /stats and /saathi stats must all show 37 for this session and 37 in all.
        for (String m : p.messages.subList(p.messages.size() - 3, p.messages.size()))
            assertTrue(m.contains("- Raju: kaam=idle, is session=37, kul=37"), m);
        // Restarting over the same folder resets the session count to 0, while the 37 in all is
        // read back from stats.yml.
        p = start();
        server.command(p, "stats");
        assertTrue(last(p).contains("is session=0, kul=37"));
    }

    @Test void sidebarListsWorkersAndToggles() throws Exception {
        Player p = start();
        server.scheduler.tick(20);
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        // The row key carries colour codes (aqua name, white state, yellow count 0); Raju's row
        // scores 15.
        assertEquals(15, o.scores.get("\u00a7bRaju\u00a7f idle \u00a7e0"));
        // The chat word and the command both toggle: the first hides the sidebar and the second
        // brings it back.
        server.chat(p, "hud");
        server.scheduler.tick(20);
        assertNull(p.getScoreboard().getObjective(DisplaySlot.SIDEBAR));
        server.command(p, "hud");
        server.scheduler.tick(20);
        assertNotNull(p.getScoreboard().getObjective(DisplaySlot.SIDEBAR));
    }

    @Test void saathiCommandHelpUnknownAndConsole() throws Exception {
        Player p = start();
        server.command(p, "saathi help");
        assertTrue(last(p).startsWith("[Saathi] Bolo: 'saathi lao'"));
        server.command(p, "saathi kuch bhi");
        assertEquals("[Saathi] Samajh nahi aaya, /saathi help dekho.", last(p));
        List<String> console = new ArrayList<>();
        // A sender that is not a Player collects the replies; stats refuses it with a single line.
        server.command(new CommandSender() {
            @Override public void sendMessage(String text) { console.add(text); }
            @Override public String getName() { return "CONSOLE"; }
        }, "stats");
        assertEquals(List.of("Sirf player ke liye."), console);
    }

    @Test void otherPlayersChatIsLeftAlone() throws Exception {
        start();
        Player amit = server.join("Amit");
        // Only the owner's chat is acted on: Amit's line stays visible and adds no worker.
        assertTrue(server.chat(amit, "saathi lao"));
        assertEquals(1, plugin.engine.workers.size());
    }

    @Test void citizensGivesPlayerBodiesMovedByTheNavigator() throws Exception {
        Player p = start(true);
        server.chat(p, "saathi lao");
        // With Citizens present, the second worker's body is a PLAYER-type NPC entity named Sonu,
        // placed in the world.
        Worker w = plugin.engine.workers.get(1);
        assertEquals(EntityType.PLAYER, w.body.getType());
        assertEquals("Sonu", w.body.getName());
        assertTrue(world.entities.contains(w.body));
        server.chat(p, "ghar banao 5");
        server.scheduler.tick(400);
        assertTrue(last(p).startsWith("[Saathi] Raju: kaam pura - build:ghar 5x5"));
        // targetsSet counts Navigator.setTarget calls; a count above zero shows the build moved
        // Raju through the navigator.
        assertTrue(((NPC) plugin.engine.workers.get(0).citizensNpc).getNavigator().targetsSet > 0);
        start(false);
        assertEquals(EntityType.ARMOR_STAND, plugin.engine.workers.get(0).body.getType());
    }

    @Test void unknownSaathiTalkGetsAiReplyInChat() throws Exception {
        Player p = start();
        useAi("auto", "gk", "mk");
        // A saathi line that matches no command goes to the AI; the event is cancelled and the
        // answer comes back in chat.
        assertFalse(server.chat(p, "saathi tum kaun ho?"));
        assertEquals("[Saathi] Tumne pucha: 'saathi tum kaun ho?' - main tumhara saathi hoon, mine ya ghar bolo!", last(p));
        server.chat(p, "stats dikhao");
        assertTrue(last(p).endsWith("AI calls: Gemini=1, Mistral=0"));
    }

    @Test void aiEngineAndFallbackRules() throws Exception {
        Player p = start();
        AiBrain brain = plugin.brain;
        useAi("auto", "", "mk");
        assertTrue(brain.ask("saathi ek").contains("'saathi ek'")); // no Gemini key: Mistral answers
        useAi("auto", "refused", "mk");
        assertTrue(brain.ask("saathi do").contains("'saathi do'")); // Gemini refuses: Mistral answers
        // The first ask had no Gemini key, so only Mistral was called. The second ask reached
        // Gemini, was refused and fell to Mistral. That gives Gemini 1 and Mistral 2.
        assertEquals(1, brain.geminiCalls);
        assertEquals(2, brain.mistralCalls);
        useAi("gemini", "refused", "mk");
        // With engine gemini, the refused call makes Gemini 2 and gives null, while Mistral stays
        // at 2.
        assertNull(brain.ask("saathi teen")); // engine gemini never asks Mistral
        assertEquals(2, brain.mistralCalls);
        useAi("auto", "", "");
        // With both keys empty nothing is called and the line passes as normal chat, so the total
        // stays 2 + 2 = 4.
        assertTrue(server.chat(p, "saathi chaar")); // no key at all: no call, normal chat
        assertEquals(4, brain.geminiCalls + brain.mistralCalls);
    }

    @Test void sameQuestionIsAnsweredFromCache() throws Exception {
        start();
        useAi("auto", "gk", "");
        String reply = plugin.brain.ask("Saathi kya haal?");
        // Different case and extra spaces still hit the cache: the same reply comes back with no
        // second Gemini call.
        assertEquals(reply, plugin.brain.ask("  saathi KYA haal? "));
        assertEquals(1, plugin.brain.geminiCalls);
    }
}
