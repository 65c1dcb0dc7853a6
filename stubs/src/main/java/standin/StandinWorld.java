// Stand-in world for the stand-in server: blocks in a map keyed by x,y,z (air elsewhere), a spawn point and an entity list.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Stores only blocks, sign lines and entities in concurrent collections, and a block set to air is
 * removed, so the map holds only non-air blocks. tick does nothing, so no physics, time or entity
 * movement happens.
 */
public class StandinWorld implements World {
    record Pos(int x, int y, int z) {}
    static final StandinBlockData AIR = new StandinBlockData(Material.AIR);

    private final String name;
    private Location spawn;
    final Map<Pos, StandinBlockData> blocks = new ConcurrentHashMap<>();
    final Map<Pos, String[][]> signs = new ConcurrentHashMap<>();
    public final List<Entity> entities = new CopyOnWriteArrayList<>();

    public StandinWorld(String name) { this.name = name; spawn = new Location(this, 0, 64, 0); }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public void setSpawnLocation(Location l) { spawn = new Location(this, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()); }
    public StandinBlock getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    public StandinBlock getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public StandinBlockData data(int x, int y, int z) { return blocks.getOrDefault(new Pos(x, y, z), AIR); }
    /** Sets a block; its sign lines go when the material changes. */
    public void set(int x, int y, int z, StandinBlockData d) {
        Pos p = new Pos(x, y, z);
        StandinBlockData old = blocks.getOrDefault(p, AIR);
        if (d == null || isAir(d.getMaterial())) blocks.remove(p); else blocks.put(p, d.clone());
        if (d == null || old.getMaterial() != d.getMaterial()) signs.remove(p);
    }
    static boolean isAir(Material m) { return m == Material.AIR || m == Material.CAVE_AIR || m == Material.VOID_AIR; }
    /** Count of non-air blocks. */
    public int blockCount() { return blocks.size(); }

    public Entity spawnEntity(Location location, EntityType type) { return StandinEntities.create(type, at(location)); }
    public <T extends Entity> T spawn(Location location, Class<T> clazz) { return clazz.cast(StandinEntities.create(clazz, at(location))); }
    public Entity dropItem(Location location, org.bukkit.inventory.ItemStack stack) { return StandinEntities.dropItem(at(location), stack); }
    private Location at(Location l) { return l.getWorld() == this ? l.clone() : new Location(this, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()); }

    /** Called by the server once per tick. */
    public void tick() {}

    @Override public String toString() { return "StandinWorld{" + name + "}"; }
}
