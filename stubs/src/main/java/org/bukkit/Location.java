// Stand-in for the Bukkit server API: a place in a world, equal by world and coordinates.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location && ((Location) other).world == world && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
