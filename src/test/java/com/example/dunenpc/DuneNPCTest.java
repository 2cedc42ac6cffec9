/*
 * Runs DuneNPC end to end on the stub server. Each test starts a fresh host in a temporary folder,
 * sends Paul's typed lines through Host.run, and usually checks only the last message he got, with
 * colours stripped. The tests cover the one-time import of legacy DuneCore and DuneTerrain files
 * and the need for Vault. They also cover one Guild Navigator per world, command replies, tab
 * completion and operator checks, the menu acting a tick later, and smuggling contracts from
 * taking through payment, reload and expiry.
 */
package com.example.dunenpc;

import static org.bukkit.Bukkit.*;
import static example.Host.paul;
import static org.junit.jupiter.api.Assertions.*;

import example.Host;
import java.nio.file.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.*;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuneNPCTest {
    /**
     * UNKNOWN is the stub dispatcher's reply to an unknown command; LIGHT is a level-15 light
     * block as the stub prints it.
     */
    static final String UNKNOWN = "Unknown command. Type \"/help\" for help.", LIGHT = "minecraft:light[level=15,waterlogged=false]";
    @TempDir Path server;

    void start(boolean vault) throws Exception { Host.start(server.toFile(), vault); }
    /**
     * Every line runs before the last message is read, so earlier replies are ignored; it throws
     * when Paul has no message at all.
     */
    String run(String... lines) throws Exception { for (String line : lines) Host.run(line); return ChatColor.stripColor(paul.messages.get(paul.messages.size() - 1)); }
    /**
     * With null text only the folders are made and the path returned, for reading files the plugin
     * wrote.
     */
    Path file(String name, String text) throws Exception { Path file = server.resolve("plugins/" + name); Files.createDirectories(file.getParent()); return text == null ? file : Files.writeString(file, text); }
    Entity arrakis(int index) { return getWorlds().get(0).getEntities().get(index); }
    /**
     * Joins entity 2's name, entity 1's AI flag and the block at y 66, so one string checks all
     * three.
     */
    String camp(int x, int z) { return arrakis(2).getCustomName() + arrakis(1).hasAI() + getWorlds().get(0).getBlockAt(x, 66, z).getBlockData().getAsString(); }
    List<String> tab(String... args) { return Host.npc.getCommand("dunenpc").tabComplete(paul, "", args); }
    <T extends Event> T call(T event) { getPluginManager().callEvent(event); return event; }

    @Test void firstStartImportsOnceCopiesLegacyFilesAndNeedsVault() throws Exception {
        file("DuneCore/config.yml", "smugglers: {reward: 99.0}");
        file("DuneTerrain/config.yml", "guild-npc: {enabled: false}");
        file("DuneCore/smuggler-camps.yml", "a");
        file("DuneCore/smuggling.yml", "b");
        file("DuneNPC/smuggling.yml", "c");
        start(true);
        // "ac" means the camps file was copied from DuneCore, while the smuggling.yml already in
        // DuneNPC was kept over DuneCore's.
        assertEquals("ac", Files.readString(file("DuneNPC/smuggler-camps.yml", null)) + Files.readString(file("DuneNPC/smuggling.yml", null)));
        assertTrue(getWorlds().get(0).getEntities().isEmpty());
        ((DuneNPC) Host.npc).core().getConfig().set("smugglers.reward", 5);
        // After DuneCore's reward is changed to 5, the reload still reads 99, so the import
        // happens only once.
        Host.run("reload");
        assertEquals(99, Host.npc.getConfig().getDouble("smugglers.reward", 0));
        // Restarting without Vault leaves the dunenpc command unknown.
        start(false);
        assertEquals(UNKNOWN, run("/dunenpc status"));
    }

    @Test void oneNavigatorPerPlanetWorldOffCactusUsedByTheMainHand() throws Exception {
        start(true);
        World giedi = new World("giedi_prime");
        giedi.setBlockData(-1, 63, -3, createBlockData(Material.CACTUS)); getWorlds().add(giedi); call(new WorldLoadEvent(giedi));
        Host.run("tp desert");
        Host.run("reload");
        // After the reload each world holds one entity, except desert, which is expected to hold
        // none.
        for (World world : getWorlds()) assertEquals(world.getName().equals("desert") ? 0 : 1, world.getEntities().size());
        assertEquals(-2, giedi.getEntities().get(0).getLocation().getBlockZ());
        assertTrue(call(new PlayerInteractEntityEvent(paul, arrakis(0), EquipmentSlot.OFF_HAND)).isCancelled());
        // Only one message arrives in all: the unknown-command reply after use 1 on arrakis.
        assertEquals(UNKNOWN, run("tp arrakis", "use 1"));
        assertEquals(1, paul.messages.size());
    }

    @Test void commandsCompletionAndRefusals() throws Exception {
        start(true);
        List<String> console = new ArrayList<>();
        // The console is a lambda that collects messages, and it is refused.
        dispatchCommand(console::add, "dunenpc"); assertEquals(List.of("Run this command in-game."), console);
        assertEquals("DuneNPC: 3 loaded Guild Navigators, 1 loaded smugglers, 0 open contracts.", run("/dunenpc guildnpc", "/dunenpc smuggler", "/dunenpc status"));
        assertEquals("Spawn smugglers on Arrakis.", run("tp caladan", "/dunenpc smuggler"));
        assertTrue(run("/dunenpc x").startsWith("/dunenpc admin | guildnpc"));
        assertEquals(List.of("cancel"), tab("smuggle", "C"));
        // op toggles, so this line removes Paul's operator status.
        assertEquals("Admin only.", run("op", "/dunenpc guildnpc"));
        assertTrue(run("/dunenpc smuggler").startsWith("Operators only."));
        assertEquals(List.of("smuggle"), tab(""));
    }

    @Test void menuActsNextTickForOperatorsAndKeepsItsItems() throws Exception {
        start(true);
        assertTrue(run("/dunenpc", "click 14").startsWith("DuneNPC: 2 loaded"));
        assertEquals(UNKNOWN, run("/dunenpc admin", "click 22", "/dunenpc"));
        var view = paul.getOpenInventory();
        assertTrue(call(new InventoryClickEvent(view, 40)).isCancelled() && call(new InventoryDragEvent(view)).isCancelled());
        // Paul loses operator status before the tick, so afterwards the menu is closed and no
        // message has been added.
        call(new InventoryClickEvent(view, 14)); paul.setOp(false); Host.run("wait 1");
        assertNull(paul.getOpenInventory()); assertEquals(2, paul.messages.size());
    }

    @Test void contractsGoToTheFarthestFreeContactAndArePaidKeptOrExpired() throws Exception {
        // A spice tax of 0.1 makes the reward 250 × 1.1 = 275.
        file("DuneCore/config.yml", "politics: {spice-tax: 0.1}");
        start(true);
        assertEquals("No other free contact to deliver to.", run("/dunenpc smuggler", "use 2"));
        // Smugglers now stand at x 0, 40 and 10. use 2 clicks the one at x 0, whose farthest free
        // contact is at x 40.
        assertTrue(run("tp arrakis 40 0", "/dunenpc smuggler", "tp arrakis 10 0", "/dunenpc smuggler", "use 2", "wait 20").endsWith("at 40, 64, 0 within 30 minutes."));
        Player chani = new Player("Chani", null);
        // arrakis(2) is the destination at x 40, so it is busy for a second player.
        call(new PlayerInteractEntityEvent(chani, arrakis(2), EquipmentSlot.HAND));
        assertEquals(List.of(ChatColor.RED + "This contact is busy."), chani.messages);
        assertEquals(ChatColor.DARK_PURPLE + "Arrakis Smugglerfalse" + LIGHT, camp(0, 0));
        // Sand is placed at 0, 66, 0 and chunk -1, -1 is unloaded before the delivery.
        getWorlds().get(0).setBlockData(0, 66, 0, createBlockData(Material.SAND)); getWorlds().get(0).unloadChunk(-1, -1);
        // use 3 clicks the destination at x 40.
        assertEquals("Cargo delivered. Paid 275.0.", run("use 3", "wait 20"));
        assertEquals(275, Host.balances.get(paul));
        assertEquals(ChatColor.GREEN + "Arrakis Smugglertrueminecraft:sand", camp(0, 0));
        // The light at -4, -4 lies in the unloaded chunk and is expected to stay.
        assertTrue(camp(-4, -4).endsWith(LIGHT));
        getWorlds().get(0).getChunkAt(new Location(null, -4, 0, -4)).load();
        // use 4 at x 10 only brings a reminder of the contract taken by use 2, and that contract
        // survives the reload.
        assertTrue(run("wait 20", "use 2", "use 4", "reload", "/dunenpc smuggle status").startsWith("Deliver the cargo"));
        assertTrue(camp(-4, -4).endsWith("air"));
        // Setting expires to 1 in the file makes the reloaded contract long past expiry.
        file("DuneNPC/smuggling.yml", Files.readString(file("DuneNPC/smuggling.yml", null)).replaceAll("expires: \\d+", "expires: 1"));
        assertEquals("Your smuggling contract expired.", run("wait 20", "reload", "wait 20"));
        assertTrue(camp(-4, -4).endsWith("trueminecraft:air"));
        // With no contract left after cancel, status reports none.
        assertEquals("No open smuggling contract.", run("use 2", "/dunenpc smuggle cancel", "/dunenpc smuggle status"));
        Host.npc.getConfig().set("smugglers.enabled", false); assertEquals("Smugglers are disabled in DuneNPC/config.yml.", run("use 2"));
    }
}
