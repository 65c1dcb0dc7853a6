// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this.uuid = uuid; this.name = name; this.amount = amount; this.operation = operation;
    }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
}
