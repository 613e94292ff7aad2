/*
 * Tags an item's metadata with a one-byte marker under a namespaced key and later tests for that
 * marker. The persistent data API is reached only through reflection, so the class still loads and
 * runs on servers that lack it. mark writes the byte 1, and hasMark accepts either a true answer
 * from has() or a stored byte equal to 1. Any reflective failure leaves the item untagged, and
 * hasMark then reports false.
 */
package site.choice21.ghead;

import java.lang.reflect.Method;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;

final class ItemTagger {
    private ItemTagger() {
    }

    static void mark(ItemMeta meta, NamespacedKey key) {
        try {
            Object container = ItemMeta.class.getMethod("getPersistentDataContainer").invoke(meta);
            Class<?> persistentDataType = Class.forName("org.bukkit.persistence.PersistentDataType");
            Object byteType = persistentDataType.getField("BYTE").get(null);
            // The setter is matched by name and parameter count only, so the first public
            // three-argument set that is found is the one used.
            Method set = findMethod(container.getClass(), "set", 3);
            if (set != null) {
                set.invoke(container, key, byteType, (byte) 1);
            }
        } catch (Throwable ignored) {
            // Servers without the persistent data API leave the item untagged.
        }
    }

    static boolean hasMark(ItemMeta meta, NamespacedKey key) {
        try {
            Object container = ItemMeta.class.getMethod("getPersistentDataContainer").invoke(meta);
            Class<?> persistentDataType = Class.forName("org.bukkit.persistence.PersistentDataType");
            Object byteType = persistentDataType.getField("BYTE").get(null);
            Method has = findMethod(container.getClass(), "has", 2);
            if (has != null) {
                Object result = has.invoke(container, key, byteType);
                if (Boolean.TRUE.equals(result)) {
                    return true;
                }
            }

            // This is reached when has is missing or answers false. Reading the value back and
            // comparing it to 1 means a key stored with another byte, such as 0, counts as
            // unmarked.
            Method get = findMethod(container.getClass(), "get", 2);
            if (get == null) {
                return false;
            }
            Object value = get.invoke(container, key, byteType);
            return value instanceof Byte && (Byte) value == 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the first public method, inherited ones included, with this name and number of
     * parameters, or null if there is none. Overloads that differ only in parameter types are not
     * told apart.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                return method;
            }
        }
        return null;
    }
}
