/*
 * Stand-in for Bukkit's Command and PluginCommand: a command from a plug-in's plugin.yml and the
 * executor that the plug-in sets on it.
 */
package org.bukkit.command;

public class Command {
	private final String name;
	private CommandExecutor executor;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null until set here; Bukkit's PluginCommand starts with its own plug-in as executor.
	 */
	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
