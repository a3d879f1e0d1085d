/*
 * Stand-in for Bukkit's Sound: the constants that config.yml may name.
 */
package org.bukkit;

public enum Sound {
	ANVIL_LAND, GLASS, LEVEL_UP, NOTE_PLING, ORB_PICKUP
}
