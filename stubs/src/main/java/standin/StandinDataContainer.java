// Stand-in for the Bukkit API (no registry serves it): a map-backed PersistentDataContainer.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandinDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Bukkit rejects a null key, type or value here with IllegalArgumentException; this stub
        // checks none of them.
        values.put(key, type.toPrimitive(value));
    }
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) throw new IllegalArgumentException("The found tag for " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(v));
    }
    public boolean isEmpty() { return values.isEmpty(); }

    /** Raw key to primitive value view, used to copy and (de)serialize the container. */
    public Map<NamespacedKey, Object> raw() { return values; }
    public StandinDataContainer copy() { StandinDataContainer c = new StandinDataContainer(); c.values.putAll(values); return c; }
    @Override public boolean equals(Object o) { return o instanceof StandinDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
