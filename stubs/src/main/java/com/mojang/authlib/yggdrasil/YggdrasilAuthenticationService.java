// Stand-in for authlib's YggdrasilAuthenticationService: hands out the online services, here inert ones that make no network calls.
package com.mojang.authlib.yggdrasil;

import java.net.Proxy;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

public class YggdrasilAuthenticationService {
	public YggdrasilAuthenticationService(Proxy proxy) {
	}

	public MinecraftSessionService createMinecraftSessionService() {
		return new MinecraftSessionService() {
		};
	}

	public GameProfileRepository createProfileRepository() {
		return new GameProfileRepository() {
		};
	}
}
