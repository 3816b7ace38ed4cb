// Stand-in for Minecraft's ChunkSection: 16x16x16 block states from a bottom y.
package net.minecraft.world.chunk;

import velrifen.base.mixins.common.chunk.ChunkSectionMixin;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;

public class ChunkSection implements ChunkSectionMixin {
	private final int yBase;
	private final BlockState[] states = new BlockState[4096];
	private short nonEmptyBlockCount;
	private short tickingBlockCount;

	public ChunkSection(int yBase) {
		this.yBase = yBase;
		java.util.Arrays.fill(states, Blocks.field_150350_a.func_176223_P());
	}

	/** getYLocation */
	public int func_222632_g() {
		return yBase;
	}

	/** getBlockState: local coordinates */
	public BlockState func_177485_a(int x, int y, int z) {
		return states[y << 8 | z << 4 | x];
	}

	/** setBlockState: local coordinates */
	public BlockState func_177484_a(int x, int y, int z, BlockState state) {
		int index = y << 8 | z << 4 | x;
		BlockState old = states[index];
		if (!old.func_196958_f())
			nonEmptyBlockCount--;
		if (!state.func_196958_f())
			nonEmptyBlockCount++;
		states[index] = state;
		return old;
	}

	/** isEmpty */
	public boolean func_76663_a() {
		return nonEmptyBlockCount == 0;
	}

	@Override
	public short getTickingBlocksCount() {
		return tickingBlockCount;
	}
}
