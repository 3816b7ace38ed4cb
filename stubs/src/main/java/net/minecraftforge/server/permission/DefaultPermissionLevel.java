// Stand-in for Forge's DefaultPermissionLevel: who holds a permission node when no permission mod says otherwise.
package net.minecraftforge.server.permission;

public enum DefaultPermissionLevel {
	/**
	 * Only OP exists here; Forge also has ALL and NONE.
	 */
	OP
}
