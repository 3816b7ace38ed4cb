// Stand-in for Minecraft's LivingEntity.
package net.minecraft.entity;

import net.minecraft.world.World;

public class LivingEntity extends Entity {
	/** renderYawOffset, prevRenderYawOffset, rotationYawHead, prevRotationYawHead */
	public float field_70761_aq, field_70760_ar, field_70759_as, field_70758_at;

	public LivingEntity(EntityType<?> type, World world) {
		super(type, world);
	}
}
