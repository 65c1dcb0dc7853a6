// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    float getFallDistance();
    void setFallDistance(float distance);
    int getFireTicks();
    void setFireTicks(int ticks);
    boolean isInvulnerable();
    void setInvulnerable(boolean flag);
    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    Entity getVehicle();
    void setCustomName(String name);
    void remove();
}
