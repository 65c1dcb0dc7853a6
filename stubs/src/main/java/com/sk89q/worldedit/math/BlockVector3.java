// Stand-in for WorldEdit's BlockVector3: an immutable integer block position.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }
    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public BlockVector3 add(BlockVector3 o) { return new BlockVector3(x + o.x, y + o.y, z + o.z); }
    public BlockVector3 subtract(BlockVector3 o) { return new BlockVector3(x - o.x, y - o.y, z - o.z); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
