// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();
    void setHealth(double health);
    @Deprecated double getMaxHealth();
}
