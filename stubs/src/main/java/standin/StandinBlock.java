// Stand-in block for the stand-in server: a live view of one position in a StandinWorld, also its own BlockState and Sign.
package standin;

import java.util.Arrays;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class StandinBlock implements Block, Sign {
    private final StandinWorld world;
    private final int x, y, z;

    public StandinBlock(StandinWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return world.data(x, y, z).getMaterial(); }
    /**
     * When the type is unchanged, the existing state is kept; Bukkit's setType puts in the type's
     * default block data even when it is the same type.
     */
    public void setType(Material type) { if (getType() != type) world.set(x, y, z, new StandinBlockData(type)); }
    public StandinBlockData getBlockData() { return world.data(x, y, z).clone(); }
    public void setBlockData(BlockData data) { world.set(x, y, z, data instanceof StandinBlockData d ? d : StandinBlockData.parse(data.getAsString())); }
    /** The live block: sign lines set through it stick at once. */
    public StandinBlock getState() { return this; }
    public StandinBlock getBlock() { return this; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public StandinWorld getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public static boolean isSign(Material m) { return m != null && m.name().endsWith("_SIGN"); }
    public boolean isSign() { return isSign(getType()); }
    private String[] lines(Side side, boolean create) {
        StandinWorld.Pos p = new StandinWorld.Pos(x, y, z);
        String[][] both = create ? world.signs.computeIfAbsent(p, k -> new String[][] {{"", "", "", ""}, {"", "", "", ""}}) : world.signs.get(p);
        return both == null ? new String[] {"", "", "", ""} : both[side == Side.BACK ? 1 : 0];
    }
    public SignSide getSide(Side side) { return () -> lines(side, false).clone(); }
    public void setLine(Side side, int i, String line) { lines(side, true)[i] = line == null ? "" : line; }
    public String[] lines(Side side) { return lines(side, false).clone(); }

    @Override public boolean equals(Object o) { return o instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() {
        return "StandinBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + world.data(x, y, z).getAsString()
            + (isSign() ? "," + Arrays.toString(lines(Side.FRONT)) + Arrays.toString(lines(Side.BACK)) : "") + "}";
    }
}
