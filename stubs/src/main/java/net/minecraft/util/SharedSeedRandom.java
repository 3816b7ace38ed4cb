// Stand-in for Minecraft's SharedSeedRandom: java.util.Random with the world-gen seeding helpers.
package net.minecraft.util;

import java.util.Random;

public class SharedSeedRandom extends Random {
	public SharedSeedRandom() {
	}

	/** setDecorationSeed: seeds from the world seed and a block position, returns the new seed */
	public long func_202424_a(long worldSeed, int x, int z) {
		setSeed(worldSeed);
		long a = nextLong() | 1L;
		long b = nextLong() | 1L;
		long seed = x * a + z * b ^ worldSeed;
		setSeed(seed);
		return seed;
	}

	/** setFeatureSeed: seeds from the decoration seed, the feature index and the stage */
	public void func_202426_b(long decorationSeed, int index, int stage) {
		setSeed(decorationSeed + index + 10000L * stage);
	}

	/** seedSlimeChunk: a random seeded from the chunk, the world seed and a salt */
	public static Random func_205190_a(int chunkX, int chunkZ, long worldSeed, long salt) {
		// Minecraft seeds this Random by another formula, so slime chunks here differ from
		// Minecraft's.
		return new Random(worldSeed ^ (chunkX * 341873128712L + chunkZ * 132897987541L) ^ salt);
	}
}
