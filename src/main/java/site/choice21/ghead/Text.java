/*
 * Chat text helpers built on Bukkit's ChatColor, with & as the color-code character and null input
 * treated as empty text.
 */
package site.choice21.ghead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;

final class Text {
    private Text() {
    }

    static String color(String input) {
        if (input == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', input);
    }

    static List<String> color(List<String> input) {
        if (input == null || input.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> colored = new ArrayList<String>(input.size());
        for (String line : input) {
            colored.add(color(line));
        }
        return Collections.unmodifiableList(colored);
    }

    /**
     * Replaces {PREFIX} first, then each {KEY} from the map, and translates & codes last so that
     * codes inside substituted values also apply. For example, "{PREFIX}&aHi {NAME}" with prefix
     * "&6X " and NAME set to Bob gives a gold "X " followed by a green "Hi Bob".
     */
    static String format(String template, String prefix, Map<String, String> placeholders) {
        String text = template == null ? "" : template;
        text = text.replace("{PREFIX}", prefix == null ? "" : prefix);
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                text = text.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return color(text);
    }

    /**
     * Translates the & codes and then strips every color code, leaving text with no formatting.
     */
    static String plain(String colored) {
        String stripped = ChatColor.stripColor(color(colored));
        return stripped == null ? "" : stripped;
    }
}
