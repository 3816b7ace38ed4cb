// Stand-in for Minecraft's IOWorker: chunk reads and writes through one RegionFileCache.
package net.minecraft.world.chunk.storage;

import java.io.File;

import velrifen.base.mixins.common.storage.IOWorkerMixin;

public class IOWorker implements IOWorkerMixin, AutoCloseable {
	private final RegionFileCache storage;

	public IOWorker(File folder, boolean sync) {
		this.storage = new RegionFileCache(folder, sync);
	}

	@Override
	public RegionFileCache getStorage() {
		return storage;
	}

	@Override
	public void close() throws Exception {
		storage.close();
	}
}
