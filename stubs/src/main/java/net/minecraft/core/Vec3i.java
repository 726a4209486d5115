// Stand-in for Minecraft's integer vector: x, y and z with value equality.
package net.minecraft.core;

public class Vec3i {
    protected final int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public double m_123331_(Vec3i other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints (x, y, z) here, unlike the game's Vec3i, which prints Vec3i{x=…, y=…, z=…}.
     */
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
