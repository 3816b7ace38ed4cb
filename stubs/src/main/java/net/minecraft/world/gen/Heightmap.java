// Stand-in for Minecraft's Heightmap: the height (top block + 1) of each column of a chunk.
package net.minecraft.world.gen;

public class Heightmap {
	private final int[] heights = new int[256];

	/** getHeight: local coordinates */
	public int func_202273_a(int x, int z) {
		return heights[x + z * 16];
	}

	/** set */
	public void func_202272_a(int x, int z, int height) {
		heights[x + z * 16] = height;
	}

	public enum Type {
		WORLD_SURFACE,
		OCEAN_FLOOR
	}
}
