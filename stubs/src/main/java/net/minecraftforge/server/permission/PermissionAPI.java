// Stand-in for Forge's PermissionAPI: the mod registers permission nodes, which nothing here asks about.
package net.minecraftforge.server.permission;

public class PermissionAPI {
	/**
	 * The body is empty here; Forge hands the node and its level to the active permission handler.
	 */
	public static void registerNode(String node, DefaultPermissionLevel level, String description) {
	}
}
