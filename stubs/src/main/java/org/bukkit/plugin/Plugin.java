// Stand-in for the Bukkit server API: a loaded plug-in.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();

    String getName();
}
