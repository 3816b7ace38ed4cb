// Stand-in for Minecraft's PlayerProfileCache: the usercache file of known player profiles; lookups go through authlib, which is inert here.
package net.minecraft.server.management;

import java.io.File;

import com.mojang.authlib.GameProfileRepository;

public class PlayerProfileCache {
	/**
	 * Nothing is loaded from the file here, unlike the game.
	 */
	public PlayerProfileCache(GameProfileRepository profileRepository, File usercacheFile) {
	}

	/** setOnlineMode */
	public static void func_187320_a(boolean online) {
	}
}
