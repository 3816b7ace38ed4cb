// Stand-in for Minecraft's BiomeManager: the hashed seed used to pick biomes between cells.
package net.minecraft.world.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
	/** getHashedSeed: the first eight bytes of the seed's SHA-256 */
	public static long func_235200_a_(long seed) {
		return Hashing.sha256().hashLong(seed).asLong();
	}
}
