// Stand-in for Forge's PermissionAPI: permission nodes with their default level, answered against a player's operator level.
package net.minecraftforge.server.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.PlayerEntity;

public class PermissionAPI {
	private static final Map<String, DefaultPermissionLevel> NODES = new ConcurrentHashMap<>();

	public static void registerNode(String node, DefaultPermissionLevel level, String description) {
		if (node.isEmpty())
			throw new IllegalArgumentException("Permission node can't be empty");
		NODES.put(node, level);
	}

	/**
	 * An unregistered node is held by nobody; an OP node by any operator (permission level 1 or more).
	 */
	public static boolean hasPermission(PlayerEntity player, String node) {
		switch (NODES.getOrDefault(node, DefaultPermissionLevel.NONE)) {
			case ALL:
				return true;
			case OP:
				return player.func_211513_k(1);
			default:
				return false;
		}
	}
}
