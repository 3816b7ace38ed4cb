// Stand-in for Minecraft's ClientWorld: the world the client shows.
package net.minecraft.client.world;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;

public class ClientWorld extends World {
	private final BlockPos spawn;

	/** spawn: the world spawn the server told the client */
	public ClientWorld(RegistryKey<World> dimension, DimensionType type, BlockPos spawn) {
		super(dimension, type);
		this.spawn = spawn;
	}

	/** getSpawnPoint */
	public BlockPos func_239140_u_() {
		return spawn;
	}

	@Override
	public IChunk func_217353_a(int x, int z, ChunkStatus status, boolean require) {
		return null;
	}

	/**
	 * Always air here; Minecraft's reads the loaded chunk.
	 */
	@Override
	public BlockState func_180495_p(BlockPos pos) {
		return Blocks.field_150350_a.func_176223_P();
	}
}
