/*
 * Stand-in for Bukkit's Effect: the constant that config.yml names.
 */
package org.bukkit;

public enum Effect {
	/**
	 * Only this constant exists here; Bukkit's Effect has many more.
	 */
	SNOWBALL_BREAK
}
