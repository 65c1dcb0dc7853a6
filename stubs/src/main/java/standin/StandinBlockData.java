// Stand-in block data for the stand-in server: a material plus `key=value` state, written as `minecraft:oak_sign[rotation=0]`.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class StandinBlockData implements BlockData, Cloneable {
    private final Material material;
    private TreeMap<String, String> state = new TreeMap<>();

    public StandinBlockData(Material material) {
        if (material == null) throw new IllegalArgumentException("Material cannot be null");
        this.material = material;
        String n = material.name();
        // Only standing signs get a default property here; Bukkit's default block data carries
        // every property of the block, such as waterlogged=false on signs.
        if (n.endsWith("_SIGN") && !n.endsWith("WALL_SIGN") && !n.endsWith("HANGING_SIGN")) state.put("rotation", "0");
    }

    /** Parses `[minecraft:]name[k=v,...]`; IllegalArgumentException when malformed (as Bukkit.createBlockData). */
    public static StandinBlockData parse(String s) {
        if (s == null) throw new IllegalArgumentException("Block data cannot be null");
        String t = s.trim(), props = null;
        int b = t.indexOf('[');
        if (b >= 0) {
            if (!t.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + s);
            props = t.substring(b + 1, t.length() - 1);
            t = t.substring(0, b);
        }
        if (t.startsWith("minecraft:")) t = t.substring(10);
        Material m;
        try { m = Material.valueOf(t.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { throw new IllegalArgumentException("Could not parse data: " + s); }
        StandinBlockData d = new StandinBlockData(m);
        if (props != null && !props.isBlank()) for (String kv : props.split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) throw new IllegalArgumentException("Could not parse data: " + s);
            // Any key and value is accepted as written, while Bukkit's createBlockData rejects
            // properties the block does not have and values outside their allowed set.
            d.state.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
        }
        return d;
    }

    public Material getMaterial() { return material; }
    public String get(String key) { return state.get(key); }
    public StandinBlockData with(String key, String value) { StandinBlockData d = clone(); d.state.put(key, value); return d; }
    public Map<String, String> state() { return java.util.Collections.unmodifiableMap(state); }

    public String getAsString() {
        StringBuilder sb = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!state.isEmpty()) {
            sb.append('[');
            state.forEach((k, v) -> sb.append(k).append('=').append(v).append(','));
            sb.setCharAt(sb.length() - 1, ']');
        }
        return sb.toString();
    }

    @Override public StandinBlockData clone() {
        try {
            StandinBlockData d = (StandinBlockData) super.clone();
            d.state = new TreeMap<>(state);
            return d;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public boolean equals(Object o) { return o instanceof StandinBlockData d && d.material == material && d.state.equals(state); }
    @Override public int hashCode() { return material.hashCode() * 31 + state.hashCode(); }
    @Override public String toString() { return "StandinBlockData{" + getAsString() + "}"; }
}
