// Stand-in for Minecraft's CommandSource: who runs a command, where.
package net.minecraft.command;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.world.server.ServerWorld;

public class CommandSource {
	private final ServerWorld world;
	private final Entity entity;

	public CommandSource(ServerWorld world, @Nullable Entity entity) {
		this.world = world;
		this.entity = entity;
	}

	/** getWorld */
	public ServerWorld func_197023_e() {
		return world;
	}

	/** getEntity */
	@Nullable
	public Entity func_197022_f() {
		return entity;
	}
}
