/*
 * Reads the plugin configuration once into a snapshot: recipe layout and ingredients, two potion
 * effects, cooldown and consumption rules, item appearance, chat messages and permission names.
 * load clamps numeric values and converts seconds into milliseconds for the cooldown and ticks for
 * the effects. When the recipe shape or ingredients are unusable, it logs a warning and
 * substitutes defaults. All fields are final and the collections are wrapped unmodifiable, so
 * nothing here changes after construction. message fills a stored template through Text.format
 * using the configured prefix.
 */
package site.choice21.ghead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

final class PluginSettings {
    /**
     * Used as the item texture when item.texture-value is not set; it is passed along exactly as
     * stored.
     */
    static final String DEFAULT_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2JiNjEyZWI0OTVlZGUyYzVjYTUxNzhkMmQxZWNmMWNhNWEyNTVkMjVkZmMzYzI1NGJjNDdmNjg0ODc5MWQ4In19fQ==";

    final boolean recipeEnabled;
    final int recipeResultAmount;
    /**
     * Holds 1 to 3 rows, all of one width between 1 and 3 characters, as enforced by
     * validateShape.
     */
    final List<String> recipeShape;
    /**
     * Keys are single recipe characters. Values are material names as written in the config,
     * trimmed but not yet resolved to materials.
     */
    final Map<Character, String> recipeIngredients;

    final Effect regeneration;
    final Effect absorption;
    /**
     * Already in milliseconds and never negative; for example, cooldown-seconds 10 becomes 10000.
     */
    final long cooldownMillis;
    final boolean showCooldownMessage;
    final boolean consumeItem;

    /**
     * Has its & color codes already translated, as does itemLore.
     */
    final String itemDisplayName;
    final List<String> itemLore;
    final String textureValue;
    final String fallbackOwner;

    /**
     * Kept raw, because Text.format inserts it before translating colors, so & codes in the prefix
     * still take effect.
     */
    final String prefix;
    /**
     * Insertion-ordered map from message key to template, holding every key added in load with any
     * config overrides applied.
     */
    final Map<String, String> messages;

    final String reloadPermission;
    final String givePermission;

    private PluginSettings(
        boolean recipeEnabled,
        int recipeResultAmount,
        List<String> recipeShape,
        Map<Character, String> recipeIngredients,
        Effect regeneration,
        Effect absorption,
        long cooldownMillis,
        boolean showCooldownMessage,
        boolean consumeItem,
        String itemDisplayName,
        List<String> itemLore,
        String textureValue,
        String fallbackOwner,
        String prefix,
        Map<String, String> messages,
        String reloadPermission,
        String givePermission
    ) {
        this.recipeEnabled = recipeEnabled;
        this.recipeResultAmount = recipeResultAmount;
        this.recipeShape = recipeShape;
        this.recipeIngredients = recipeIngredients;
        this.regeneration = regeneration;
        this.absorption = absorption;
        this.cooldownMillis = cooldownMillis;
        this.showCooldownMessage = showCooldownMessage;
        this.consumeItem = consumeItem;
        this.itemDisplayName = itemDisplayName;
        this.itemLore = itemLore;
        this.textureValue = textureValue;
        this.fallbackOwner = fallbackOwner;
        this.prefix = prefix;
        this.messages = messages;
        this.reloadPermission = reloadPermission;
        this.givePermission = givePermission;
    }

    /**
     * Each read falls back to its hard-coded default when the path is missing from the config.
     */
    static PluginSettings load(FileConfiguration config, Logger logger) {
        List<String> shape = validateShape(config.getStringList("recipe.shape"), logger);
        Map<Character, String> ingredients = loadIngredients(config, logger);

        Effect regeneration = Effect.load(config, "effects.regeneration", true, 5, 3);
        Effect absorption = Effect.load(config, "effects.absorption", true, 120, 1);

        // A negative cooldown becomes 0. The int is widened to long before being multiplied by
        // 1000, so large values do not overflow.
        int cooldownSeconds = Math.max(0, config.getInt("gameplay.cooldown-seconds", 10));
        // Keeps the crafted stack size within a single stack: 0 becomes 1, and 100 becomes 64.
        int resultAmount = clamp(config.getInt("recipe.result-amount", 1), 1, 64);

        // Every key listed here always gets a template, so message() finds one for each of them. A
        // key not listed yields a null template, which Text.format treats as empty text.
        LinkedHashMap<String, String> messages = new LinkedHashMap<String, String>();
        putMessage(config, messages, "plugin-enabled", "GHeads enabled on {SERVER}.");
        putMessage(config, messages, "consumed", "{PREFIX}&eYou consumed a Golden Head.");
        putMessage(config, messages, "cooldown", "{PREFIX}&cWait &f{REMAINING}s &cbefore using another Golden Head.");
        putMessage(config, messages, "reload-start", "{PREFIX}&eReloading configuration...");
        putMessage(config, messages, "reload-success", "{PREFIX}&aConfiguration and recipe reloaded.");
        putMessage(config, messages, "reload-error", "{PREFIX}&cReload failed. Check the console.");
        putMessage(config, messages, "no-permission", "{PREFIX}&cYou do not have permission to do that.");
        putMessage(config, messages, "player-only", "{PREFIX}&cOnly players can receive Golden Heads.");
        putMessage(config, messages, "invalid-amount", "{PREFIX}&cAmount must be a number from 1 to 64.");
        putMessage(config, messages, "inventory-full", "{PREFIX}&eYour inventory was full, so leftovers were dropped.");
        putMessage(config, messages, "given", "{PREFIX}&aReceived &f{AMOUNT} &aGolden Head{PLURAL}.");
        putMessage(config, messages, "version", "{PREFIX}&7Version &f{VERSION}&7 on &f{SERVER}&7. Folia: &f{FOLIA}");
        putMessage(config, messages, "help", "{PREFIX}&7/gheads give <1-64>&8, &7/gheads reload&8, &7/gheads version");
        putMessage(config, messages, "scheduler-error", "{PREFIX}&cThe action could not be scheduled safely on this server.");

        // The argument order must match the constructor exactly. Several neighboring parameters
        // share a type, so a swap would still compile.
        return new PluginSettings(
            config.getBoolean("recipe.enabled", true),
            resultAmount,
            Collections.unmodifiableList(shape),
            Collections.unmodifiableMap(ingredients),
            regeneration,
            absorption,
            cooldownSeconds * 1000L,
            config.getBoolean("gameplay.show-cooldown-message", true),
            config.getBoolean("gameplay.consume-item", true),
            Text.color(config.getString("item.display-name", "&6&lGolden Head")),
            Text.color(config.getStringList("item.lore")),
            config.getString("item.texture-value", DEFAULT_TEXTURE),
            config.getString("item.fallback-owner", "SampleOwner"),
            config.getString("messages.prefix", "&6&lGHeads &8» &r"),
            Collections.unmodifiableMap(messages),
            config.getString("permissions.reload", "gheads.reload"),
            config.getString("permissions.give", "gheads.give")
        );
    }

