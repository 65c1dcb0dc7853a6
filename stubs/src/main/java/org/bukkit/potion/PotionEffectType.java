// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = of("speed"), SLOWNESS = of("slowness"), INVISIBILITY = of("invisibility");
    private final NamespacedKey key;
    protected PotionEffectType(NamespacedKey key) { this.key = key; }
    private static PotionEffectType of(String name) { return new PotionEffectType(NamespacedKey.minecraft(name)) {}; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
