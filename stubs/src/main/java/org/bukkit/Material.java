// Stand-in for the Bukkit server API: a few materials of a modern server, which has no SKULL_ITEM.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, GOLD_INGOT, GOLD_BLOCK, GOLDEN_APPLE, APPLE, PLAYER_HEAD;

    /** Finds a material by name, ignoring case and a "minecraft:" prefix; null when none. */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(normalized)) {
                return material;
            }
        }
        return null;
    }
}
