// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;
import java.util.List;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);
    List<FireworkEffect> getEffects();
    int getPower();
    void setPower(int power);
    @Override FireworkMeta clone();
}
