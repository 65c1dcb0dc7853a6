// Stand-in living entity for the stand-in server: health (max from GENERIC_MAX_HEALTH), attributes, potion effects, projectiles.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandinLiving extends StandinEntity implements LivingEntity {
    protected double health;
    protected final Map<Attribute, StandinAttribute> attributes = new EnumMap<>(Attribute.class);
    /** Effects with the tick they were given, so durations run down with the server's ticks. */
    protected final Map<PotionEffectType, Object[]> effects = new LinkedHashMap<>();
    /** The last projectile this entity launched (for the `hit` verb). */
    public Projectile lastProjectile;

    public StandinLiving(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
        // Every type but the wither starts at 20 health, while in the game many mobs start
        // elsewhere, such as a cow at 10.
        health = type == EntityType.WITHER ? 300 : 20;
        if (type == EntityType.WITHER) getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(300);
    }

    public StandinAttribute getAttribute(Attribute a) {
        // Any attribute is created on demand, whereas Bukkit gives null for an attribute the
        // entity does not have.
        return attributes.computeIfAbsent(a, k -> new StandinAttribute(k, StandinAttribute.defaultBase(k)));
    }
    public double getHealth() { return Math.min(health, getMaxHealth()); }
    public void setHealth(double h) {
        if (h < 0 || h > getMaxHealth()) throw new IllegalArgumentException("Health value (" + h + ") must be between 0 and " + getMaxHealth());
        health = h;
    }
    /** Health change clamped to 0..max, for damage and healing. */
    public void changeHealth(double delta) { health = Math.max(0, Math.min(getMaxHealth(), getHealth() + delta)); }
    @Deprecated public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    public Collection<PotionEffect> getActivePotionEffects() {
        long now = StandinServer.get().currentTick;
        List<PotionEffect> out = new ArrayList<>();
        for (Iterator<Object[]> it = effects.values().iterator(); it.hasNext(); ) {
            Object[] e = it.next();
            PotionEffect p = (PotionEffect) e[0];
            if (p.getDuration() < 0) { out.add(p); continue; }
            long left = p.getDuration() - (now - (Long) e[1]);
            if (left <= 0) { it.remove(); continue; }
            out.add(left == p.getDuration() ? p : new PotionEffect(p.getType(), (int) left, p.getAmplifier()));
        }
        return out;
    }
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), new Object[]{effect, StandinServer.get().currentTick});
        return true;
    }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @SuppressWarnings("unchecked")
    public <T extends Projectile> T launchProjectile(Class<? extends T> kind) {
        Location eye = getLocation().add(0, 1.62, 0);
        StandinEntities.ProjectileEntity p = (StandinEntities.ProjectileEntity) StandinEntities.create(kind, eye);
        p.setShooter(this);
        p.setVelocity(eye.getDirection().multiply(p.getType() == EntityType.SNOWBALL ? 1.5 : 3.0));
        lastProjectile = p;
        return (T) p;
    }
}
