// Stand-in for Minecraft's ChunkManager: the chunk holders of a dimension over its chunk and poi storage; holders follow the ticket levels and save their chunks.
package net.minecraft.world.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import velrifen.base.mixins.common.storage.ChunkManagerMixin;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.chunk.storage.ChunkLoader;
import net.minecraft.world.chunk.storage.ChunkSerializer;

public class ChunkManager extends ChunkLoader implements ChunkManagerMixin {
	/** MAX_LOADED_LEVEL: holders exist up to this ticket level */
	public static final int field_219249_a = 33 + ChunkStatus.func_222600_b();

	private final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
	private final ServerWorld world;
	private final PointOfInterestManager pointOfInterestManager;
	private final IChunkStatusListener progressListener;

	public ChunkManager(ServerWorld world, File folder, boolean sync, IChunkStatusListener progressListener) {
		super(new File(folder, "region"), sync);
		this.world = world;
		this.pointOfInterestManager = new PointOfInterestManager(new File(folder, "poi"), sync);
		this.progressListener = progressListener;
	}

	@Override
	public IChunkStatusListener getStatusListener() {
		return progressListener;
	}

	/** getChunks: the holders at the moment of the call */
	@Override
	public synchronized Iterable<ChunkHolder> getLoadedChunks() {
		return new ArrayList<>(holders.values());
	}

	/** getLoadedChunkCount */
	public synchronized int func_219194_d() {
		return holders.size();
	}

	/** getPointOfInterestManager */
	public PointOfInterestManager func_219189_h() {
		return pointOfInterestManager;
	}

	/** func_219219_b: the holder at a packed position, or null */
	public synchronized ChunkHolder func_219219_b(long pos) {
		return holders.get(pos);
	}

	/** setChunkLevel: makes or moves the holder at a position; above the loaded range its chunk is saved and the holder dropped */
	public ChunkHolder func_219220_a(long pos, int level) {
		ChunkHolder holder;
		synchronized (this) {
			holder = holders.get(pos);
			if (level <= field_219249_a) {
				if (holder == null)
					holders.put(pos, holder = new ChunkHolder(new ChunkPos(pos), level));
				else
					holder.func_219292_a(level);
				return holder;
			}
			if (holder == null)
				return null;
			holders.remove(pos);
		}
		IChunk chunk = chunkToSave(holder);
		if (chunk != null)
			saveChunk(chunk);
		if (progressListener != null)
			progressListener.func_219508_a(holder.func_219277_h(), null);
		return null;
	}

	/** schedule: the future of a holder's chunk at a status, completed by the chunk loading and generation steps */
	public CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> func_219244_a(ChunkHolder holder, ChunkStatus status) {
		return new CompletableFuture<>();
	}

	private static IChunk chunkToSave(ChunkHolder holder) {
		List<ChunkStatus> statuses = ChunkStatus.func_222582_a();
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Either<IChunk, ChunkHolder.IChunkLoadingError> either = holder.func_225410_b(statuses.get(i)).getNow(null);
			if (either != null && either.left().isPresent())
				return either.left().get();
		}
		return null;
	}

	private void saveChunk(IChunk chunk) {
		try {
			getWorker().func_227093_a_(chunk.func_76632_l(), ChunkSerializer.func_222648_a(world, chunk));
			chunk.func_177427_f(false);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to save chunk " + chunk.func_76632_l(), e);
		}
	}

	/** save: writes every loaded chunk (the writes are done before this returns, flush or not) */
	public void func_219226_a(boolean flush) {
		for (ChunkHolder holder : getLoadedChunks()) {
			IChunk chunk = chunkToSave(holder);
			if (chunk != null)
				saveChunk(chunk);
		}
	}

	@Override
	public void close() throws Exception {
		func_219226_a(true);
		pointOfInterestManager.close();
		super.close();
	}
}
