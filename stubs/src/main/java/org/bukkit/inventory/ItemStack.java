/*
 * Stand-in for Bukkit's ItemStack: a kind of item, how many, and its data value (a colour).
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final short damage;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
	}

	public Material getType() {
		return type;
	}

	@Override
	public String toString() {
		return amount + " " + type + (damage != 0 ? ":" + damage : "");
	}
}
