/*
 * Stand-in for Bukkit's Entity. The only entities here are players; getLocation returns a copy.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Entity extends CommandSender {
	private final UUID uuid;
	private Location location;

	public Entity(String name, Location location) {
		super(name, false);
		// As on an offline-mode server, the same name keeps the same UUID.
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.location = location;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always true and fires no event; Bukkit's player teleport fires a PlayerTeleportEvent, which
	 * can be cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = location.clone();
		Bukkit.getServer().print(getName() + " is teleported to " + location);
		return true;
	}

	/** Where the server puts the entity after an event it did not cancel. */
	public void moveTo(Location location) {
		this.location = location.clone();
		Bukkit.getServer().print(getName() + " is at " + location);
	}
}
