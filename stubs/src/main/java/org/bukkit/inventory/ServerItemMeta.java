// Stand-in for the Bukkit server: its meta classes, which like a real server's are not public.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

class ServerItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer container = new PersistentDataContainer();

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<String>(lore);
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<String>(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ServerItemMeta clone() {
        try {
            ServerItemMeta copy = (ServerItemMeta) super.clone();
            copy.container = container.clone();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public String toString() {
        return "name=" + displayName + " lore=" + lore + " marks=" + container;
    }

    static class Skull extends ServerItemMeta implements SkullMeta {
        private String owner;
        private PlayerProfile profile;

        /**
         * Here the owner name is kept apart from the owner profile, and any name is accepted. On a
         * Bukkit server both describe the head's one profile, and a name longer than sixteen
         * characters is refused with false.
         */
        @Override
        public boolean setOwner(String owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public String getOwner() {
            return owner;
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public PlayerProfile getOwnerProfile() {
            return profile;
        }

        @Override
        public String toString() {
            return super.toString() + " owner=" + owner + " skin=" + (profile == null ? null : profile.getTextures().getSkin());
        }
    }
}
