// Stand-in for the Bukkit API (no registry serves it): a root section with optional defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection {
    private ConfigurationSection defaults;

    public MemoryConfiguration() {}

    public ConfigurationSection getDefaults() { return defaults; }
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }
}
