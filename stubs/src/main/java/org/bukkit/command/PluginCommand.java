// Stand-in for the Bukkit server API: a command from plugin.yml, handed to its executor and completer.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** False when no executor is set or it declines the command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? Collections.<String>emptyList() : completer.onTabComplete(sender, this, alias, args);
    }
}
