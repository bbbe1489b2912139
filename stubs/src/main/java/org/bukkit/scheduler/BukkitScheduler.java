package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit server API: runs repeating tasks, counted in ticks, on the server's tick. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int lastId;

    private static class Task {
        Plugin plugin;
        Runnable runnable;
        long due;
        long period;
    }

    /** Runs the task after delay ticks, then every period ticks; a period below one runs it every tick. */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.plugin = plugin;
        task.runnable = runnable;
        task.due = tick + Math.max(0, delay);
        task.period = Math.max(1, period);
        tasks.add(task);
        return ++lastId;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One server tick: runs each task that is due; a task that throws is reported and keeps its schedule. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due <= tick) {
                task.due += task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