    /**
     * The values map holds placeholder names without braces; for example, AMOUNT mapped to 3 fills
     * {AMOUNT}.
     */
    String message(String key, Map<String, String> values) {
        return Text.format(messages.get(key), prefix, values);
    }

    /**
     * Only keys exactly one character long are kept, and blank materials are skipped. If nothing
     * survives, G maps to gold ingot and H to player head, matching the default shape.
     */
    private static Map<Character, String> loadIngredients(FileConfiguration config, Logger logger) {
        Map<Character, String> ingredients = new LinkedHashMap<Character, String>();
        ConfigurationSection section = config.getConfigurationSection("recipe.ingredients");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                if (key == null || key.length() != 1) {
                    continue;
                }
                String material = section.getString(key);
                if (material != null && !material.trim().isEmpty()) {
                    ingredients.put(key.charAt(0), material.trim());
                }
            }
        }

        if (ingredients.isEmpty()) {
            logger.warning("recipe.ingredients was empty; using the default G/H ingredients.");
            ingredients.put('G', "GOLD_INGOT");
            ingredients.put('H', "PLAYER_HEAD");
        }
        return ingredients;
    }

    private static List<String> validateShape(List<String> configured, Logger logger) {
        List<String> fallback = new ArrayList<String>();
        fallback.add("GGG");
        fallback.add("GHG");
        fallback.add("GGG");

        // A null or empty list, or one with more than three rows, falls back to the GGG/GHG/GGG
        // layout.
        if (configured == null || configured.isEmpty() || configured.size() > 3) {
            logger.warning("recipe.shape was invalid; using the default 3x3 shape.");
            return fallback;
        }

        // The first row sets the width that every other row must match; for example, GG followed
        // by G fails at the second row.
        int width = configured.get(0) == null ? 0 : configured.get(0).length();
        if (width < 1 || width > 3) {
            logger.warning("recipe.shape rows must be 1-3 characters wide; using defaults.");
            return fallback;
        }

        List<String> shape = new ArrayList<String>(configured.size());
        for (String row : configured) {
            if (row == null || row.length() != width) {
                logger.warning("recipe.shape rows must all have the same width; using defaults.");
                return fallback;
            }
            shape.add(row);
        }
        return shape;
    }

    private static void putMessage(FileConfiguration config, Map<String, String> map, String key, String fallback) {
        // A value present under messages.<key> replaces the fallback.
        map.put(key, config.getString("messages." + key, fallback));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Settings for one potion effect, with the duration already in ticks and the amplifier
     * zero-based.
     */
    static final class Effect {
        final boolean enabled;
        final int durationTicks;
        final int amplifier;
        final boolean ambient;
        final boolean particles;

        Effect(boolean enabled, int durationTicks, int amplifier, boolean ambient, boolean particles) {
            this.enabled = enabled;
            this.durationTicks = durationTicks;
            this.amplifier = amplifier;
            this.ambient = ambient;
            this.particles = particles;
        }

        static Effect load(
            FileConfiguration config,
            String path,
            boolean enabledDefault,
            int durationSecondsDefault,
            int levelDefault
        ) {
            boolean enabled = config.getBoolean(path + ".enabled", enabledDefault);
            int durationSeconds = Math.max(0, config.getInt(path + ".duration-seconds", durationSecondsDefault));
            // The level is clamped to 1–256 and then lowered by one, giving an amplifier of 0–255.
            // For example, the default regeneration level 3 becomes amplifier 2.
            int level = clamp(config.getInt(path + ".level", levelDefault), 1, 256);
            boolean ambient = config.getBoolean(path + ".ambient", false);
            boolean particles = config.getBoolean(path + ".particles", true);
            // Converts at 20 ticks per second, so the default absorption of 120 seconds becomes
            // 2400 ticks.
            return new Effect(enabled, durationSeconds * 20, level - 1, ambient, particles);
        }
    }
}
