// Stand-in server: the plug-in registry and event bus (@EventHandler methods and EventExecutors, by priority).
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.event.*;
import org.bukkit.plugin.*;

/**
 * Keeps plug-ins by lower-cased name, so lookups here ignore case, unlike Bukkit's getPlugin,
 * which is case-sensitive. Handlers go into the HandlerList of the first class, walking up from
 * the event type, that declares a static getHandlerList.
 */
public class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());

    public StandinPluginManager(StandinServer server) { this.server = server; }

    public void add(Plugin p) { plugins.put(p.getName().toLowerCase(), p); }
    public List<Plugin> plugins() { synchronized (plugins) { return new ArrayList<>(plugins.values()); } }

    @Override public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase()); }
    public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }

    static HandlerList handlers(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) { // try the superclass
            } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    /**
     * Registers without checking that the plug-in is enabled, unlike Bukkit, which throws
     * IllegalPluginAccessException for a disabled plug-in.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.logger.severe(plugin.getName() + " attempted to register an invalid EventHandler method signature " + m);
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            EventExecutor ex = (l, e) -> {
                if (!type.isInstance(e)) return;
                try { m.invoke(l, e); }
                catch (InvocationTargetException t) { throw new EventException(t.getCause()); }
                catch (IllegalAccessException t) { throw new EventException(t); }
            };
            handlers(type).register(new RegisteredListener(listener, ex, h.priority(), plugin, h.ignoreCancelled()));
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /**
     * Fires every event on the calling thread and skips Bukkit's check that an asynchronous event
     * is not called from the main thread.
     */
    @Override public void callEvent(Event event) {
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (!r.getPlugin().isEnabled()) continue;
            try {
                r.callEvent(event);
            } catch (Throwable t) {
                Throwable c = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                server.logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.getPlugin().getName(), c);
            }
        }
    }
}
