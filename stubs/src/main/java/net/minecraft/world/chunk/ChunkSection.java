// Stand-in for Minecraft's ChunkSection: 16x16x16 block states from a bottom y, with its block and random-ticking counts.
package net.minecraft.world.chunk;

import java.util.function.Predicate;

import velrifen.base.mixins.common.chunk.ChunkSectionMixin;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.palette.PalettedContainer;

public class ChunkSection implements ChunkSectionMixin {
	private final int yBase;
	private final PalettedContainer<BlockState> data = new PalettedContainer<>(Blocks.field_150350_a.func_176223_P());
	private short nonEmptyBlockCount;
	private short tickingBlockCount;

	public ChunkSection(int yBase) {
		this.yBase = yBase;
	}

	/** getYLocation */
	public int func_222632_g() {
		return yBase;
	}

	/** getBlockState: local coordinates */
	public BlockState func_177485_a(int x, int y, int z) {
		return data.func_186016_a(x, y, z);
	}

	/** setBlockState: local coordinates */
	public BlockState func_177484_a(int x, int y, int z, BlockState state) {
		BlockState old = data.func_222639_b(x, y, z, state);
		if (!old.func_196958_f())
			nonEmptyBlockCount--;
		// Only block states are counted; Minecraft's section also counts randomly ticking fluids
		// for needsRandomTickAny.
		if (old.func_204519_t())
			tickingBlockCount--;
		if (!state.func_196958_f())
			nonEmptyBlockCount++;
		if (state.func_204519_t())
			tickingBlockCount++;
		return old;
	}

	/** isEmpty */
	public boolean func_76663_a() {
		return nonEmptyBlockCount == 0;
	}

	/** needsRandomTickAny */
	public boolean func_76675_b() {
		return tickingBlockCount > 0;
	}

	/** getData */
	public PalettedContainer<BlockState> func_186049_g() {
		return data;
	}

	/** maybeHas: some state of the section passes the test */
	public boolean func_235962_a_(Predicate<BlockState> test) {
		boolean[] found = new boolean[1];
		data.func_225497_a((state, count) -> found[0] |= test.test(state));
		return found[0];
	}

	/** recalculates the block and ticking counts after the data was replaced (a stored section read back) */
	public void recalculateRefCounts() {
		int[] counts = new int[2];
		data.func_225497_a((state, count) -> {
			if (!state.func_196958_f())
				counts[0] += count;
			if (state.func_204519_t())
				counts[1] += count;
		});
		nonEmptyBlockCount = (short) counts[0];
		tickingBlockCount = (short) counts[1];
	}

	@Override
	public short getTickingBlocksCount() {
		return tickingBlockCount;
	}
}
