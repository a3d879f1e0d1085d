/*
 * Stand-in for Bukkit's BukkitRunnable: a task that schedules itself.
 */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * Gives the task id; Bukkit's gives a BukkitTask.
	 */
	public int runTaskLater(JavaPlugin plugin, long delay) {
		return Bukkit.getScheduler().runTaskLater(plugin, this, delay);
	}
}
