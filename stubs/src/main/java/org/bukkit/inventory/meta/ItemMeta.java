// Stand-in for the Bukkit server API: an item's name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    void setDisplayName(String name);

    void setLore(List<String> lore);

    List<String> getLore();

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
