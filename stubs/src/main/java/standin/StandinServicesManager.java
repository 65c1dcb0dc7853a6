// Stand-in server: ServicesManager (providers per service class, highest priority first).
package standin;

import java.util.*;
import org.bukkit.plugin.*;

/**
 * Sorts a service's providers after each register, so getRegistration returns the first one, of
 * highest priority.
 */
public class StandinServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    @Override public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> l = providers.computeIfAbsent(service, k -> new ArrayList<>());
        l.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        Collections.sort(l);
    }

    @SuppressWarnings("unchecked")
    @Override public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> l = providers.get(service);
        return l == null || l.isEmpty() ? null : (RegisteredServiceProvider<T>) l.get(0);
    }

    public <T> T load(Class<T> service) { RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider(); }
}
