// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final boolean flicker, trail;
    private final List<Color> colors, fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker; this.trail = trail; this.colors = List.copyOf(colors); this.fadeColors = List.copyOf(fadeColors); this.type = type;
    }
    public static Builder builder() { return new Builder(); }
    @Override public boolean equals(Object o) {
        return o instanceof FireworkEffect e && e.flicker == flicker && e.trail == trail && e.type == type && e.colors.equals(colors) && e.fadeColors.equals(fadeColors);
    }
    @Override public int hashCode() { return java.util.Objects.hash(flicker, trail, colors, fadeColors, type); }

    public static final class Builder {
        private boolean flicker, trail;
        private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
        private Type type = Type.BALL;
        Builder() {}
        public Builder with(Type type) { this.type = type; return this; }
        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        public Builder withColor(Color... c) { colors.addAll(List.of(c)); return this; }
        /**
         * Non-Color elements throw ClassCastException and nulls are added, where Bukkit checks
         * each element and throws IllegalArgumentException.
         */
        public Builder withColor(Iterable<?> c) { for (Object o : c) colors.add((Color) o); return this; }
        public Builder withFade(Color... c) { fades.addAll(List.of(c)); return this; }
        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(flicker, trail, colors, fades, type);
        }
    }
}
