// Example host: the Minecraft server's part; loads DuneNPC from plugin.yml and runs typed lines.
package example;

import static org.bukkit.Bukkit.*;

import com.example.dunerealms.DuneCore;
import java.io.*;
import java.util.*;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Host {
    public static Player paul;
    public static JavaPlugin npc;
    static File plugins;
    public static final Map<Player, Double> balances = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(new File("run"), true);
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) run(input.nextLine());
        getPluginManager().disablePlugin(npc);
    }

    public static void start(File server, boolean vault) throws Exception {
        reset();
        plugins = new File(server, "plugins");
        getWorlds().addAll(List.of(new World("arrakis"), new World("caladan")));
        enable(new DuneCore(), "DuneCore", Set.of());
        if (vault) getServicesManager().register(Economy.class, (player, amount) -> balances.merge(player, amount, Double::sum));
        if (new File(plugins, "DuneTerrain").isDirectory()) enable(new JavaPlugin(), "DuneTerrain", Set.of());
        load();
        paul = new Player("Paul", getWorlds().get(0).getSpawnLocation());
        paul.setOp(true); getOnlinePlayers().add(paul);
        getScheduler().tick();
    }

    static JavaPlugin enable(JavaPlugin plugin, String name, Collection<String> commands) { getPluginManager().enablePlugin(plugin.init(name, new File(plugins, name), commands)); return plugin; }

    static void load() throws Exception {
        Map<String, Object> yml = new Yaml().load(Host.class.getResourceAsStream("/plugin.yml"));
        npc = enable((JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance(), (String) yml.get("name"), ((Map<String, ?>) yml.get("commands")).keySet());
    }

    public static void run(String line) throws Exception {
        String[] words = line.split(" ");
        int[] numbers = Arrays.stream(words).filter(word -> word.matches("-?\\d+")).mapToInt(Integer::parseInt).toArray();
        List<Entity> entities = paul.getWorld().getEntities();
        switch (words[0]) {
            case "tab" -> System.out.println(npc.getCommand("dunenpc").tabComplete(paul, "dunenpc", line.substring(Math.min(4, line.length())).split(" ", -1)));
            case "list" -> entities.forEach(entity -> { Location at = entity.getLocation(); System.out.println(entities.indexOf(entity) + 1 + ". " + entity.getClass().getSimpleName() + " " + entity.getCustomName().replace('\u00a7', '&') + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + ", AI " + entity.hasAI()); });
            case "use" -> getPluginManager().callEvent(new PlayerInteractEntityEvent(paul, entities.get(numbers[0] - 1), words.length > 2 ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND));
            case "click" -> getPluginManager().callEvent(new InventoryClickEvent(paul.getOpenInventory(), numbers[0]));
            case "tp" -> {
                World world = getWorlds().stream().filter(known -> known.getName().equals(words[1])).findAny().orElse(null);
                if (world == null) { getWorlds().add(world = new World(words[1])); getPluginManager().callEvent(new WorldLoadEvent(world)); }
                int[] at = numbers.length > 1 ? numbers : new int[2];
                paul.teleport(new Location(world, at[0] + .5, world.getHighestBlockYAt(at[0], at[1]) + 1, at[1] + .5));
            }
            case "block" -> System.out.println(paul.getWorld().getBlockAt(numbers[0], numbers[1], numbers[2]).getBlockData().getAsString());
            case "balance" -> System.out.println("balance: " + balances.getOrDefault(paul, 0.0));
            case "op" -> { paul.setOp(!paul.isOp()); System.out.println("op: " + paul.isOp()); }
            case "wait" -> { for (int tick = 1; tick < numbers[0]; tick++) getScheduler().tick(); }
            case "reload" -> { getPluginManager().disablePlugin(npc); load(); }
            default -> dispatchCommand(paul, line.replaceFirst("/", ""));
        }
        getScheduler().tick();
    }
}
