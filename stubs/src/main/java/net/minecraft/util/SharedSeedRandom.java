// Stand-in for Minecraft's SharedSeedRandom: java.util.Random with the world-gen seeding helpers.
package net.minecraft.util;

import java.util.Random;

public class SharedSeedRandom extends Random {
	public SharedSeedRandom() {
	}

	public SharedSeedRandom(long seed) {
		super(seed);
	}

	/** seedSlimeChunk: a random seeded from the chunk, the world seed and a salt */
	public static Random func_205190_a(int chunkX, int chunkZ, long worldSeed, long salt) {
		return new Random(worldSeed ^ (chunkX * 341873128712L + chunkZ * 132897987541L) ^ salt);
	}
}
