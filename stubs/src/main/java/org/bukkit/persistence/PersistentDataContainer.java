// Stand-in for the Bukkit server API: values kept on an item by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Cloneable {
    private Map<NamespacedKey, Object> values = new LinkedHashMap<NamespacedKey, Object>();

    public void set(NamespacedKey key, PersistentDataType type, Object value) {
        values.put(key, value);
    }

    /**
     * The type is ignored here. Bukkit's has also requires the stored value to match the type.
     */
    public boolean has(NamespacedKey key, PersistentDataType type) {
        return values.containsKey(key);
    }

    public Object get(NamespacedKey key, PersistentDataType type) {
        return values.get(key);
    }

    @Override
    public PersistentDataContainer clone() {
        try {
            PersistentDataContainer copy = (PersistentDataContainer) super.clone();
            copy.values = new LinkedHashMap<NamespacedKey, Object>(values);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
