/*
 * Stand-in for Bukkit's Event and Cancellable: what the server tells listeners, and whether one of
 * them cancelled it.
 */
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Any event here takes this, even ones that are not Cancellable in Bukkit.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
