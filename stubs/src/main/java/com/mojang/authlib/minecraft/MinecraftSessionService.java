// Stand-in for authlib's MinecraftSessionService: checks sessions and skins online; inert, since sign-in services are not rebuilt.
package com.mojang.authlib.minecraft;

public interface MinecraftSessionService {
}
