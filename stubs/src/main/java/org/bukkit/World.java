// Stand-in for the Bukkit server API: a world that keeps what is dropped in it, by place.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Map<Location, List<ItemStack>> drops = new LinkedHashMap<Location, List<ItemStack>>();

    public void dropItemNaturally(Location location, ItemStack item) {
        if (!drops.containsKey(location)) {
            drops.put(location, new ArrayList<ItemStack>());
        }
        drops.get(location).add(item.clone());
    }

    /** What lies at a place; the stand-in server reads it. */
    public List<ItemStack> getDropsAt(Location location) {
        List<ItemStack> found = drops.get(location);
        return found == null ? new ArrayList<ItemStack>() : found;
    }
}
