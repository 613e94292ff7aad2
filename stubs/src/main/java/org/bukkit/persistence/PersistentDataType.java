// Stand-in for the Bukkit server API: the type of a persistent value.
package org.bukkit.persistence;

public final class PersistentDataType {
    public static final PersistentDataType BYTE = new PersistentDataType();

    private PersistentDataType() {
    }
}
