// Stand-in for the Bukkit API (no registry serves it): turns "==: class" maps back into objects.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";

    private ConfigurationSerialization() {}

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object type = args.get(SERIALIZED_TYPE_KEY);
        if (type == null) throw new IllegalArgumentException("No '" + SERIALIZED_TYPE_KEY + "' key in " + args);
        try {
            // Any class name is loaded through Class.forName here, while Bukkit resolves only
            // aliases registered with registerClass and throws for any other name.
            Class<?> c = Class.forName(type.toString(), true, ConfigurationSerialization.class.getClassLoader());
            for (String name : new String[]{"deserialize", "valueOf"}) {
                try {
                    Method m = c.getMethod(name, Map.class);
                    if (Modifier.isStatic(m.getModifiers())) return (ConfigurationSerializable) m.invoke(null, args);
                } catch (NoSuchMethodException ignored) {}
            }
            return (ConfigurationSerializable) c.getConstructor(Map.class).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot deserialize " + type, e);
        }
    }
}
