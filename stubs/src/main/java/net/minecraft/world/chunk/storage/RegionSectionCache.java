// Stand-in for Minecraft's RegionSectionCache: per-section data (such as points of interest) stored in region files.
package net.minecraft.world.chunk.storage;

import java.io.File;
import java.util.Optional;

import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public class RegionSectionCache<R> implements RegionSectionCacheMixin<R>, AutoCloseable {
	private Long2ObjectMap<Optional<R>> storage = new Long2ObjectOpenHashMap<>();
	private final IOWorker worker;

	public RegionSectionCache(File folder, boolean sync) {
		this.worker = new IOWorker(folder, sync);
	}

	@Override
	public void setStorage(Long2ObjectMap<Optional<R>> storage) {
		this.storage = storage;
	}

	@Override
	public Long2ObjectMap<Optional<R>> getStorage() {
		return storage;
	}

	@Override
	public IOWorker getIOWorker() {
		return worker;
	}

	@Override
	public void close() throws Exception {
		worker.close();
	}
}
