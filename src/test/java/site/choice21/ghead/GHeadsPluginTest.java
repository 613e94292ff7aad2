package site.choice21.ghead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class GHeadsPluginTest {
    /**
     * The namespace is the plugin name in lower case, as the stub's NamespacedKey(Plugin, String)
     * constructor builds it, so this equals the key the plugin registers under.
     */
    private static final NamespacedKey RECIPE = new NamespacedKey("gheads", "golden_head_recipe");
    private static final List<String> DEFAULT_SHAPE = Arrays.asList("GGG", "GHG", "GGG");

    @TempDir
    File folder;
    private StandInServer server;
    private GHeadsPlugin plugin;

    /** Loads GHeads from its plugin.yml as the server does, after writing config.yml when one is given. */
    private void start(String version, String config) throws Exception {
        // Each StandInServer puts itself into Bukkit.server, so every static Bukkit call after
        // this line answers for this server.
        server = new StandInServer(folder, version);
        if (config != null) writeConfig(config);
        // The class loader is passed so the server can find plugin.yml and the plugin class on the
        // test classpath.
        plugin = (GHeadsPlugin) server.load(getClass().getClassLoader());
    }

    private void start(String config) throws Exception {
        start(StandInServer.DEFAULT_VERSION, config);
    }

    private void writeConfig(String config) throws IOException {
        File file = new File(folder, "plugins/GHeads/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    private static String last(CommandSender sender) {
        // Throws when the sender has received nothing, so call it only after a command that
        // replies.
        return sender.messages.get(sender.messages.size() - 1);
    }

    private static int amount(ItemStack stack) {
        // A used-up hand reads back as null, as the checks on the off hand and main hand below
        // show, so null counts as zero heads.
        return stack == null ? 0 : stack.getAmount();
    }

    @Test
    void enableWritesConfigAndRegistersRecipeCommandAndListener() throws Exception {
        start(null);
        // No config is passed here, so the file found on disk was written by the plugin itself.
        assertTrue(new File(folder, "plugins/GHeads/config.yml").isFile());
        // The compatibility line comes before the enabled line, and both carry the raw version
        // string unchanged.
        assertEquals(Arrays.asList(
            "[INFO] [GHeads] Server compatibility: 1.21.4-R0.1-SNAPSHOT is supported.",
            "[INFO] [GHeads] GHeads enabled on 1.21.4-R0.1-SNAPSHOT.",
            "[INFO] [GHeads] Platform: Bukkit/Paper"), server.log);
        assertEquals(DEFAULT_SHAPE, server.recipes.get(RECIPE).getShape());
        Player alex = server.join("Alex", true);
        assertTrue(server.dispatch(alex, "gheads give"));
        // DENY shows the plugin's click listener is registered and acted on the golden head just
        // given.
        assertEquals(Event.Result.DENY, server.use(alex, false).useItemInHand());
    }

    @Test
    void versionCheckNeedsMinecraft112() throws Exception {
        for (String version : new String[] {"1.21.4-R0.1-SNAPSHOT", "1.12.2-R0.1-SNAPSHOT"}) {
            // Only the server is built, not the plugin, because VersionSupport reads the version
            // of whichever server was created last.
            new StandInServer(folder, version);
            assertTrue(VersionSupport.current().isSupported(), version);
        }
        // "unknown" has no leading digits-dot-digits, so the pattern finds nothing and the result
        // is the unreadable case.
        new StandInServer(folder, "unknown");
        VersionSupport.Result unreadable = VersionSupport.current();
        assertFalse(unreadable.isSupported());
        assertEquals("The server version could not be read.", unreadable.getDetail());
        // For 1.8.8 the major is 1 and the minor is 8, and 8 is below 12, so the first log line is
        // a warning ending with the detected version.
        start("1.8.8-R0.1-SNAPSHOT", null);
        assertFalse(plugin.getVersionResult().isSupported());
        assertEquals("[WARNING] [GHeads] Server compatibility: GHeads needs Minecraft 1.12 or newer. Detected 1.8.8-R0.1-SNAPSHOT.", server.log.get(0));
    }

    @Test
    void recipeTakesTheConfiguredShapeIngredientsAndAmount() throws Exception {
        // The lower-case "diamond" still resolves, because the stub's matchMaterial upper-cases
        // the name before looking it up.
        start("recipe:\n  result-amount: 4\n  shape: [DD, DA]\n  ingredients:\n    D: diamond\n    A: APPLE\n");
        ShapedRecipe recipe = server.recipes.get(RECIPE);
        assertEquals(Arrays.asList("DD", "DA"), recipe.getShape());
        assertEquals(Material.DIAMOND, recipe.getIngredientMap().get('D'));
        assertEquals(Material.APPLE, recipe.getIngredientMap().get('A'));
        assertEquals(4, recipe.getResult().getAmount());
        assertTrue(plugin.isGoldenHead(recipe.getResult()));
    }

    @Test
    void recipeDisabledOrWithAnUnknownMaterialIsNotRegistered() throws Exception {
        start("recipe:\n  enabled: false\n");
        assertTrue(server.recipes.isEmpty());
        assertTrue(server.log.contains("[INFO] [GHeads] Golden Head crafting recipe is disabled."));
        // This second start writes a new config over the first; H names no material, so the whole
        // recipe is dropped rather than built without H.
        start("recipe:\n  ingredients:\n    G: GOLD_INGOT\n    H: NOT_A_BLOCK\n");
        assertTrue(server.recipes.isEmpty());
        assertTrue(server.log.contains("[WARNING] [GHeads] Unknown recipe material 'NOT_A_BLOCK' for symbol 'H'. Recipe was not registered."));
    }

    @Test
    void giveAddsMarkedHeadsAndSaysHowMany() throws Exception {
        start(null);
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "gheads give 3");
        ItemStack heads = alex.getInventory().getItemInMainHand();
        assertEquals(3, heads.getAmount());
        assertTrue(plugin.isGoldenHead(heads));
        assertEquals("GHeads \u00bb Received 3 Golden Heads.", last(alex));
    }

    @Test
    void giveRefusesConsoleUnpermittedAndBadAmountsAndDropsWhatDoesNotFit() throws Exception {
        start(null);
        server.dispatch(server.console, "gheads give 1");
        assertEquals("GHeads \u00bb Only players can receive Golden Heads.", last(server.console));
        Player sam = server.join("Sam", false);
        server.dispatch(sam, "gheads give 1");
        server.dispatch(sam, "gheads reload");
        // Sam is not an op, and the sender stub grants permissions only to ops, so give and reload
        // each get the same refusal and nothing else.
        assertEquals(Collections.nCopies(2, "GHeads \u00bb You do not have permission to do that."), sam.messages);
        Player alex = server.join("Alex", true);
        // "ten" is not a number, while 0 and 65 lie just outside 1 to 64, so each of the three
        // attempts gets the same range message.
        for (String amount : new String[] {"ten", "0", "65"}) server.dispatch(alex, "gheads give " + amount);
        assertEquals(Collections.nCopies(3, "GHeads \u00bb Amount must be a number from 1 to 64."), alex.messages);
        // With every storage slot holding a full stack of stone, none of the 3 heads fit.
        Arrays.fill(alex.getInventory().getStorageContents(), new ItemStack(Material.STONE, 64));
        alex.messages.clear();
        server.dispatch(alex, "gheads give 3");
        // Drops are looked up by location, and the stub's Location equals another by world and
        // coordinates, so Alex's own location finds them.
        List<ItemStack> dropped = server.world.getDropsAt(alex.getLocation());
        assertEquals(1, dropped.size());
        assertEquals(3, dropped.get(0).getAmount());
        assertTrue(plugin.isGoldenHead(dropped.get(0)));
        // The leftover notice comes before the count, and the count still says 3 even though all
        // of them were dropped.
        assertEquals(Arrays.asList("GHeads \u00bb Your inventory was full, so leftovers were dropped.", "GHeads \u00bb Received 3 Golden Heads."), alex.messages);
    }

    @Test
    void reloadRebuildsTheRecipeAndMessagesFromTheEditedConfig() throws Exception {
        start(null);
        writeConfig("recipe:\n  result-amount: 5\nmessages:\n  reload-success: '&aReloaded again'\n");
        server.dispatch(server.console, "gheads reload");
        // The configured "&a" colour code does not appear because the sender stub strips colour
        // codes before storing a message.
        assertEquals(Arrays.asList("GHeads \u00bb Reloading configuration...", "Reloaded again"), server.console.messages);
        // Only the rebuilt recipe is left, not the old one beside it.
        assertEquals(1, server.recipes.size());
        // The stub's addRecipe refuses a key that is already taken, so an amount of 5 shows the
        // old recipe was removed before the new one was added.
        assertEquals(5, server.recipes.get(RECIPE).getResult().getAmount());
    }

    @Test
    void versionShowsPluginServerAndFolia() throws Exception {
        start(null);
        Player sam = server.join("Sam", false);
        server.dispatch(sam, "gheads version");
        assertEquals("GHeads \u00bb Version " + plugin.getDescription().getVersion() + " on 1.21.4-R0.1-SNAPSHOT. Folia: no", last(sam));
        // This guards against the plugin version coming through as an unfilled ${...} placeholder.
        assertFalse(last(sam).contains("${"));
    }

    @Test
    void helpAnswersNoWordAndUnknownWords() throws Exception {
        start(null);
        Player sam = server.join("Sam", false);
        server.dispatch(sam, "gheads");
        server.dispatch(sam, "gheads dance");
        assertEquals(Collections.nCopies(2, "GHeads \u00bb /gheads give <1-64>, /gheads reload, /gheads version"), sam.messages);
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayUse() throws Exception {
        start(null);
        Player alex = server.join("Alex", true);
        Player sam = server.join("Sam", false);
        // Ops are offered all three words in this order, while a sender without permissions is
        // offered only version.
        assertEquals(Arrays.asList("version", "give", "reload"), server.tabComplete(alex, "gheads "));
        assertEquals(Collections.singletonList("version"), server.tabComplete(sam, "gheads "));
        // The typed prefix matches without regard to case, so "RE" finds reload.
        assertEquals(Collections.singletonList("reload"), server.tabComplete(alex, "gheads RE"));
        assertEquals(Arrays.asList("1", "8", "16", "32", "64"), server.tabComplete(alex, "gheads give "));
        // Only suggestions starting with the typed "1" remain: 1 and 16.
        assertEquals(Arrays.asList("1", "16"), server.tabComplete(alex, "gheads give 1"));
        // A third argument gets no suggestions.
        assertTrue(server.tabComplete(alex, "gheads give 1 2").isEmpty());
    }

    @Test
    void useTakesOneHeadGivesEffectsAndThenWaitsForTheCooldown() throws Exception {
        start(null);
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "gheads give 3");
        assertEquals(Event.Result.DENY, server.use(alex, false).useItemInHand());
        assertEquals(2, amount(alex.getInventory().getItemInMainHand()));
        // At 20 ticks a second, these are 5 seconds of regeneration at amplifier 2 and 120 seconds
        // of absorption at amplifier 0.
        assertEquals("[REGENERATION 100 ticks amplifier 2 particles, ABSORPTION 2400 ticks amplifier 0 particles]", alex.getActivePotionEffects().toString());
        assertEquals("GHeads \u00bb You consumed a Golden Head.", last(alex));
        // The effects are cleared so that the empty check after the refused use shows the cooldown
        // granted nothing.
        alex.getActivePotionEffects().clear();
        // Just under 10 seconds are left, which rounds up to 10.
        Thread.sleep(5);
        assertEquals(Event.Result.DENY, server.use(alex, false).useItemInHand());
        assertEquals("GHeads \u00bb Wait 10s before using another Golden Head.", last(alex));
        assertEquals(2, amount(alex.getInventory().getItemInMainHand()));
        assertTrue(alex.getActivePotionEffects().isEmpty());
    }

    @Test
    void useKeepsTheHeadWithoutConsumeAndTakesTheLastOffHandHead() throws Exception {
        // A cooldown of 0 allows two uses in a row, consume-item false keeps the single head, and
        // absorption switched off leaves regeneration as the only effect.
        start("gameplay:\n  cooldown-seconds: 0\n  consume-item: false\neffects:\n  absorption:\n    enabled: false\n");
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "gheads give 1");
        server.use(alex, false);
        // A right click on a block with the main hand counts as a use just as the default click
        // does.
        server.use(alex, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND);
        assertEquals(1, amount(alex.getInventory().getItemInMainHand()));
        assertEquals(2, Collections.frequency(alex.messages, "GHeads \u00bb You consumed a Golden Head."));
        PotionEffect only = alex.getActivePotionEffects().iterator().next();
        assertEquals(1, alex.getActivePotionEffects().size());
        assertEquals("REGENERATION", only.getType().name());
        // consume-item is left out of this config, and the emptied off hand below shows the
        // reloaded default consumes the head.
        writeConfig("gameplay:\n  cooldown-seconds: 0\n");
        server.dispatch(alex, "gheads reload");
        alex.getInventory().setItemInOffHand(alex.getInventory().getItemInMainHand());
        alex.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD, 1));
        // The main hand holds a plain head, so the DENY and the emptied off hand show that the
        // golden head in the off hand was the one used.
        assertEquals(Event.Result.DENY, server.use(alex, true).useItemInHand());
        assertNull(alex.getInventory().getItemInOffHand());
        assertEquals(1, amount(alex.getInventory().getItemInMainHand()));
    }

    @Test
    void useIgnoresLeftClicksCancelledClicksPlainHeadsAndOtherItems() throws Exception {
        start(null);
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "gheads give 1");
        // A left click leaves the event at DEFAULT, so the plugin did not touch it.
        assertEquals(Event.Result.DEFAULT, server.use(alex, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND).useItemInHand());
        alex.getInventory().setItemInOffHand(new ItemStack(Material.PLAYER_HEAD, 1));
        // A player head without the marker is not a golden head, so the off-hand click is left at
        // DEFAULT.
        assertEquals(Event.Result.DEFAULT, server.use(alex, true).useItemInHand());
        alex.getInventory().setItemInOffHand(new ItemStack(Material.GOLDEN_APPLE, 1));
        assertEquals(Event.Result.DEFAULT, server.use(alex, true).useItemInHand());
        // A click that an earlier handler cancelled is left alone.
        server.pluginManager.registerEvents(new Listener() {
            @EventHandler
            public void deny(PlayerInteractEvent event) { event.setCancelled(true); }
        }, plugin);
        // With the click cancelled first, the head count stays at 1 and no effect is added.
        server.use(alex, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND);
        assertEquals(1, amount(alex.getInventory().getItemInMainHand()));
        assertTrue(alex.getActivePotionEffects().isEmpty());
    }

    @Test
    void quitAndDisableClearTheCooldown() throws Exception {
        start(null);
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "gheads give 3");
        server.use(alex, false);
        // Quitting clears Alex's cooldown, so the next use goes through straight away.
        server.quit("Alex");
        server.use(alex, false);
        // Stopping the server disables the plugin and clears the cooldown again, so the third use
        // also succeeds and all 3 heads are used up.
        server.stop();
        server.use(alex, false);
        assertNull(alex.getInventory().getItemInMainHand());
        assertEquals(3, Collections.frequency(alex.messages, "GHeads \u00bb You consumed a Golden Head."));
    }

    @Test
    void settingsFallBackOnBadShapesAndClampNumbers() throws Exception {
        // The four bad shapes are an empty list, four rows, rows of unequal length and a four-wide
        // row, and each one falls back to the default 3x3 shape.
        for (String shape : new String[] {"[]", "[A, A, A, A]", "[AA, A]", "[AAAA]"}) {
            start("recipe:\n  shape: " + shape + "\n  ingredients:\n    A: APPLE\n");
            assertEquals(DEFAULT_SHAPE, plugin.getSettings().recipeShape, shape);
        }
        start("recipe:\n  result-amount: 100\n  ingredients: {}\neffects:\n  regeneration:\n    level: 0\n    duration-seconds: 7\n"
            + "  absorption:\n    level: 300\ngameplay:\n  cooldown-seconds: -5\n");
        PluginSettings settings = plugin.getSettings();
        // A result amount of 100 is capped at 64, and 7 seconds become 7 × 20 = 140 ticks.
        assertEquals(64, settings.recipeResultAmount);
        assertEquals(140, settings.regeneration.durationTicks);
        assertEquals(0, settings.regeneration.amplifier);
        // Level 0 still yields amplifier 0, and level 300 is capped at amplifier 255.
        assertEquals(255, settings.absorption.amplifier);
        // An empty ingredients map falls back to the default symbols G and H.
        assertEquals("{G=GOLD_INGOT, H=PLAYER_HEAD}", settings.recipeIngredients.toString());
        // A negative cooldown of -5 seconds is raised to 0 milliseconds.
        assertEquals(0L, settings.cooldownMillis);
        start("recipe:\n  result-amount: 0\n");
        // A result amount of 0 is raised to the minimum of 1.
        assertEquals(1, plugin.getSettings().recipeResultAmount);
    }

    @Test
    void formatReplacesThePrefixFirstAndColoursLast() {
        // {PREFIX} becomes "&a[{NAME}] " first, and only then is {NAME} inside it replaced by
        // "&bAlex"; the & codes are turned into section signs last, giving "§a[§bAlex] hi".
        assertEquals("\u00a7a[\u00a7bAlex] hi", Text.format("{PREFIX}hi", "&a[{NAME}] ", Collections.singletonMap("NAME", "&bAlex")));
    }

    @Test
    void goldenHeadsAreKnownByEitherKeyOrTheMarkerLore() throws Exception {
        start(null);
        ItemStack legacy = new ItemStack(Material.PLAYER_HEAD, 1);
        ItemMeta meta = legacy.getItemMeta();
        // The key's namespace is goldenheads, not the plugin's gheads, and the head is still
        // recognised.
        ItemTagger.mark(meta, new NamespacedKey("goldenheads", "golden_head"));
        legacy.setItemMeta(meta);
        assertTrue(plugin.isGoldenHead(legacy));
        ItemStack lore = new ItemStack(Material.PLAYER_HEAD, 1);
        meta = lore.getItemMeta();
        // A lore line holding the marker text is enough on its own, without any key.
        meta.setLore(Collections.singletonList("\u00a70\u00a70GHeads:golden_head"));
        lore.setItemMeta(meta);
        assertTrue(plugin.isGoldenHead(lore));
        assertFalse(plugin.isGoldenHead(new ItemStack(Material.PLAYER_HEAD, 1)));
        ItemStack ingot = new ItemStack(Material.GOLD_INGOT, 1);
        meta = ingot.getItemMeta();
        ItemTagger.mark(meta, new NamespacedKey("gheads", "golden_head"));
        ingot.setItemMeta(meta);
        // The right gheads key on a gold ingot is rejected, because only player heads can be
        // golden heads.
        assertFalse(plugin.isGoldenHead(ingot));
    }

    @Test
    void textureSetsTheSkinOrFallsBackToTheOwner() throws Exception {
        start(null);
        SkullMeta head = (SkullMeta) plugin.createGoldenHeadItem().getItemMeta();
        assertEquals("http://textures.minecraft.net/texture/3bb612eb495ede2c5ca5178d2d1ecf1ca5a255d25dfc3c254bc47f6848791d8",
            head.getOwnerProfile().getTextures().getSkin().toString());
        // A blank value and a value that is not base64 both fall back to the owner name.
        for (String value : new String[] {"  ", "not base64!"}) {
            SkullMeta meta = (SkullMeta) new ItemStack(Material.PLAYER_HEAD, 1).getItemMeta();
            assertTrue(HeadTextureUtil.apply(meta, value, " Alex ", Logger.getAnonymousLogger()));
            // The owner name is trimmed, so " Alex " is stored as "Alex", and apply still returns
            // true.
            assertEquals("Alex", meta.getOwner());
            assertNull(meta.getOwnerProfile());
        }
    }
}
