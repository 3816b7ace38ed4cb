// Stand-in for Minecraft's Heightmap: the height (top block + 1) of each column of a chunk.
package net.minecraft.world.gen;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.IChunk;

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

	/** the heights, 256 columns x + z * 16 (the stand-in's saved form) */
	public int[] getHeights() {
		return heights;
	}

	/** whether a state counts as the top of a column for the type: any non-air block, or for OCEAN_FLOOR a block that blocks movement */
	public static boolean isOpaque(Type type, BlockState state) {
		return type == Type.WORLD_SURFACE ? !state.func_196958_f() : state.func_185904_a().func_76230_c();
	}

	/** the height of the column at world x, z found downwards from y (0 when nothing counts) */
	public static int scanDown(IChunk chunk, Type type, int x, int y, int z) {
		for (; y >= 0; y--)
			if (isOpaque(type, chunk.func_180495_p(new BlockPos(x, y, z))))
				return y + 1;
		return 0;
	}

	/** recalculates every column of every type from the chunk's blocks */
	public static void updateChunkHeightmaps(IChunk chunk) {
		int baseX = chunk.func_76632_l().field_77276_a << 4, baseZ = chunk.func_76632_l().field_77275_b << 4;
		for (Type type : Type.values())
			for (int x = 0; x < 16; x++)
				for (int z = 0; z < 16; z++)
					chunk.func_217303_b(type).func_202272_a(x, z, scanDown(chunk, type, baseX + x, 255, baseZ + z));
	}

	/**
	 * Minecraft also has WORLD_SURFACE_WG, OCEAN_FLOOR_WG, MOTION_BLOCKING and
	 * MOTION_BLOCKING_NO_LEAVES; this stub has only two.
	 */
	public enum Type {
		WORLD_SURFACE,
		OCEAN_FLOOR
	}
}
