// Stand-in for Minecraft's ChunkLoader: the chunk storage of a dimension (its region folder).
package net.minecraft.world.chunk.storage;

import java.io.File;

import velrifen.base.mixins.common.storage.ChunkLoaderMixin;

public class ChunkLoader implements ChunkLoaderMixin, AutoCloseable {
	private final IOWorker worker;

	public ChunkLoader(File regionFolder, boolean sync) {
		this.worker = new IOWorker(regionFolder, sync);
	}

	@Override
	public IOWorker getWorker() {
		return worker;
	}

	@Override
	public void close() throws Exception {
		worker.close();
	}
}
