/*
 * Stand-in for Bukkit's CommandSender: the console or a player. Messages are printed as
 * "[NAME] text" without colour codes. A node is held when it was granted, or by an op unless
 * plugin.yml gives it "default: false"; the console is an op.
 */
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

public class CommandSender {
	private final String name;
	protected boolean op;
	private final Set<String> granted = new HashSet<String>();

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message.replaceAll("\u00A7.", ""));
	}

	/**
	 * Bukkit has no such method; there a node is given through a permission attachment.
	 */
	public void grant(String node) {
		granted.add(node);
	}

	public boolean hasPermission(String node) {
		return granted.contains(node) || op && !Bukkit.getServer().isDefaultFalse(node);
	}
}
