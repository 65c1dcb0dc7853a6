// Stand-in for the Bukkit API (no registry serves it): objects YamlConfiguration can store as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** Implementors also provide a public static deserialize(Map&lt;String, Object&gt;) (or valueOf, or a Map constructor). */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
