// Stand-in for Forge's ServerLifecycleHooks: the running server (set by the starts) and the exit hook.
package net.minecraftforge.fml.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
	private static volatile MinecraftServer currentServer;

	/** @return the running server, or null when none runs */
	public static MinecraftServer getCurrentServer() {
		return currentServer;
	}

	public static void setCurrentServer(MinecraftServer server) {
		currentServer = server;
	}

	/** Ends the program with the given exit code. */
	public static void handleExit(int code) {
		System.exit(code);
	}
}
