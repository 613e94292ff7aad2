/*
 * Runs tasks either at once on the calling thread or, when the Folia regionized server class is
 * present, through Folia's entity or global region scheduler. The Folia scheduler is found by
 * reflection, so the plugin also loads without that API. Detection happens once, when the class is
 * initialized. Both entry points return false only when Folia scheduling fails, and they log the
 * root cause first.
 */
package site.choice21.ghead;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class SchedulerCompat {
    private static final boolean FOLIA = detectFolia();

    private SchedulerCompat() {
    }

    static boolean isFolia() {
        return FOLIA;
    }

    /**
     * Without Folia, the task runs synchronously before this returns. On Folia, it is queued on
     * the player's own scheduler with a 1-tick delay and no retired callback. A Boolean false
     * reply is returned as false, and any other reply counts as accepted.
     */
    static boolean runForPlayer(Plugin plugin, Player player, Runnable task) {
        if (!FOLIA) {
            task.run();
            return true;
        }

        try {
            Object entityScheduler = Player.class.getMethod("getScheduler").invoke(player);
            Class<?> entitySchedulerType = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            Method execute = entitySchedulerType.getMethod("execute", Plugin.class, Runnable.class, Runnable.class, long.class);
            Object accepted = execute.invoke(entityScheduler, plugin, task, null, 1L);
            return !(accepted instanceof Boolean) || (Boolean) accepted;
        } catch (Throwable failure) {
            plugin.getLogger().severe("Could not schedule a Folia entity task: " + describe(failure));
            return false;
        }
    }

    static boolean runGlobal(Plugin plugin, Runnable task) {
        if (!FOLIA) {
            task.run();
            return true;
        }

        try {
            Object globalScheduler = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
            Class<?> schedulerType = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
            // Unlike the entity path, no result is checked here: once execute is invoked, the task
            // counts as scheduled.
            Method execute = schedulerType.getMethod("execute", Plugin.class, Runnable.class);
            execute.invoke(globalScheduler, plugin, task);
            return true;
        } catch (Throwable failure) {
            plugin.getLogger().severe("Could not schedule a Folia global task: " + describe(failure));
            return false;
        }
    }

    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Walks to the innermost cause so that reflection wrappers such as InvocationTargetException
     * do not hide the real exception. Returns its simple class name, plus its message when there
     * is one.
     */
    private static String describe(Throwable failure) {
        Throwable cause = failure;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        return cause.getClass().getSimpleName() + (message == null || message.isEmpty() ? "" : ": " + message);
    }
}
