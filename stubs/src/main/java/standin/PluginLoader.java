// Stand-in server: loads the plug-in from its jar or classes folder (parent-first), fills its commands, enables it.
package standin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginLoader {
    private PluginLoader() {}

    @SuppressWarnings("unchecked")
    public static JavaPlugin load(StandinServer s, File jarOrDir) {
        try {
            if (!jarOrDir.exists()) throw new FileNotFoundException(jarOrDir.toString());
            URLClassLoader cl = new URLClassLoader(new URL[]{jarOrDir.getAbsoluteFile().toURI().toURL()}, StandinServer.class.getClassLoader());
            URL yml = cl.findResource("plugin.yml");
            if (yml == null) throw new FileNotFoundException("plugin.yml in " + jarOrDir);
            PluginDescriptionFile desc;
            Map<String, Object> raw;
            try (InputStream in = yml.openStream()) { desc = new PluginDescriptionFile(in); }
            try (InputStream in = yml.openStream()) { raw = new Yaml().load(in); }
            // Only each permission's default value is read here; children and descriptions in
            // plugin.yml are ignored, while Bukkit reads them into Permission objects that the
            // server registers.
            if (raw.get("permissions") instanceof Map<?, ?> perms)
                perms.forEach((k, v) -> { if (v instanceof Map<?, ?> m && m.get("default") != null) Perms.defaults.put(k.toString().toLowerCase(), m.get("default").toString()); });
            File data = new File(s.workDir, "plugins/" + desc.getName());
            JavaPlugin.prepare(s, desc, data);
            JavaPlugin p = (JavaPlugin) cl.loadClass(desc.getMain()).getDeclaredConstructor().newInstance();
            desc.getCommands().forEach((name, d) -> {
                PluginCommand c = new PluginCommand(name, p);
                if (d.get("usage") != null) c.setUsage(d.get("usage").toString());
                if (d.get("aliases") instanceof List<?> a) c.setAliases(a.stream().map(String::valueOf).toList());
                else if (d.get("aliases") != null) c.setAliases(List.of(d.get("aliases").toString()));
                if (d.get("permission") != null)
                    s.commandPerms.put(c, new String[]{d.get("permission").toString(), d.get("permission-message") == null ? null : d.get("permission-message").toString()});
                p.commands.put(name.toLowerCase(), c);
            });
            s.pluginManager.add(p);
            p.getLogger().info("Loading " + desc.getFullName());
            p.onLoad();
            p.getLogger().info("Enabling " + desc.getFullName());
            try {
                p.setEnabled(true);
            } catch (Throwable t) {
                s.logger.log(Level.SEVERE, "Error occurred while enabling " + desc.getFullName() + " (Is it up to date?)", t);
                try { p.setEnabled(false); } catch (Throwable ignored) {}
            }
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("Could not load plug-in " + jarOrDir + ": " + e, e);
        }
    }
}
