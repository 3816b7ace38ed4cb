// Stand-in for authlib's GameProfileRepository: looks up profiles online; inert, since sign-in services are not rebuilt.
package com.mojang.authlib;

public interface GameProfileRepository {
}
