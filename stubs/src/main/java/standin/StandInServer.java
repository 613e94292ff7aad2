// Stand-in for a Bukkit/Paper server, not the real one: loads one plug-in from its plugin.yml, runs commands, fires events, keeps players and recipes.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    public static final String DEFAULT_VERSION = "1.21.4-R0.1-SNAPSHOT";

    public final File folder;
    public final String version;
    public final PluginManager pluginManager = new PluginManager();
    public final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<NamespacedKey, ShapedRecipe>();
    public final Map<String, Player> players = new LinkedHashMap<String, Player>();
    public final World world = new World();
    public final CommandSender console = new CommandSender("CONSOLE", true);
    /** Every line the plug-in logged. */
    public final List<String> log = new ArrayList<String>();
    private JavaPlugin plugin;

    public StandInServer(File folder, String version) {
        this.folder = folder;
        this.version = version;
        Bukkit.server = this;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, gives it its data folder, logger and commands, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(new FileConfiguration(in));
        }
        File dataFolder = new File(folder, "plugins/" + description.getName());
        // The data folder is created up front here. A Bukkit server leaves it to the plug-in,
        // whose saveResource creates it when needed.
        dataFolder.mkdirs();
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        final String name = description.getName();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                // The raw message is kept, so parameters logged with it are not filled in as a
                // server's log formatter would.
                String line = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
                log.add(line);
                System.out.println(line);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(description, dataFolder, logger);
        // No onLoad is called before onEnable, as a Bukkit server would do.
        plugin.onEnable();
        return plugin;
    }

    /** Each player stands at a place of their own, so what is dropped at their feet stays theirs. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(world, players.size(), 64, 0));
        players.put(name, player);
        return player;
    }

    /** Runs a command line such as "gheads give 3" as the sender; false when it is unknown or fails. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Only the command names from plugin.yml are matched here. A server also accepts aliases
        // and the plugin-name:command form.
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the last word of a command line; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command == null ? new ArrayList<String>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A right-click in the air with the item in the main or off hand. */
    public PlayerInteractEvent use(Player player, boolean offHand) {
        // One event is fired for the chosen hand only. A server fires the click for the main hand
        // and may then fire it again for the off hand.
        return use(player, Action.RIGHT_CLICK_AIR, offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
    }

    public PlayerInteractEvent use(Player player, Action action, EquipmentSlot hand) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = hand == EquipmentSlot.OFF_HAND ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item, hand);
        pluginManager.callEvent(event);
        return event;
    }

    public void quit(String name) {
        Player player = players.remove(name);
        if (player != null) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one console line; false once the server stops. */
    public boolean handle(String line) {
        // Not trimmed: a trailing space asks tab completion for a new word.
        String[] words = line.split(" ", 3);
        String second = words.length > 1 ? words[1] : "";
        String third = words.length > 2 ? words[2] : "";
        Player player = players.get(second);
        switch (words[0]) {
            case "":
                return true;
            case "join":
                join(second, "op".equals(third));
                System.out.println(second + " joined" + ("op".equals(third) ? " as an op" : ""));
                return true;
            case "tab":
                System.out.println(tabComplete(player == null ? console : player, third));
                return true;
            case "use":
                System.out.println("item in hand: " + use(player, "off".equals(third)).useItemInHand());
                return true;
            case "swap":
                // The hands are swapped directly, without an event. A server fires
                // PlayerSwapHandItemsEvent, which plug-ins may cancel.
                ItemStack main = player.getInventory().getItemInMainHand();
                player.getInventory().setItemInMainHand(player.getInventory().getItemInOffHand());
                player.getInventory().setItemInOffHand(main);
                return true;
            case "inv":
                printInventory(player);
                return true;
            case "recipes":
                for (ShapedRecipe recipe : recipes.values()) System.out.println(ChatColor.stripColor(recipe.toString()));
                return true;
            case "quit":
                quit(second);
                System.out.println(second + " left");
                return true;
            case "stop":
                stop();
                return false;
            default:
                Player sender = players.get(words[0]);
                if (sender == null) dispatch(console, line);
                else dispatch(sender, line.trim().substring(words[0].length()));
                return true;
        }
    }

    private void printInventory(Player player) {
        ItemStack[] slots = player.getInventory().getStorageContents();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) System.out.println("slot " + slot + ": " + ChatColor.stripColor(slots[slot].toString()));
        }
        ItemStack offHand = player.getInventory().getItemInOffHand();
        if (offHand != null) System.out.println("off hand: " + ChatColor.stripColor(offHand.toString()));
        for (ItemStack dropped : world.getDropsAt(player.getLocation())) System.out.println("dropped: " + ChatColor.stripColor(dropped.toString()));
        System.out.println("effects: " + player.getActivePotionEffects());
    }

    /** java -jar server.jar PLUGIN.jar [--version V]: the working folder holds plugins/; commands are read from standard input. */
    public static void main(String[] args) throws Exception {
        String version = DEFAULT_VERSION;
        String jar = null;
        for (int i = 0; i < args.length; i++) {
            if ("--version".equals(args[i]) && i + 1 < args.length) version = args[++i];
            else jar = args[i];
        }
        if (jar == null) {
            System.err.println("Usage: java -jar server.jar PLUGIN.jar [--version V]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), version);
        System.out.println("Stand-in server " + version + " loading " + jar);
        server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            try {
                if (!server.handle(line)) return;
            } catch (RuntimeException failure) {
                // A mistyped line, such as an unknown player, must not end the session.
                System.out.println("error: " + failure);
            }
        }
        server.stop();
    }
}
