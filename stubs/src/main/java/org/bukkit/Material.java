/*
 * Stand-in for Bukkit's Material: the constants that SimpleFreeze and its config.yml name, a plain
 * block for head-block, and a helmet for the console's wear line.
 */
package org.bukkit;

public enum Material {
	/**
	 * Only seven constants; any other name gives null here, even one Bukkit's Material knows.
	 */
	STAINED_GLASS, CARPET, STAINED_GLASS_PANE, STAINED_CLAY, WOOL, ICE, DIAMOND_HELMET;

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
