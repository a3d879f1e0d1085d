/*
 * Stand-in for Bukkit's Inventory: a player's 36 slots. What is put in is printed.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Inventory {
	private final Player owner;
	private final ItemStack[] slots = new ItemStack[36];

	public Inventory(Player owner) {
		this.owner = owner;
	}

	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Returns what did not fit, by its index in items. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int slot = firstEmpty();
			if (slot < 0) {
				left.put(i, items[i]);
			} else {
				// Each item takes a whole empty slot; Bukkit first fills matching stacks.
				slots[slot] = items[i];
				Bukkit.getServer().print(owner.getName() + " gets " + items[i] + " in slot " + slot);
			}
		}
		return left;
	}
}
