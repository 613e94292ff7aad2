// Stand-in for the Bukkit server API: who runs a command; it prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class CommandSender {
    private final String name;
    private final boolean op;
    /** Every message received, colour codes stripped, for the console and the tests to read. */
    public final List<String> messages = new ArrayList<String>();

    /** An op holds every permission, anyone else none. */
    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        System.out.println("[to " + name + "] " + plain);
    }

    public boolean hasPermission(String permission) {
        return op;
    }
}
