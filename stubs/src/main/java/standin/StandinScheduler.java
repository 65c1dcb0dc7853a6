// Stand-in server: BukkitScheduler; sync tasks run on the main thread by tick, async ones on a pool.
package standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

/**
 * Sync tasks wait in a list until the server's tick loop calls runDue with the current tick. Async
 * tasks run on a daemon thread pool.
 */
public class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> async = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-async"); t.setDaemon(true); return t; });
    private int nextId = 1;

    public StandinScheduler(StandinServer server) { this.server = server; }

    public final class Task implements BukkitTask {
        final int id; final Plugin plugin; final Runnable run; long next; final long period; volatile boolean cancelled;
        Task(int id, Plugin plugin, Runnable run, long next, long period) { this.id = id; this.plugin = plugin; this.run = run; this.next = next; this.period = period; }
        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
        public Plugin getOwner() { return plugin; }
    }

    private synchronized Task add(Plugin plugin, Runnable r, long delay, long period) {
        // Checks only for null, unlike Bukkit, which also throws IllegalPluginAccessException when
        // the plug-in is disabled.
        if (plugin == null || r == null) throw new IllegalArgumentException("plugin and task must not be null");
        Task t = new Task(nextId++, plugin, r, server.currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }
    /**
     * Raises any period below 1 to 1, so a period of -1 repeats every tick here, whereas Bukkit
     * runs such a task only once.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period)); }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t;
        synchronized (this) { t = new Task(nextId++, plugin, task, -1, -1); }
        async.add(pool.submit(() -> {
            if (t.cancelled) return;
            try { task.run(); } catch (Throwable e) { server.logger.log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task " + t.id, e); }
            t.cancelled = true;
        }));
        return t;
    }

    @Override public synchronized void cancelTask(int taskId) { for (Task t : tasks) if (t.id == taskId) t.cancelled = true; tasks.removeIf(t -> t.id == taskId); }
    @Override public synchronized void cancelTasks(Plugin plugin) { for (Task t : tasks) if (t.plugin == plugin) t.cancelled = true; tasks.removeIf(t -> t.plugin == plugin); }
    public synchronized List<Task> pending() { return new ArrayList<>(tasks); }

    /** Runs the sync tasks due at this tick, in the order they were scheduled. */
    void runDue(long tick) {
        List<Task> due;
        synchronized (this) { due = tasks.stream().filter(t -> t.next <= tick).sorted(Comparator.comparingInt(t -> t.id)).toList(); }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.next = tick + t.period;
            else synchronized (this) { tasks.remove(t); }
            try { t.run.run(); }
            catch (Throwable e) { server.logger.log(Level.WARNING, "Task #" + t.id + " for " + t.plugin.getName() + " generated an exception", e); }
            if (t.period <= 0) t.cancelled = true;
        }
    }

    /** Waits (up to 5 s) for the async tasks started so far, so runs are repeatable. */
    void awaitAsync() {
        for (Future<?> f : async) {
            try { f.get(5, TimeUnit.SECONDS); } catch (TimeoutException e) { continue; } catch (Exception ignored) {}
            async.remove(f);
        }
    }

    void shutdown() { pool.shutdownNow(); }
}
