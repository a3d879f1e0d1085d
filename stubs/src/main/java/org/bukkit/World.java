/*
 * Stand-in for a Bukkit world: flat, with its top block at y 64.
 */
package org.bukkit;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getHighestBlockYAt(Location location) {
		return 64;
	}

	/**
	 * Only prints a line; Bukkit shows the effect to players within the radius.
	 */
	public void playEffect(Location location, Effect effect, int data, int radius) {
		Bukkit.getServer().print("effect " + effect + " at " + location + ", seen within " + radius);
	}
}
