// Stand-in entity for the stand-in server (no physics): id, location, velocity, passengers, vehicle, data container.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public class StandinEntity implements Entity {
    protected final int id = StandinServer.get().nextEntityId++;
    protected final UUID uuid;
    protected final EntityType type;
    protected Location location;
    /**
     * With no physics, velocity never moves the entity, and fall distance and fire ticks never
     * change on their own, unlike the game, which updates them each tick.
     */
    protected Vector velocity = new Vector(0, 0, 0);
    protected float fallDistance;
    protected int fireTicks;
    protected boolean invulnerable, removed;
    protected String customName;
    protected final List<Entity> passengers = new ArrayList<>();
    protected StandinEntity vehicle;
    protected final StandinDataContainer data = new StandinDataContainer();

    public StandinEntity(EntityType type, UUID uuid, Location location) {
        this.type = type; this.uuid = uuid; this.location = location == null ? null : location.clone();
    }

    public Location getLocation() { return vehicle != null ? vehicle.getLocation() : location.clone(); }
    public World getWorld() { return getLocation().getWorld(); }
    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    public EntityType getType() { return type; }
    /** Moves the entity and its passengers, with no event. */
    public void setLocation(Location to) {
        Location old = location;
        location = to.clone();
        if (old != null && old.getWorld() != to.getWorld()) {
            if (old.getWorld() instanceof StandinWorld w) w.entities.remove(this);
            if (!removed && !(this instanceof StandinPlayer) && to.getWorld() instanceof StandinWorld w) w.entities.add(this);
        }
        for (Entity p : passengers) if (p instanceof StandinEntity e) e.location = to.clone();
    }
    public boolean teleport(Location to) {
        if (removed || !passengers.isEmpty()) return false;
        if (vehicle != null) vehicle.removePassenger(this);
        setLocation(to);
        return true;
    }
    public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float d) { fallDistance = d; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || removed || !(passenger instanceof StandinEntity p) || passengers.contains(p)) return false;
        if (p.vehicle != null) p.vehicle.removePassenger(p);
        p.location = getLocation();
        p.vehicle = this;
        passengers.add(p);
        return true;
    }
    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        StandinEntity p = (StandinEntity) passenger;
        p.location = getLocation();
        p.vehicle = null;
        return true;
    }
    public Entity getVehicle() { return vehicle; }
    /** Leaves the vehicle without an event; false when not riding. */
    public boolean leaveVehicle() { return vehicle != null && vehicle.removePassenger(this); }
    public void setCustomName(String name) { customName = name; }
    public String getCustomName() { return customName; }
    public void remove() {
        if (removed) return;
        leaveVehicle();
        for (Entity p : getPassengers()) removePassenger(p);
        removed = true;
        if (location != null && location.getWorld() instanceof StandinWorld w) w.entities.remove(this);
    }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !removed; }
    public StandinDataContainer getPersistentDataContainer() { return data; }

    // CommandSender: entities other than players hear nothing and may nothing.
    public void sendMessage(String message) {}
    public boolean hasPermission(String name) { return false; }
    public boolean isPermissionSet(String name) { return false; }
    public boolean isOp() { return false; }
    public String getName() {
        if (customName != null) return customName;
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
    public Spigot spigot() { return new Spigot(); }

    /** One line for the `entities` verb. */
    public String describe() {
        Location l = getLocation();
        StringBuilder b = new StringBuilder("#" + id + " " + type + " " + getName() + " at " + l.getWorld().getName()
            + String.format(Locale.ROOT, " %.2f %.2f %.2f", l.getX(), l.getY(), l.getZ()));
        if (!passengers.isEmpty()) b.append(" passengers=").append(passengers.stream().map(Entity::getName).toList());
        if (vehicle != null) b.append(" vehicle=#").append(vehicle.id);
        if (invulnerable) b.append(" invulnerable");
        if (removed) b.append(" removed");
        return b.toString();
    }
    @Override public String toString() { return getClass().getSimpleName() + "{#" + id + " " + getName() + "}"; }
}
