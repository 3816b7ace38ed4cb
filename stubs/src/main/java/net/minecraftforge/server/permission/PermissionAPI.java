// Stand-in for Forge's PermissionAPI: permission nodes with their default level.
package net.minecraftforge.server.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionAPI {
	private static final Map<String, DefaultPermissionLevel> NODES = new ConcurrentHashMap<>();

	public static void registerNode(String node, DefaultPermissionLevel level, String description) {
		if (node.isEmpty())
			throw new IllegalArgumentException("Permission node can't be empty");
		NODES.put(node, level);
	}
}
