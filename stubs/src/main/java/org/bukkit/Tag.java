// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

public interface Tag<T extends Keyed> extends Keyed {
    boolean isTagged(T item);

    Tag<Material> SIGNS = new Tag<>() {
        private final Set<Material> values = EnumSet.noneOf(Material.class);
        { for (Material m : Material.values()) if (m.name().endsWith("_SIGN") && !m.name().endsWith("HANGING_SIGN")) values.add(m); }
        public boolean isTagged(Material item) { return values.contains(item); }
        public NamespacedKey getKey() { return NamespacedKey.minecraft("signs"); }
    };
}
