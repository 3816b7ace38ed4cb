// Stand-in for Minecraft's Session: the signed-in player's profile.
package net.minecraft.client.util;

import com.mojang.authlib.GameProfile;

public class Session {
	private final GameProfile profile;

	public Session(GameProfile profile) {
		this.profile = profile;
	}

	/** getProfile */
	public GameProfile func_148256_e() {
		return profile;
	}
}
