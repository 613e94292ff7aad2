// Stand-in for the Bukkit server API: a head's meta, with its owner name and profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    boolean setOwner(String owner);

    String getOwner();

    void setOwnerProfile(PlayerProfile profile);

    PlayerProfile getOwnerProfile();
}
