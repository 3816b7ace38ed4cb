// Stand-in for Minecraft's ChunkHolder: a chunk position kept at a ticket level, with one future of its chunk per status.
package net.minecraft.world.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;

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

	private final ChunkPos pos;
	private final AtomicReferenceArray<CompletableFuture<Either<IChunk, IChunkLoadingError>>> futures = new AtomicReferenceArray<>(ChunkStatus.func_222582_a().size());
	private volatile CompletableFuture<Either<Chunk, IChunkLoadingError>> entityTickingFuture = UNLOADED_CHUNK_FUTURE;
	private volatile int chunkLevel;
	private volatile Chunk currentlyLoading;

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
		int index = status.func_222584_c();
		CompletableFuture<Either<IChunk, IChunkLoadingError>> future = futures.get(index);
		if (future != null) {
			Either<IChunk, IChunkLoadingError> either = future.getNow(null);
			if (either == null || either.left().isPresent())
				return future;
		}
		if (!func_219278_b(chunkLevel).func_209003_a(status))
			return future == null ? MISSING_CHUNK_FUTURE : future;
		CompletableFuture<Either<IChunk, IChunkLoadingError>> scheduled = manager.func_219244_a(this, status);
		futures.set(index, scheduled);
		if (status == ChunkStatus.field_222617_m)
			entityTickingFuture = scheduled.thenApply(either -> either.map(chunk -> chunk instanceof Chunk ? Either.<Chunk, IChunkLoadingError>left((Chunk) chunk) : field_219308_c, error -> field_219308_c));
		return scheduled;
	}

	/** func_225410_b: the future at the status if one was scheduled, else an unloaded one */
	public CompletableFuture<Either<IChunk, IChunkLoadingError>> func_225410_b(ChunkStatus status) {
		CompletableFuture<Either<IChunk, IChunkLoadingError>> future = futures.get(status.func_222584_c());
		return future == null ? MISSING_CHUNK_FUTURE : future;
	}

	/** getEntityTickingFuture */
	public CompletableFuture<Either<Chunk, IChunkLoadingError>> func_219297_b() {
		return entityTickingFuture;
	}

	@Override
	public Chunk getLoadingChunk() {
		return currentlyLoading;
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
