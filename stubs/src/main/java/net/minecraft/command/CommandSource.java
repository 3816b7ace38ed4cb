// Stand-in for Minecraft's CommandSource: who runs a command, where, with which permission level, and who hears the replies.
package net.minecraft.command;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;

public class CommandSource {
	@Nullable
	private final ICommandSource receiver;
	private final Vector3d pos;
	private final ServerWorld world;
	private final int permissionLevel;
	private final String name;
	private final ITextComponent displayName;
	private final MinecraftServer server;
	@Nullable
	private final Entity entity;

	public CommandSource(@Nullable ICommandSource receiver, Vector3d pos, ServerWorld world, int permissionLevel, String name, ITextComponent displayName, MinecraftServer server, @Nullable Entity entity) {
		this.receiver = receiver;
		this.pos = pos;
		this.world = world;
		this.permissionLevel = permissionLevel;
		this.name = name;
		this.displayName = displayName;
		this.server = server;
		this.entity = entity;
	}

	/** A source at the entity (or the world spawn), named "Server", at permission level 4, whose messages go nowhere. */
	public CommandSource(ServerWorld world, @Nullable Entity entity) {
		this(null, toVector(entity != null ? entity.func_233580_cy_() : world.func_241135_u_()), world, 4, "Server", new StringTextComponent("Server"), world.func_73046_m(), entity);
	}

	private static Vector3d toVector(BlockPos pos) {
		return new Vector3d(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
	}

	/** getServer */
	public MinecraftServer func_197028_i() {
		return server;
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

	/** getPos */
	public Vector3d func_197036_d() {
		return pos;
	}

	/** getName */
	public String func_197037_c() {
		return name;
	}

	/** getDisplayName */
	public ITextComponent func_197019_b() {
		return displayName;
	}

	/** hasPermissionLevel */
	public boolean func_197034_c(int level) {
		return permissionLevel >= level;
	}

	/** getDynamicRegistries: the server's */
	public DynamicRegistries func_241861_q() {
		return server.func_244267_aX();
	}

	/** sendFeedback */
	public void func_197030_a(ITextComponent message, boolean allowLogging) {
		// allowLogging is ignored, so feedback is never relayed to operators or the server log as
		// Minecraft does.
		if (receiver != null && receiver.func_195039_a())
			receiver.func_145747_a(message, Util.field_240973_b_);
	}

	/** sendErrorMessage: the message in red */
	public void func_197021_a(ITextComponent message) {
		if (receiver != null && receiver.func_195040_b())
			receiver.func_145747_a(new StringTextComponent("").func_230529_a_(message).func_240699_a_(TextFormatting.RED), Util.field_240973_b_);
	}
}
