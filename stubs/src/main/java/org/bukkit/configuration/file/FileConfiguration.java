// Stand-in for the Bukkit server API: a configuration read from a YAML stream.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    /** An empty stream gives an empty configuration. */
    public FileConfiguration(InputStream in) {
        super(new Yaml().<Map<?, ?>>load(in));
    }
}
