/*
 * Runs the gheads command and its tab completion. The first argument picks the reload, give or
 * version path, and no argument or any other word prints the help message. Reload and give check
 * permission on the calling thread. They then pass the real work to SchedulerCompat, which runs it
 * as a global task or as a task for the player. If the task cannot be queued, the sender gets
 * scheduler-error. Messages come from the PluginSettings read at the start of each call, with
 * placeholder values passed as a map.
 */
package site.choice21.ghead;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

final class GHeadsCommand implements CommandExecutor, TabCompleter {
    private final GHeadsPlugin plugin;

    GHeadsCommand(GHeadsPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Read once, so every message in this call comes from the same settings even if a reload
        // replaces them meanwhile.
        PluginSettings settings = plugin.getSettings();
        if (args.length == 0) { sender.sendMessage(settings.message("help", Collections.<String, String>emptyMap())); return true; }
        // Locale.ROOT keeps lowercasing independent of the server's default locale, so "RELOAD"
        // always matches reload.
        String sub = args[0].toLowerCase(java.util.Locale.ROOT);
        if ("reload".equals(sub)) return reload(sender, settings);
        if ("give".equals(sub)) return give(sender, args, settings);
        // version needs no permission and fills the VERSION, SERVER and FOLIA placeholders.
        if ("version".equals(sub)) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("VERSION", plugin.getDescription().getVersion());
            values.put("SERVER", plugin.getVersionResult().getRawVersion());
            values.put("FOLIA", SchedulerCompat.isFolia() ? "yes" : "no");
            sender.sendMessage(settings.message("version", values));
            return true;
        }
        // Unknown subcommands show help and still return true, so Bukkit never prints the
        // command's usage line.
        sender.sendMessage(settings.message("help", Collections.<String, String>emptyMap()));
        return true;
    }

    private boolean reload(CommandSender sender, final PluginSettings settings) {
        // hasPermission accepts either the configured node or the fixed legacy node.
        if (!hasPermission(sender, settings.reloadPermission, "goldenheads.reload")) {
            sender.sendMessage(settings.message("no-permission", Collections.<String, String>emptyMap())); return true;
        }
        sender.sendMessage(settings.message("reload-start", Collections.<String, String>emptyMap()));
        // The reload runs as a global task, so the sender sees only reload-start here and the
        // result message later.
        boolean scheduled = SchedulerCompat.runGlobal(plugin, new Runnable() {
            @Override public void run() {
                try {
                    plugin.reloadPlugin();
                    // Settings are read again after reloadPlugin, so the success text comes from
                    // the newly loaded config rather than the captured settings.
                    sendSafely(sender, plugin.getSettings().message("reload-success", Collections.<String, String>emptyMap()));
                } catch (Throwable ex) {
                    plugin.getLogger().severe("Failed to reload GHeads: " + ex.getMessage());
                    ex.printStackTrace();
                    sendSafely(sender, plugin.getSettings().message("reload-error", Collections.<String, String>emptyMap()));
                }
            }
        });
        if (!scheduled) sender.sendMessage(settings.message("scheduler-error", Collections.<String, String>emptyMap()));
        return true;
    }

    private boolean give(CommandSender sender, String[] args, final PluginSettings settings) {
        // Only players can receive the item, so the console is turned away before the permission
        // check.
        if (!(sender instanceof Player)) { sender.sendMessage(settings.message("player-only", Collections.<String, String>emptyMap())); return true; }
        if (!hasPermission(sender, settings.givePermission, "goldenheads.give")) { sender.sendMessage(settings.message("no-permission", Collections.<String, String>emptyMap())); return true; }
            int amount = 1;
            // The amount defaults to 1, and a non-numeric second argument such as "ten" is
            // rejected with invalid-amount. Arguments after the second are ignored.
            if (args.length >= 2) { try { amount = Integer.parseInt(args[1]); } catch (NumberFormatException ex) { sender.sendMessage(settings.message("invalid-amount", Collections.<String, String>emptyMap())); return true; } }
        // The range 1 to 64 is inclusive, so "0" and "65" parse but are rejected here.
        if (amount < 1 || amount > 64) { sender.sendMessage(settings.message("invalid-amount", Collections.<String, String>emptyMap())); return true; }
        final Player player = (Player) sender;
        // amount is reassigned above and so cannot be captured by the anonymous Runnable, but this
        // final copy can.
        final int finalAmount = amount;
        // Item creation and inventory changes run as the player's task rather than on the command
        // thread.
        boolean scheduled = SchedulerCompat.runForPlayer(plugin, player, new Runnable() {
            @Override public void run() {
                ItemStack item = plugin.createGoldenHeadItem(); item.setAmount(finalAmount);
                // addItem returns what did not fit. Each leftover stack is dropped at the player's
                // location, and inventory-full is sent once.
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                    if (!leftover.isEmpty()) { for (ItemStack extra : leftover.values()) player.getWorld().dropItemNaturally(player.getLocation(), extra); player.sendMessage(settings.message("inventory-full", Collections.<String, String>emptyMap())); }
                // PLURAL is empty for 1 and "s" otherwise, so a count of 16 gives AMOUNT=16 and
                // PLURAL=s.
                Map<String, String> values = new HashMap<String, String>(); values.put("AMOUNT", String.valueOf(finalAmount)); values.put("PLURAL", finalAmount == 1 ? "" : "s");
                    player.sendMessage(settings.message("given", values));
            }
        });
        if (!scheduled) sender.sendMessage(settings.message("scheduler-error", Collections.<String, String>emptyMap()));
        return true;
    }

    /**
     * On Folia a player's reply is scheduled as that player's task, because the reload callback
     * runs on the global scheduler. Console senders and non-Folia servers get the message
     * directly. If scheduling fails, only a warning is logged.
     */
    private void sendSafely(final CommandSender sender, final String message) {
        if (SchedulerCompat.isFolia() && sender instanceof Player) {
            if (!SchedulerCompat.runForPlayer(plugin, (Player) sender, new Runnable() {
                @Override public void run() { sender.sendMessage(message); }
            })) plugin.getLogger().warning("Could not send a player command response on Folia.");
        } else sender.sendMessage(message);
    }
    private static boolean hasPermission(CommandSender sender, String preferred, String legacy) { return sender.hasPermission(preferred) || sender.hasPermission(legacy); }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Always suggests version, suggests give and reload only to senders holding the matching
        // permission, then filters by the typed prefix.
        if (args.length == 1) { List<String> values = new ArrayList<String>(); values.add("version"); PluginSettings settings = plugin.getSettings(); if (hasPermission(sender, settings.givePermission, "goldenheads.give")) values.add("give"); if (hasPermission(sender, settings.reloadPermission, "goldenheads.reload")) values.add("reload"); return startsWith(values, args[0]); }
        // For give's second argument a fixed list of amounts is offered, and nothing is offered
        // after that.
        if (args.length == 2 && "give".equalsIgnoreCase(args[0])) return startsWith(Arrays.asList("1", "8", "16", "32", "64"), args[1]);
        return Collections.emptyList();
    }
    /**
     * The prefix filter ignores case but keeps each value's original spelling and order. A null or
     * empty input matches every value.
     */
    private static List<String> startsWith(List<String> values, String input) {
        String lower = input == null ? "" : input.toLowerCase(java.util.Locale.ROOT);
        List<String> matches = new ArrayList<String>();
        for (String value : values) if (value.toLowerCase(java.util.Locale.ROOT).startsWith(lower)) matches.add(value);
        return matches;
    }
}
