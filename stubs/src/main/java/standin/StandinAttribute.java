// Stand-in attribute instance for the stand-in server: a base value plus modifiers.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class StandinAttribute implements AttributeInstance {
    private final Attribute attribute;
    private double base;
    public final List<AttributeModifier> modifiers = new ArrayList<>();
    public StandinAttribute(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }
    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }
    public double getValue() {
        double v = base, scalar = 0, mul = 1;
        for (AttributeModifier m : modifiers) switch (m.getOperation()) {
            case ADD_NUMBER -> v += m.getAmount();
            case ADD_SCALAR -> scalar += m.getAmount();
            case MULTIPLY_SCALAR_1 -> mul *= 1 + m.getAmount();
        }
        // The result is never clamped, while the server clamps an attribute's value to that
        // attribute's allowed range.
        return v * (1 + scalar) * mul;
    }
    static double defaultBase(Attribute a) {
        return switch (a) {
            case GENERIC_MAX_HEALTH -> 20; case GENERIC_MOVEMENT_SPEED -> 0.1; case GENERIC_ATTACK_DAMAGE -> 1;
            default -> 0;
        };
    }
}
