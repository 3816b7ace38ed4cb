// Stand-in for Minecraft's ServerPlayerEntity: a player connected to a server.
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
	public ServerPlayerEntity(ServerWorld world, UUID id, String name, int permissionLevel) {
		super(world, id, name, permissionLevel);
	}
}
