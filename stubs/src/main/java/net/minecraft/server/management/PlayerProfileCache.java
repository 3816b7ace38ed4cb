// Stand-in for Minecraft's PlayerProfileCache: the usercache file of known player profiles; lookups go through authlib, which is inert here.
package net.minecraft.server.management;

import java.io.File;

import com.mojang.authlib.GameProfileRepository;

public class PlayerProfileCache {
	private static boolean onlineMode;
	private final GameProfileRepository profileRepository;
	private final File usercacheFile;

	public PlayerProfileCache(GameProfileRepository profileRepository, File usercacheFile) {
		this.profileRepository = profileRepository;
		this.usercacheFile = usercacheFile;
	}

	/** setOnlineMode */
	public static void func_187320_a(boolean online) {
		onlineMode = online;
	}
}
