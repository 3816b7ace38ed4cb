// Stand-in for Minecraft's ChunkHolder: a loaded chunk position with the futures of its chunk.
package net.minecraft.world.server;

import java.util.concurrent.CompletableFuture;

import velrifen.base.mixins.common.chunk.ChunkHolderMixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;

public class ChunkHolder implements ChunkHolderMixin {
	/** UNLOADED_CHUNK */
	public static final Either<Chunk, IChunkLoadingError> field_219308_c = Either.right(IChunkLoadingError.UNLOADED);

	private final ChunkPos pos;
	private final CompletableFuture<Either<Chunk, IChunkLoadingError>> entityTickingFuture = new CompletableFuture<>();
	private Chunk currentlyLoading;

	public ChunkHolder(ChunkPos pos) {
		this.pos = pos;
	}

	/** getPosition */
	public ChunkPos func_219277_h() {
		return pos;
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
