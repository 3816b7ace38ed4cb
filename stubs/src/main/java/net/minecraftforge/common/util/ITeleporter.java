// Stand-in for Forge's ITeleporter: decides where an entity changing dimension arrives.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.block.PortalInfo;
import net.minecraft.entity.Entity;
import net.minecraft.world.server.ServerWorld;

/**
 * No default bodies here, unlike Forge's.
 */
public interface ITeleporter {
	/**
	 * Places the entity in the destination world; repositionEntity(true) would also look for a portal.
	 */
	Entity placeEntity(Entity entity, ServerWorld currentWorld, ServerWorld destWorld, float yaw, Function<Boolean, Entity> repositionEntity);

	/** @return where the entity arrives, defaultPortalInfo giving the vanilla answer */
	PortalInfo getPortalInfo(Entity entity, ServerWorld destWorld, Function<ServerWorld, PortalInfo> defaultPortalInfo);
}
