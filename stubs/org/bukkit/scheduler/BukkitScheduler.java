/* Stand-in for the Paper API (not Paper): tasks run on the main thread, a tick at a time, on demand. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        long due;
        final long period;
        final Runnable run;
        Task(long due, long period, Runnable run) { this.due = due; this.period = period; this.run = run; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private volatile long now;

    public void runTask(Plugin plugin, Runnable run) { runTaskTimer(plugin, run, 0, 0); }
    public void runTaskLater(Plugin plugin, Runnable run, long delay) { runTaskTimer(plugin, run, delay, 0); }

    public void runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
        synchronized (tasks) { tasks.add(new Task(now + delay, period, run)); }
    }

    /** Runs the call on the main thread; the future answers once it has run. */
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> call) {
        FutureTask<T> f = new FutureTask<>(call);
        runTask(plugin, f);
        return f;
    }

    /** Runs n ticks, each a 20th of a game second, as fast as they go. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { now++; runDue(); }
    }

    /** Runs every task that is due, on the calling (main) thread. */
    public void runDue() {
        while (true) {
            Task t;
            synchronized (tasks) {
                t = tasks.stream().filter(x -> x.due <= now).min(Comparator.comparingLong(x -> x.due)).orElse(null);
                if (t == null) return;
                if (t.period > 0) t.due += t.period; else tasks.remove(t);
            }
            try {
                t.run.run();
            } catch (RuntimeException e) {
                System.out.println("Task generated an exception: " + e);
            }
        }
    }
}
