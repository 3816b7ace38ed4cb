// Stand-in for Minecraft's ChunkHolder: a chunk position kept at a ticket level, with its chunk (as far as it got) and one future of the chunk per status.
package net.minecraft.world.server;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import velrifen.base.mixins.common.chunk.ChunkHolderMixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;

public class ChunkHolder implements ChunkHolderMixin {
	private static final CompletableFuture<Either<IChunk, IChunkLoadingError>> MISSING_CHUNK_FUTURE = CompletableFuture.completedFuture(Either.right(IChunkLoadingError.UNLOADED));
	/** UNLOADED_CHUNK */
	public static final Either<Chunk, IChunkLoadingError> field_219308_c = Either.right(IChunkLoadingError.UNLOADED);
	private static final CompletableFuture<Either<Chunk, IChunkLoadingError>> UNLOADED_CHUNK_FUTURE = CompletableFuture.completedFuture(field_219308_c);
	private static final List<ChunkStatus> STATUSES = ChunkStatus.func_222582_a();

	private final ChunkPos pos;
	@SuppressWarnings("unchecked")
	private final CompletableFuture<Either<IChunk, IChunkLoadingError>>[] futures = new CompletableFuture[STATUSES.size()];
	private volatile CompletableFuture<Either<Chunk, IChunkLoadingError>> entityTickingFuture = UNLOADED_CHUNK_FUTURE;
	private volatile int chunkLevel;
	private volatile Chunk currentlyLoading;
	/** the chunk as far as it got (null until it was read or begun) */
	volatile IChunk chunk;

	public ChunkHolder(ChunkPos pos, int level) {
		this.pos = pos;
		this.chunkLevel = level;
	}

	/** getPosition */
	public ChunkPos func_219277_h() {
		return pos;
	}

	/** getChunkLevel */
	public int func_219299_i() {
		return chunkLevel;
	}

	/** setChunkLevel */
	public void func_219292_a(int level) {
		this.chunkLevel = level;
	}

	/** getChunkStatusFromLevel: the status a holder at this level may reach */
	public static ChunkStatus func_219278_b(int level) {
		return level < 33 ? ChunkStatus.field_222617_m : ChunkStatus.func_222581_a(level - 33);
	}

	/** func_219276_a: the future of the chunk at the status, scheduled on the manager when the level allows it */
	public CompletableFuture<Either<IChunk, IChunkLoadingError>> func_219276_a(ChunkStatus status, ChunkManager manager) {
		synchronized (manager) {
			int index = status.func_222584_c();
			CompletableFuture<Either<IChunk, IChunkLoadingError>> future = futures[index];
			if (future != null) {
				Either<IChunk, IChunkLoadingError> either = future.getNow(null);
				if (either == null || either.left().isPresent())
					return future;
			}
			if (chunkLevel > ChunkManager.field_219249_a || !func_219278_b(chunkLevel).func_209003_a(status))
				return future == null ? MISSING_CHUNK_FUTURE : future;
			future = manager.func_219244_a(this, status);
			futures[index] = future;
			if (status == ChunkStatus.field_222617_m)
				entityTickingFuture = future.thenApply(either -> either.map(chunk -> chunk instanceof Chunk ? Either.<Chunk, IChunkLoadingError>left((Chunk) chunk) : field_219308_c, error -> field_219308_c));
			return future;
		}
	}

	/** func_225410_b: the future at the status if one was scheduled, else a done one when the chunk got there, else an unloaded one */
	public CompletableFuture<Either<IChunk, IChunkLoadingError>> func_225410_b(ChunkStatus status) {
		CompletableFuture<Either<IChunk, IChunkLoadingError>> future = futures[status.func_222584_c()];
		IChunk current = chunk;
		// A chunk that reached the status without a future here gives a done future; Minecraft's
		// gives the missing-chunk future.
		if (future == null && current != null && current.func_201589_g().func_209003_a(status))
			return CompletableFuture.completedFuture(Either.left(current));
		return future == null ? MISSING_CHUNK_FUTURE : future;
	}

	/** getEntityTickingFuture: the FULL chunk while the holder is at a loaded level (33 or below) */
	public CompletableFuture<Either<Chunk, IChunkLoadingError>> func_219297_b() {
		// This gives the FULL chunk at levels up to 33; Minecraft completes the entity-ticking
		// future only at level 31 or below.
		return chunkLevel <= 33 ? entityTickingFuture : UNLOADED_CHUNK_FUTURE;
	}

	@Override
	public Chunk getLoadingChunk() {
		return currentlyLoading;
	}

	void setLoadingChunk(Chunk chunk) {
		this.currentlyLoading = chunk;
	}

	/** the highest status a future still waits for, or null */
	ChunkStatus getWaitingStatus() {
		for (int i = futures.length - 1; i >= 0; i--)
			if (futures[i] != null && !futures[i].isDone())
				return STATUSES.get(i);
		return null;
	}

	/** completes the waiting futures the chunk has reached */
	void completeFutures() {
		IChunk current = chunk;
		if (current == null)
			return;
		for (int i = current.func_201589_g().func_222584_c(); i >= 0; i--)
			if (futures[i] != null && !futures[i].isDone())
				futures[i].complete(Either.left(current));
	}

	/** fails the waiting futures above the status (all of them for null): the holder's level no longer reaches them */
	void failAbove(ChunkStatus status) {
		for (int i = status == null ? 0 : status.func_222584_c() + 1; i < futures.length; i++)
			if (futures[i] != null && !futures[i].isDone())
				futures[i].complete(Either.right(IChunkLoadingError.UNLOADED));
	}

	public interface IChunkLoadingError {
		IChunkLoadingError UNLOADED = new IChunkLoadingError() {
			@Override
			public String toString() {
				return "UNLOADED";
			}
		};
	}
}
