// Stand-in for Minecraft's HangingEntity: an entity hung on a block face (painting, item frame).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public abstract class HangingEntity extends Entity {
	protected HangingEntity(EntityType<? extends HangingEntity> type, World world) {
		super(type, world);
	}
}
