// Stand-in for Minecraft's ChunkManager: the chunk holders of a dimension over its chunk storage.
package net.minecraft.world.server;

import java.io.File;

import velrifen.base.mixins.common.storage.ChunkManagerMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.chunk.storage.ChunkLoader;

public class ChunkManager extends ChunkLoader implements ChunkManagerMixin {
	protected final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
	private final IChunkStatusListener progressListener;

	public ChunkManager(File regionFolder, boolean sync, IChunkStatusListener progressListener) {
		super(regionFolder, sync);
		this.progressListener = progressListener;
	}

	@Override
	public IChunkStatusListener getStatusListener() {
		return progressListener;
	}

	@Override
	public Iterable<ChunkHolder> getLoadedChunks() {
		return holders.values();
	}
}
