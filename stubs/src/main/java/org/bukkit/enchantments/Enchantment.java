// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment INFINITY = of("infinity");
    private final NamespacedKey key;
    protected Enchantment(NamespacedKey key) { this.key = key; }
    private static Enchantment of(String name) { return new Enchantment(NamespacedKey.minecraft(name)) {}; }
    @Override public NamespacedKey getKey() { return key; }
    public static Enchantment getByKey(NamespacedKey key) {
        // Only INFINITY resolves in this stub, unlike Bukkit, which returns any registered
        // enchantment.
        return INFINITY.key.equals(key) ? INFINITY : null;
    }
    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
