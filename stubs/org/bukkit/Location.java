/* Stand-in for the Paper API (not Paper): a point in the world with a look direction. */
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setY(double y) { this.y = y; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Vector toVector() { return new Vector(x, y, z); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

    public double distance(Location o) {
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance to another world");
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    /** Yaw 0 looks to +z, yaw -90 to +x; pitch 90 looks down. */
    public Vector getDirection() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new Vector(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    public Location setDirection(Vector v) {
        double h = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        pitch = (float) Math.toDegrees(Math.atan2(-v.getY(), h));
        // Yaw here stays in -180 to 180, as atan2 gives it, whereas Bukkit normalises it to 0 to
        // 360.
        if (h > 0) yaw = (float) Math.toDegrees(Math.atan2(-v.getX(), v.getZ()));
        return this;
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    /**
     * Prints only the three coordinates, unlike Bukkit's Location{world=...} form.
     */
    @Override public String toString() { return String.format("%.2f %.2f %.2f", x, y, z); }
}
