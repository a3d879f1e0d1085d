/*
 * Stand-in for Bukkit's Effect: the constants that config.yml may name.
 */
package org.bukkit;

public enum Effect {
	SNOWBALL_BREAK, ENDER_SIGNAL, MOBSPAWNER_FLAMES, STEP_SOUND
}
