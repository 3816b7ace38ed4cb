// Stand-in for Minecraft's SkullTileEntity: only its static profile lookups, which a server start sets.
package net.minecraft.tileentity;

import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.server.management.PlayerProfileCache;

public class SkullTileEntity {
	private static PlayerProfileCache profileCache;
	private static MinecraftSessionService sessionService;

	/** setProfileCache */
	public static void func_184293_a(PlayerProfileCache cache) {
		profileCache = cache;
	}

	/** setSessionService */
	public static void func_184294_a(MinecraftSessionService service) {
		sessionService = service;
	}
}
