// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.attribute;
public enum Attribute { GENERIC_MAX_HEALTH, GENERIC_MOVEMENT_SPEED, GENERIC_ATTACK_DAMAGE, GENERIC_ARMOR, GENERIC_KNOCKBACK_RESISTANCE }
