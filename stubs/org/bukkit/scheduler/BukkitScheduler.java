// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: a queue of tasks that the server runs.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable runnable) {}

    private final Deque<Task> queue = new ArrayDeque<>();

    public void runTask(Plugin plugin, Runnable task) {
        queue.add(new Task(plugin, task));
    }

    /** Runs the queued tasks, and those they queue, in order. */
    public void runTasks() {
        while (!queue.isEmpty()) queue.poll().runnable().run();
    }

    public void cancelTasks(Plugin plugin) {
        queue.removeIf(task -> task.plugin() == plugin);
    }
}
