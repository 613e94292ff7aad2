/*
 * Plugin entry point that owns the settings, the golden head item and its crafting recipe.
 * onEnable loads the config, builds the namespaced keys and checks the server version. It then
 * registers the recipe, the use listener and the gheads command, in that order, because the item
 * and recipe need the settings and keys first. reloadPlugin repeats the config and recipe steps,
 * and the old recipe is removed before a new one is added. An item counts as a golden head if it
 * has a mark under the current key, a mark under the fixed goldenheads namespace, or the marker
 * line in its lore.
 */
package site.choice21.ghead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class GHeadsPlugin extends JavaPlugin {
    /**
     * Appended as the last lore line of every created head. isGoldenHead falls back to this line
     * when neither key mark is found.
     */
    private static final String HIDDEN_MARKER = "§0§0GHeads:golden_head";

    /**
     * volatile because reloadPlugin replaces the settings from a scheduled task while commands and
     * the listener read them.
     */
    private volatile PluginSettings settings;
    private NamespacedKey itemKey;
    /**
     * Uses a fixed namespace that does not depend on this plugin's name, so items marked under it
     * still count as golden heads.
     */
    private NamespacedKey legacyItemKey;
    private NamespacedKey recipeKey;
    private GoldenHeadListener listener;
    private VersionSupport.Result versionResult;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Settings must load before reloadRecipe and the startup message, which both read them.
        loadSettings();
        this.itemKey = new NamespacedKey(this, "golden_head");
        this.legacyItemKey = new NamespacedKey("goldenheads", "golden_head");
        this.recipeKey = new NamespacedKey(this, "golden_head_recipe");
        this.versionResult = VersionSupport.current();
        if (versionResult.isSupported()) getLogger().info("Server compatibility: " + versionResult.getRawVersion() + " is supported.");
        else getLogger().warning("Server compatibility: " + versionResult.getDetail() + " Detected " + versionResult.getRawVersion() + ".");
        // reloadRecipe needs recipeKey, which is set just above. Without it, removeExistingRecipe
        // would return early.
        reloadRecipe();
        this.listener = new GoldenHeadListener(this);
        Bukkit.getPluginManager().registerEvents(listener, this);
        PluginCommand command = getCommand("gheads");
        // Throwing here stops enabling, because the executor has nowhere to attach without the
        // plugin.yml entry.
        if (command == null) throw new IllegalStateException("The gheads command is missing from plugin.yml");
        GHeadsCommand commandExecutor = new GHeadsCommand(this);
        command.setExecutor(commandExecutor);
        command.setTabCompleter(commandExecutor);
        // The startup message is built with the SERVER placeholder and passed through Text.plain
        // before logging.
        String startup = settings.message("plugin-enabled", Collections.singletonMap("SERVER", versionResult.getRawVersion()));
        getLogger().info(Text.plain(startup));
        getLogger().info("Platform: " + (SchedulerCompat.isFolia() ? "Folia" : "Bukkit/Paper"));
    }

    @Override
    public void onDisable() {
        // Only the cooldown map is cleared. listener is null if onEnable stopped before creating
        // it.
        if (listener != null) listener.clearCooldowns();
    }

    PluginSettings getSettings() { return settings; }
    VersionSupport.Result getVersionResult() { return versionResult; }

    void reloadPlugin() {
        // Order matters: the recipe is rebuilt from the newly loaded settings, so loadSettings
        // must run after reloadConfig and before reloadRecipe.
        reloadConfig(); loadSettings(); reloadRecipe();
    }
    private void loadSettings() {
        this.settings = PluginSettings.load(getConfig(), getLogger());
    }

    ItemStack createGoldenHeadItem() {
        Material headMaterial = MaterialCompat.playerHead();
        // MaterialCompat returns null when no player-head material is found, and this throws
        // instead of building some other item.
        if (headMaterial == null) throw new IllegalStateException("This server does not expose a player-head material.");
        ItemStack item = new ItemStack(headMaterial, 1);
        MaterialCompat.preparePlayerHead(item);
        ItemMeta rawMeta = item.getItemMeta();
        // Without skull meta the bare head is returned with no name, lore, texture or mark, so
        // isGoldenHead will not recognise it.
        if (!(rawMeta instanceof SkullMeta)) return item;
        SkullMeta meta = (SkullMeta) rawMeta;
        meta.setDisplayName(settings.itemDisplayName);
        // Copied so that adding the marker leaves the configured lore list unchanged.
        List<String> lore = new ArrayList<String>(settings.itemLore);
        lore.add(HIDDEN_MARKER);
        meta.setLore(lore);
        // The result of applying the texture is ignored, so the item is still named and marked
        // even when no skin was set.
        HeadTextureUtil.apply(meta, settings.textureValue, settings.fallbackOwner, getLogger());
        ItemTagger.mark(meta, itemKey);
        item.setItemMeta(meta);
        return item;
    }

    boolean isGoldenHead(ItemStack item) {
        // The material check runs first, so items of any other type never reach the meta lookup.
        if (!MaterialCompat.isPlayerHead(item)) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // Either key counts, so heads marked under the fixed goldenheads namespace are still
        // recognised.
        if (ItemTagger.hasMark(meta, itemKey) || ItemTagger.hasMark(meta, legacyItemKey)) return true;
        List<String> lore = meta.getLore();
        return lore != null && lore.contains(HIDDEN_MARKER);
    }

    void reloadRecipe() {
        // Removed first, so a reload never leaves the old recipe beside the new one and disabling
        // the recipe in config takes effect.
        removeExistingRecipe();
        if (!settings.recipeEnabled) { getLogger().info("Golden Head crafting recipe is disabled."); return; }
        ItemStack result = createGoldenHeadItem();
        result.setAmount(settings.recipeResultAmount);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);
        // The shape rows come straight from settings, and each symbol is given its material by the
        // loop below.
        recipe.shape(settings.recipeShape.toArray(new String[0]));
        for (Map.Entry<Character, String> entry : settings.recipeIngredients.entrySet()) {
            Material ingredient = MaterialCompat.resolve(entry.getValue());
            // One unknown material stops registration entirely. The old recipe is already gone, so
            // no recipe remains registered.
            if (ingredient == null) { getLogger().warning("Unknown recipe material '" + entry.getValue() + "' for symbol '" + entry.getKey() + "'. Recipe was not registered."); return; }
            // When a configured PLAYER_HEAD resolves to SKULL_ITEM, the ingredient is set through
            // the three-argument overload with data value 3.
            if ("SKULL_ITEM".equals(ingredient.name()) && "PLAYER_HEAD".equalsIgnoreCase(entry.getValue())) {
                if (!setLegacyIngredient(recipe, entry.getKey(), ingredient, 3)) { getLogger().warning("This server could not register the legacy player-head recipe ingredient."); return; }
            } else {
                recipe.setIngredient(entry.getKey(), ingredient);
            }
        }
        if (!Bukkit.addRecipe(recipe)) getLogger().warning("The Golden Head recipe could not be registered.");
    }

    /**
     * Called by reflection because the char, Material, int overload is looked up at runtime. Any
     * failure logs the exception type and returns false.
     */
    private boolean setLegacyIngredient(ShapedRecipe recipe, char symbol, Material material, int data) {
        try {
            java.lang.reflect.Method method = ShapedRecipe.class.getMethod("setIngredient", char.class, Material.class, int.class);
            method.invoke(recipe, symbol, material, data); return true;
        } catch (Throwable throwable) { getLogger().warning("Could not apply legacy recipe data: " + throwable.getClass().getSimpleName()); return false; }
    }

    /**
     * Tries Bukkit.removeRecipe(NamespacedKey) first. If that method does not exist, it walks the
     * recipe iterator and removes the first Keyed recipe whose key equals recipeKey.
     */
    private void removeExistingRecipe() {
        if (recipeKey == null) return;
        try {
            java.lang.reflect.Method removeRecipe = Bukkit.class.getMethod("removeRecipe", NamespacedKey.class);
            // Returns after a successful removal. Other failures are logged and still fall through
            // to the iterator path.
            removeRecipe.invoke(null, recipeKey); return;
        } catch (NoSuchMethodException expected) {
            // No removeRecipe method: fall back to the recipe iterator.
        } catch (Throwable throwable) { getLogger().warning("Could not remove the previous recipe through Bukkit: " + throwable.getClass().getSimpleName()); }
        try {
            java.lang.reflect.Method iterator = Bukkit.class.getMethod("recipeIterator");
            Object rawIterator = iterator.invoke(null);
            // Goes on only if the call returned an Iterator, since removal happens through that
            // iterator.
            if (!(rawIterator instanceof Iterator)) return;
            Class<?> keyedType = Class.forName("org.bukkit.Keyed");
            java.lang.reflect.Method getKey = keyedType.getMethod("getKey");
            Iterator<?> recipeIterator = (Iterator<?>) rawIterator;
            while (recipeIterator.hasNext()) {
                Object candidate = recipeIterator.next();
                // Recipes that are not Keyed cannot match and are skipped.
                if (!keyedType.isInstance(candidate)) continue;
                Object key = getKey.invoke(candidate);
                if (recipeKey.equals(key)) { recipeIterator.remove(); return; }
            }
        } catch (ClassNotFoundException ignored) {
            // Without Keyed there is no recipe to match by key.
        } catch (Throwable throwable) { getLogger().warning("Could not remove the previous recipe through the legacy recipe iterator: " + throwable.getClass().getSimpleName()); }
    }
}
