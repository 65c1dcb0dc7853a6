// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();
    World getWorld();
    int getEntityId();
    EntityType getType();
    boolean teleport(Location location);
    void setVelocity(Vector velocity);
    Vector getVelocity();
    float getFallDistance();
    boolean isInvulnerable();
    void setFallDistance(float distance);
    int getFireTicks();
    void setFireTicks(int ticks);
    void setInvulnerable(boolean flag);
    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    Entity getVehicle();
    void setCustomName(String name);
    void remove();
}
