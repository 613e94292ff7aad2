/*
 * Reads the server's Minecraft version and tells whether GHeads can run on it. 1.12 is the oldest
 * API that the plugin links against: NamespacedKey, the keyed ShapedRecipe and the off hand all
 * arrive there. A version that cannot be read counts as unsupported.
 */
package site.choice21.ghead;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

final class VersionSupport {
    /**
     * Captures the major and minor numbers at the start, e.g. 1 and 21 from 1.21.4-R0.1-SNAPSHOT.
     */
    private static final Pattern VERSION = Pattern.compile("^(\\d+)\\.(\\d+)");

    private VersionSupport() {
    }

    static Result current() {
        String raw = Bukkit.getBukkitVersion();
        Matcher matcher = VERSION.matcher(raw == null ? "" : raw.trim());
        if (!matcher.find()) {
            return new Result(false, raw, "The server version could not be read.");
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        boolean supported = major > 1 || (major == 1 && minor >= 12);
        return new Result(supported, raw, supported ? "" : "GHeads needs Minecraft 1.12 or newer.");
    }

    static final class Result {
        private final boolean supported;
        private final String rawVersion;
        private final String detail;

        private Result(boolean supported, String rawVersion, String detail) {
            this.supported = supported;
            this.rawVersion = rawVersion;
            this.detail = detail;
        }

        boolean isSupported() { return supported; }

        /**
         * The version as the server gave it, e.g. 1.21.4-R0.1-SNAPSHOT.
         */
        String getRawVersion() { return rawVersion; }

        /**
         * Why the version is not supported; empty when it is.
         */
        String getDetail() { return detail; }
    }
}
