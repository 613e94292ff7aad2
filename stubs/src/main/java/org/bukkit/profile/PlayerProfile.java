// Stand-in for the Bukkit server API: a player profile and its textures.
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public PlayerTextures getTextures() {
        return textures;
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures;
    }
}
