/*
 * Stand-in for Bukkit's EntityEquipment: the helmet slot of a player. A change is printed.
 */
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EntityEquipment {
	private final Player owner;
	private ItemStack helmet;

	public EntityEquipment(Player owner) {
		this.owner = owner;
	}

	public ItemStack getHelmet() {
		return helmet;
	}

	public void setHelmet(ItemStack helmet) {
		this.helmet = helmet;
		Bukkit.getServer().print(owner.getName() + " wears " + (helmet == null ? "no helmet" : helmet));
	}
}
