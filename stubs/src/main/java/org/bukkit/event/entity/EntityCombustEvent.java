/*
 * Stand-in for Bukkit's EntityCombustEvent: an entity is about to catch fire.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityCombustEvent extends Event {
	private final Entity entity;

	public EntityCombustEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}
}
