/*
 * Stand-in for Bukkit's scheduler. The server runs one tick after each console line. A task due
 * at a tick runs then (a delay of 0 means the next tick); an asynchronous one runs on another
 * thread, and the server waits for those when it stops. Task ids start at 1.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		Runnable runnable;
		long next, period;
		boolean async;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private final ExecutorService async = Executors.newCachedThreadPool();
	private int lastId;
	private long tick;

	/**
	 * The plug-in is never passed here; Bukkit throws when it is null or not enabled.
	 */
	private int schedule(Runnable runnable, long delay, long period, boolean isAsync) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = tick + Math.max(1, delay);
		task.period = period;
		task.async = isAsync;
		tasks.put(++lastId, task);
		return lastId;
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period, false);
	}

	public int runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(task, delay, -1, false);
	}

	/**
	 * Gives the id; Bukkit's gives a BukkitTask.
	 */
	public int runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period, true);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void tick() {
		tick++;
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			Task task = tasks.get(id);
			// A task that an earlier one cancelled in this tick does not run.
			if (task == null || task.next > tick) {
				continue;
			}
			if (task.period < 0) {
				cancelTask(id);
			} else {
				task.next += Math.max(1, task.period);
			}
			if (task.async) {
				async.execute(task.runnable);
				continue;
			}
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				Bukkit.getServer().printError(e);
			}
		}
	}

	public void shutdown() throws InterruptedException {
		async.shutdown();
		async.awaitTermination(10, TimeUnit.SECONDS);
	}
}
