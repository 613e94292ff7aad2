// Stand-in for the Bukkit server API: the static entry point, answering for the running StandInServer.
package org.bukkit;

import java.util.UUID;

import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;

import standin.StandInServer;

public final class Bukkit {
    /** Each new StandInServer puts itself here, as a real server does at start. */
    public static StandInServer server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    /** A key that is already taken is refused, as a server refuses a duplicate recipe. */
    public static boolean addRecipe(ShapedRecipe recipe) {
        if (server.recipes.containsKey(recipe.getKey())) {
            return false;
        }
        server.recipes.put(recipe.getKey(), recipe);
        return true;
    }

    public static boolean removeRecipe(NamespacedKey key) {
        return server.recipes.remove(key) != null;
    }

    public static String getBukkitVersion() {
        return server.version;
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new PlayerProfile(uniqueId, name);
    }
}
