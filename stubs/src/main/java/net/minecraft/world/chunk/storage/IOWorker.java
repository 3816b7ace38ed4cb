// Stand-in for Minecraft's IOWorker: chunk NBT reads and writes through one RegionFileCache, done at once.
package net.minecraft.world.chunk.storage;

import java.io.File;
import java.io.IOException;

import velrifen.base.mixins.common.storage.IOWorkerMixin;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

public class IOWorker implements IOWorkerMixin, AutoCloseable {
	private final RegionFileCache storage;

	public IOWorker(File folder, boolean sync) {
		this.storage = new RegionFileCache(folder, sync);
	}

	@Override
	public RegionFileCache getStorage() {
		return storage;
	}

	/** store */
	public void func_227093_a_(ChunkPos pos, CompoundNBT nbt) throws IOException {
		// Written at once here; Minecraft writes in the background.
		storage.func_219100_a(pos, nbt);
	}

	/** loadChunkData: the stored NBT of a chunk, or null */
	public CompoundNBT read(ChunkPos pos) throws IOException {
		return storage.read(pos);
	}

	/** forces the written data to the disk */
	public void flush() throws IOException {
		storage.flush();
	}

	@Override
	public void close() throws Exception {
		storage.close();
	}
}
