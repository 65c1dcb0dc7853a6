// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = of("speed"), SLOWNESS = of("slowness"), JUMP_BOOST = of("jump_boost"),
        REGENERATION = of("regeneration"), RESISTANCE = of("resistance"), INVISIBILITY = of("invisibility"),
        NIGHT_VISION = of("night_vision"), BLINDNESS = of("blindness"), GLOWING = of("glowing");
    private final NamespacedKey key;
    protected PotionEffectType(NamespacedKey key) { this.key = key; }
    private static PotionEffectType of(String name) { return new PotionEffectType(NamespacedKey.minecraft(name)) {}; }
    @Override public NamespacedKey getKey() { return key; }
    public String getName() { return key.getKey().toUpperCase(java.util.Locale.ROOT); }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
