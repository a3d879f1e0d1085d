/*
 * Stand-in for Bukkit's Sound: the constants that config.yml names.
 */
package org.bukkit;

public enum Sound {
	ANVIL_LAND, LEVEL_UP
}
