// Stand-in for Minecraft's ServerChunkProvider: a dimension's chunk manager, generator, light engine and tickets.
package net.minecraft.world.server;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.ChunkGenerator;

public class ServerChunkProvider implements ServerChunkProviderMixin, AutoCloseable {
	/** chunkManager, generator */
	public final ChunkManager field_217237_a;
	public final ChunkGenerator field_186029_c;
	private final TicketManager distanceManager;
	private final ServerWorldLightManager lightManager = new ServerWorldLightManager();

	public ServerChunkProvider(ServerWorld world, File folder, ChunkGenerator generator, Executor executor, boolean sync, IChunkStatusListener listener) {
		this.field_217237_a = new ChunkManager(world, folder, sync, listener);
		this.field_186029_c = generator;
		this.distanceManager = new TicketManager(executor);
	}

	/** getLoadedChunksCount */
	public int func_73152_e() {
		return field_217237_a.func_219194_d();
	}

	/** getLightManager */
	public ServerWorldLightManager func_212863_j_() {
		return lightManager;
	}

	/** getPointOfInterestManager */
	public PointOfInterestManager func_217231_i() {
		return field_217237_a.func_219189_h();
	}

	/** getChunkGenerator */
	public ChunkGenerator func_201711_g() {
		return field_186029_c;
	}

	/** chunkExists: a holder is loaded at the position */
	public boolean func_73149_a(int x, int z) {
		ChunkHolder holder = getChunkIfPresent(ChunkPos.func_77272_a(x, z));
		return holder != null && holder.func_219299_i() <= ChunkManager.field_219249_a;
	}

	/** getChunk: the chunk at the status if its holder has it already, else null */
	@Nullable
	public IChunk func_212849_a_(int x, int z, ChunkStatus status, boolean load) {
		ChunkHolder holder = getChunkIfPresent(ChunkPos.func_77272_a(x, z));
		if (holder == null)
			return null;
		Either<IChunk, ChunkHolder.IChunkLoadingError> either = holder.func_225410_b(status).getNow(null);
		return either == null ? null : either.left().orElse(null);
	}

	/** save: writes the loaded chunks; with flush they are on disk when this returns */
	public void func_217210_a(boolean flush) {
		syncChunkUpdates();
		field_217237_a.func_219226_a(flush);
	}

	/** tick: applies the ticket changes and runs a batch of light work */
	public void func_217207_a(BooleanSupplier hasTimeLeft) {
		syncChunkUpdates();
		lightManager.func_215588_z_();
	}

	@Override
	public boolean syncChunkUpdates() {
		return distanceManager.func_219353_a(field_217237_a);
	}

	@Override
	public ChunkHolder getChunkIfPresent(long pos) {
		return field_217237_a.func_219219_b(pos);
	}

	@Override
	public TicketManager getTicketManager() {
		return distanceManager;
	}

	@Override
	public void close() throws Exception {
		field_217237_a.close();
	}
}
