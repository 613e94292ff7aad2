/*
 * Turns a right-click with a golden head into instant effects instead of letting the item be
 * placed or used. Each use is checked against a per-player cooldown stored as last-use times in a
 * concurrent map. The map loses a player's entry when they quit and is emptied on disable. A
 * successful use cancels the event, may remove one item from the hand that was used, and applies
 * the configured regeneration and absorption effects.
 */
package site.choice21.ghead;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class GoldenHeadListener implements Listener {
    private final GHeadsPlugin plugin;
    /**
     * Maps a player's UUID to the time of their last accepted use, in milliseconds from
     * System.currentTimeMillis.
     */
    private final Map<UUID, Long> lastUse = new ConcurrentHashMap<UUID, Long>();

    GoldenHeadListener(GHeadsPlugin plugin) { this.plugin = plugin; }

    /**
     * HIGHEST priority skips clicks whose item use earlier handlers already denied. Cancelled
     * clicks are not skipped as such, since a click in the air arrives cancelled. This handler
     * then cancels the click itself.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUse(PlayerInteractEvent event) {
        if (event.useItemInHand() == Event.Result.DENY) return;
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        EquipmentSlot hand = event.getHand();
        // Events with no hand, or with any other slot, are ignored.
        if (hand != EquipmentSlot.HAND && hand != EquipmentSlot.OFF_HAND) return;
        ItemStack item = event.getItem();
        if (!plugin.isGoldenHead(item)) return;

        Player player = event.getPlayer();
        PluginSettings settings = plugin.getSettings();
        long now = System.currentTimeMillis();
        Long previous = lastUse.get(player.getUniqueId());
        // A cooldown of zero or less turns the check off. A player's first use has no previous
        // entry.
        if (previous != null && settings.cooldownMillis > 0L) {
            long elapsed = now - previous;
            if (elapsed < settings.cooldownMillis) {
                if (settings.showCooldownMessage) {
                    // Rounds up to whole seconds. With a 5000 ms cooldown and 4200 ms elapsed,
                    // (800 + 999) / 1000 = 1, so the message shows 1 rather than 0.
                    long remaining = ((settings.cooldownMillis - elapsed) + 999L) / 1000L;
                    player.sendMessage(settings.message("cooldown", Collections.singletonMap("REMAINING", String.valueOf(remaining))));
                }
                // Blocked uses are still cancelled, so the head is not placed.
                cancel(event); return;
            }
        }

        // The cooldown restarts only on an accepted use, so rejected clicks do not extend it.
        lastUse.put(player.getUniqueId(), now);
        cancel(event);
        if (settings.consumeItem) consumeOne(player.getInventory(), hand);
        applyEffect(player, PotionEffectType.REGENERATION, settings.regeneration);
        applyEffect(player, PotionEffectType.ABSORPTION, settings.absorption);
        player.sendMessage(settings.message("consumed", Collections.<String, String>emptyMap()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { lastUse.remove(event.getPlayer().getUniqueId()); }

    void clearCooldowns() { lastUse.clear(); }

    private static void cancel(PlayerInteractEvent event) {
        // Both calls are needed: cancelling stops the interaction, and DENY stops the held item
        // being used.
        event.setCancelled(true); event.setUseItemInHand(Event.Result.DENY);
    }

    private static void consumeOne(PlayerInventory inventory, EquipmentSlot hand) {
        // Reads the hand that fired the event, so an off-hand head is taken from the off hand.
        ItemStack item = hand == EquipmentSlot.HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
        if (item == null) return;
        // A stack above one shrinks by one, and the last item clears the slot.
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
        else if (hand == EquipmentSlot.HAND) inventory.setItemInMainHand(null);
        else inventory.setItemInOffHand(null);
    }

    @SuppressWarnings("deprecation")
    private static void applyEffect(Player player, PotionEffectType type, PluginSettings.Effect configured) {
        // A disabled effect or a non-positive duration is skipped without affecting the other
        // effect.
        if (!configured.enabled || configured.durationTicks <= 0) return;
        player.addPotionEffect(new PotionEffect(type, configured.durationTicks, configured.amplifier,
            configured.ambient, configured.particles));
    }
}
