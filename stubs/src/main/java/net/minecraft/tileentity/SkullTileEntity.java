// Stand-in for Minecraft's SkullTileEntity: only its static profile lookups, which a server start sets; skulls are not drawn here, so nothing keeps them.
package net.minecraft.tileentity;

import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.server.management.PlayerProfileCache;

public class SkullTileEntity {
	/** setProfileCache */
	public static void func_184293_a(PlayerProfileCache cache) {
	}

	/** setSessionService */
	public static void func_184294_a(MinecraftSessionService service) {
	}
}
