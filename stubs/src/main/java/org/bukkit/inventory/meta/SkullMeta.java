// Stand-in for the Bukkit server API: a head's meta, with its owner name and profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private String owner;
    private PlayerProfile profile;

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public PlayerProfile getOwnerProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return super.toString() + " owner=" + owner + " skin=" + (profile == null ? null : profile.getTextures().getSkin());
    }
}
