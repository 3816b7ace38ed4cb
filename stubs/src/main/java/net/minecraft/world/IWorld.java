// Stand-in for Minecraft's IWorld: a world that is read and written, on either side.
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;

public interface IWorld extends IWorldReader {
	/** isRemote: the client side */
	boolean func_201670_d();

	/** sets a block in a chunk that is present (the stand-in's features place blocks through this); whether it changed */
	default boolean setBlockState(BlockPos pos, BlockState state, int flags) {
		IChunk chunk = func_217353_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, ChunkStatus.field_223226_a_, false);
		return chunk != null && chunk.func_177436_a(pos, state, false) != null;
	}
}
