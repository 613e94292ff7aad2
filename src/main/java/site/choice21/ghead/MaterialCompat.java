/*
 * Maps player-head materials between the newer PLAYER_HEAD name and the older SKULL_ITEM name,
 * where the older item counts as a head only at damage value 3. Lookups go through
 * Material.matchMaterial, so a missing constant yields null instead of failing at class load. The
 * durability calls go through reflection.
 */
package site.choice21.ghead;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

final class MaterialCompat {
    private MaterialCompat() {
    }

    static Material playerHead() {
        Material modern = Material.matchMaterial("PLAYER_HEAD");
        if (modern != null) {
            return modern;
        }
        return Material.matchMaterial("SKULL_ITEM");
    }

    /**
     * Trims and upper-cases the name, tries it directly, then swaps between the two head names.
     * For example, " player_head " on a server with only SKULL_ITEM becomes PLAYER_HEAD, misses,
     * and then resolves to SKULL_ITEM; any other unknown name gives null.
     */
    static Material resolve(String name) {
        if (name == null) {
            return null;
        }

        String normalized = name.trim().toUpperCase(Locale.ROOT);
        Material direct = Material.matchMaterial(normalized);
        if (direct != null) {
            return direct;
        }

        if ("PLAYER_HEAD".equals(normalized)) {
            return Material.matchMaterial("SKULL_ITEM");
        }
        if ("SKULL_ITEM".equals(normalized)) {
            return Material.matchMaterial("PLAYER_HEAD");
        }
        return null;
    }

    static boolean isPlayerHead(ItemStack stack) {
        if (stack == null || stack.getType() == null) {
            return false;
        }

        String name = stack.getType().name();
        if ("PLAYER_HEAD".equals(name)) {
            return true;
        }
        if (!"SKULL_ITEM".equals(name)) {
            return false;
        }

        // A SKULL_ITEM counts as a player head only at damage 3. If getDurability cannot be
        // called, the item is assumed to be a head.
        try {
            Object durability = stack.getClass().getMethod("getDurability").invoke(stack);
            return durability instanceof Number && ((Number) durability).intValue() == 3;
        } catch (Throwable ignored) {
            return true;
        }
    }

    static void preparePlayerHead(ItemStack stack) {
        if (stack == null || stack.getType() == null) {
            return;
        }
        if (!"SKULL_ITEM".equals(stack.getType().name())) {
            return;
        }
        try {
            // Damage 3 turns the generic SKULL_ITEM into its player-head variant; every other
            // material is left unchanged.
            stack.getClass().getMethod("setDurability", short.class).invoke(stack, (short) 3);
        } catch (Throwable ignored) {
        }
    }
}
