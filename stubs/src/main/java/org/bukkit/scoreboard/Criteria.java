// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.scoreboard;

public interface Criteria {
    Criteria DUMMY = () -> "dummy";

    String getName();
}
