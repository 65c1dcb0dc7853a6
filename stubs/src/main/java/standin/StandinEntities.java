// Stand-in entities for the stand-in server: the kinds SurfEvents spawns or launches, made by one factory.
package standin;

import java.util.Locale;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.projectiles.ProjectileSource;

public final class StandinEntities {
    private StandinEntities() {}

    /** Makes an entity of the given kind at loc, with a fresh id, in loc's world's entity list. */
    public static Entity create(EntityType type, Location loc) {
        StandinEntity e = switch (type) {
            case BOAT -> new BoatEntity(loc);
            case FIREWORK_ROCKET -> new FireworkEntity(loc);
            case SNOWBALL -> new SnowballEntity(loc);
            case ARROW -> new ArrowEntity(loc);
            case SPECTRAL_ARROW -> new SpectralArrowEntity(loc);
            case ITEM -> new ItemEntity(loc, new ItemStack(Material.STONE));
            case WITHER -> new WitherEntity(loc);
            case ZOMBIE -> new StandinLiving(type, UUID.randomUUID(), loc);
            // Only these kinds can be spawned; Bukkit's spawnEntity can spawn most other entity
            // types as well.
            default -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        };
        return add(e);
    }
    public static Entity create(Class<?> cls, Location loc) { return create(typeOf(cls), loc); }

    static EntityType typeOf(Class<?> c) {
        if (Boat.class.isAssignableFrom(c)) return EntityType.BOAT;
        if (Firework.class.isAssignableFrom(c)) return EntityType.FIREWORK_ROCKET;
        if (Snowball.class.isAssignableFrom(c)) return EntityType.SNOWBALL;
        if (SpectralArrow.class.isAssignableFrom(c)) return EntityType.SPECTRAL_ARROW;
        if (AbstractArrow.class.isAssignableFrom(c) || c == Projectile.class) return EntityType.ARROW;
        if (Item.class.isAssignableFrom(c)) return EntityType.ITEM;
        if (Wither.class.isAssignableFrom(c)) return EntityType.WITHER;
        throw new IllegalArgumentException("Cannot spawn an entity for " + c.getName());
    }

    /** An item entity on the ground holding the given stack. */
    public static ItemEntity dropItem(Location loc, ItemStack stack) { return add(new ItemEntity(loc, stack)); }

    static <E extends StandinEntity> E add(E e) {
        if (e.location.getWorld() instanceof StandinWorld w) w.entities.add(e);
        return e;
    }

    public static class ProjectileEntity extends StandinEntity implements Projectile {
        ProjectileSource shooter;
        ProjectileEntity(EntityType t, Location l) { super(t, UUID.randomUUID(), l); }
        public ProjectileSource getShooter() { return shooter; }
        public void setShooter(ProjectileSource source) { shooter = source; }
        @Override public String describe() {
            return super.describe() + (shooter instanceof Entity s ? " shooter=" + s.getName() : "");
        }
    }
    public static class SnowballEntity extends ProjectileEntity implements Snowball {
        SnowballEntity(Location l) { super(EntityType.SNOWBALL, l); }
    }
    public static class ArrowEntity extends ProjectileEntity implements Arrow {
        ArrowEntity(Location l) { super(EntityType.ARROW, l); }
    }
    public static class SpectralArrowEntity extends ProjectileEntity implements SpectralArrow {
        SpectralArrowEntity(Location l) { super(EntityType.SPECTRAL_ARROW, l); }
    }
    public static class FireworkEntity extends ProjectileEntity implements Firework {
        private StandinItemMeta meta = StandinItemMeta.forMaterial(Material.FIREWORK_ROCKET);
        FireworkEntity(Location l) { super(EntityType.FIREWORK_ROCKET, l); }
        public FireworkMeta getFireworkMeta() { return meta.clone(); }
        public void setFireworkMeta(FireworkMeta m) { meta = ((StandinItemMeta) m).clone(); }
        /**
         * The rocket explodes and is removed at once here, while Bukkit's detonate only makes it
         * explode at the earliest opportunity, as if its fuse had run out.
         */
        public void detonate() {
            if (removed) return;
            Location l = getLocation();
            StandinServer.get().out(String.format(Locale.ROOT, "firework #%d detonated at %s %.1f %.1f %.1f: %d effect(s), power %d", id,
                l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), meta.getEffects().size(), meta.getPower()));
            remove();
        }
    }
    public static class BoatEntity extends StandinEntity implements Boat {
        BoatEntity(Location l) { super(EntityType.BOAT, UUID.randomUUID(), l); }
    }
    public static class WitherEntity extends StandinLiving implements Wither {
        WitherEntity(Location l) { super(EntityType.WITHER, UUID.randomUUID(), l); }
    }
    public static class ItemEntity extends StandinEntity implements Item {
        private ItemStack stack;
        ItemEntity(Location l, ItemStack stack) { super(EntityType.ITEM, UUID.randomUUID(), l); this.stack = stack.clone(); }
        public ItemStack getItemStack() { return stack.clone(); }
        public void setItemStack(ItemStack s) { stack = s.clone(); }
        @Override public String getName() { return customName != null ? customName : stack.getType() + " x" + stack.getAmount(); }
    }
}
