// Stand-in for Minecraft's ChunkSerializer: the NBT of a stored chunk, {DataVersion, Level:{xPos, zPos, Status, LastUpdate}}.
package net.minecraft.world.chunk.storage;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ServerWorld;

public class ChunkSerializer {
	/** the data version of Minecraft 1.16.5 */
	private static final int DATA_VERSION = 2586;

	/** write */
	public static CompoundNBT func_222648_a(ServerWorld world, IChunk chunk) {
		CompoundNBT root = new CompoundNBT();
		root.func_74768_a("DataVersion", DATA_VERSION);
		CompoundNBT level = new CompoundNBT();
		level.func_74768_a("xPos", chunk.func_76632_l().field_77276_a);
		level.func_74768_a("zPos", chunk.func_76632_l().field_77275_b);
		level.func_74772_a("LastUpdate", world.func_82737_E());
		level.func_74778_a("Status", chunk.func_201589_g().toString());
		root.func_218657_a("Level", level);
		return root;
	}

	/** getChunkType: a level chunk when Level.Status is full, a proto chunk otherwise */
	public static ChunkStatus.Type func_222651_a(CompoundNBT chunkNBT) {
		return ChunkStatus.func_222591_a(chunkNBT.func_74775_l("Level").func_74779_i("Status")).func_202129_d();
	}
}
