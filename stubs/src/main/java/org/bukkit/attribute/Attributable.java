// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.attribute;
public interface Attributable { AttributeInstance getAttribute(Attribute attribute); }
