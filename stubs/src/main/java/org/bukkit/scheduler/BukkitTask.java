// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
