/*
 * Stand-in for Bukkit's Player: an op or not, with a helmet slot and a 36-slot inventory.
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;

public class Player extends Entity {
	private final EntityEquipment equipment = new EntityEquipment(this);
	private final Inventory inventory = new Inventory(this);

	public Player(String name, Location location) {
		super(name, location);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Only prints; the location is ignored, where Bukkit plays the sound there.
		Bukkit.getServer().print(getName() + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
	}
}
