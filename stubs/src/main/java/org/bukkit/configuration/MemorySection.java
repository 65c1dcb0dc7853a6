// Stand-in for the Bukkit API (no registry serves it): an ordered in-memory section addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String fullPath;

    protected MemorySection() { parent = null; fullPath = ""; }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    public String getCurrentPath() { return fullPath; }

    private Object defaultFor(String path) {
        MemorySection s = this;
        while (s.parent != null) s = s.parent;
        ConfigurationSection defs = s instanceof MemoryConfiguration mc ? mc.getDefaults() : null;
        if (defs == null || defs == this) return null;
        return defs.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(out, "", deep);
        return out;
    }

    private void collect(Map<String, Object> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection s) s.collect(out, prefix + e.getKey() + ".", true);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public Object get(String path) { return get(path, defaultFor(path)); }

    @Override public Object get(String path, Object def) {
        // A null path fails with NullPointerException here, where Bukkit throws
        // IllegalArgumentException, and the separator is fixed at a dot, where Bukkit reads it
        // from the root's options.
        if (path.isEmpty()) return this;
        MemorySection s = this;
        String p = path;
        int i;
        while ((i = p.indexOf('.')) >= 0) {
            if (!(s.map.get(p.substring(0, i)) instanceof MemorySection next)) return def;
            s = next;
            p = p.substring(i + 1);
        }
        Object v = s.map.get(p);
        return v == null ? def : v;
    }

    @Override public void set(String path, Object value) {
        MemorySection s = this;
        String p = path;
        int i;
        while ((i = p.indexOf('.')) >= 0) {
            String key = p.substring(0, i);
            MemorySection next;
            if (s.map.get(key) instanceof MemorySection ms) next = ms;
            else {
                if (value == null) return;
                s.map.put(key, next = new MemorySection(s, key));
            }
            s = next;
            p = p.substring(i + 1);
        }
        if (value == null) s.map.remove(p);
        else if (value instanceof ConfigurationSection cs) s.map.put(p, s.section(p, cs.getValues(false)));
        else if (value instanceof Map<?, ?> m) s.map.put(p, s.section(p, m));
        else s.map.put(p, value);
    }

    private MemorySection section(String key, Map<?, ?> values) {
        MemorySection ns = new MemorySection(this, key);
        values.forEach((k, v) -> ns.set(String.valueOf(k), v));
        return ns;
    }

    @Override public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return getConfigurationSection(path);
    }

    @Override public String getString(String path) { return str(get(path), null); }
    @Override public String getString(String path, String def) { return str(get(path, def), def); }
    private static String str(Object v, String def) { return v == null || v instanceof ConfigurationSection ? def : v.toString(); }

    @Override public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0L; }
    @Override public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0.0; }
    @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Any element other than a map or list is kept through toString here, where Bukkit keeps
        // only strings and primitive wrappers.
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null && !(o instanceof Map || o instanceof List)) out.add(o.toString());
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection cs ? cs : null;
    }

    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack it ? it : null; }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
