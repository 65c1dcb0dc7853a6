// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
    double getBaseValue();
    void setBaseValue(double value);
    Collection<AttributeModifier> getModifiers();
    double getValue();
}
