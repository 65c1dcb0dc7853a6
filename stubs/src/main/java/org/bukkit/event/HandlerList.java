// Stand-in for the Bukkit API (no registry serves it): the listeners of one event class, in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked;

    public HandlerList() { ALL.add(this); }

    public synchronized void register(RegisteredListener listener) {
        // The same listener can be added twice here, while Bukkit throws IllegalStateException for
        // a listener already registered at that priority.
        listeners.add(listener);
        baked = null;
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (listeners.remove(listener)) baked = null;
    }

    public synchronized void unregister(Listener listener) {
        if (listeners.removeIf(r -> r.getListener() == listener)) baked = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (listeners.removeIf(r -> r.getPlugin() == plugin)) baked = null;
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] b = baked;
        if (b != null) return b;
        synchronized (this) {
            List<RegisteredListener> sorted = new ArrayList<>(listeners);
            sorted.sort(Comparator.comparing(RegisteredListener::getPriority)); // stable: keeps registration order within a priority
            return baked = sorted.toArray(new RegisteredListener[0]);
        }
    }

    public static void unregisterAll(Listener listener) { for (HandlerList h : ALL) h.unregister(listener); }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : ALL) h.unregister(plugin); }
    public static void unregisterAll() { for (HandlerList h : ALL) synchronized (h) { h.listeners.clear(); h.baked = null; } }
    public static List<HandlerList> getHandlerLists() { return new ArrayList<>(ALL); }
}
