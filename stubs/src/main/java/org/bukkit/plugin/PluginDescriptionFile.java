// Stand-in for the Bukkit server API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public final class PluginDescriptionFile {
    private final ConfigurationSection yaml;

    /**
     * There is no check here. Bukkit rejects a plugin.yml without a name, version or main.
     */
    public PluginDescriptionFile(ConfigurationSection yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    /** The names under commands. */
    public Set<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Collections.<String>emptySet() : commands.getKeys(false);
    }
}
