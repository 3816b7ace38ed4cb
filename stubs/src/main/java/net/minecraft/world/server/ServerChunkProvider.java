// Stand-in for Minecraft's ServerChunkProvider: a dimension's chunk manager, generator, light engine and tickets; each tick applies the ticket changes, keeps tickets around the players and runs chunk work.
package net.minecraft.world.server;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.ChunkGenerator;

public class ServerChunkProvider implements ServerChunkProviderMixin, AutoCloseable {
	/** how far around a player chunks are loaded (FULL), in chunks */
	private static final int PLAYER_RADIUS = 4;
	/** the chunk work a tick may run (ms), and when the server is behind */
	private static final long WORK_NANOS = 30_000_000L, BEHIND_WORK_NANOS = 5_000_000L;

	/** chunkManager, generator */
	public final ChunkManager field_217237_a;
	public final ChunkGenerator field_186029_c;
	private final ServerWorld world;
	private final TicketManager distanceManager;
	private final ServerWorldLightManager lightManager = new ServerWorldLightManager();
	private final Map<UUID, ChunkPos> playerChunks = new HashMap<>();

	public ServerChunkProvider(ServerWorld world, File folder, ChunkGenerator generator, Executor executor, boolean sync, IChunkStatusListener listener) {
		this.world = world;
		this.field_217237_a = new ChunkManager(world, folder, generator, sync, listener);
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
		return holder != null && holder.func_219299_i() <= 33;
	}

	/**
	 * getChunk: the chunk at the status if its holder has it; with load, one that is missing is loaded or generated now on the calling
	 * thread (under a ticket that lasts one tick), null if that cannot be done
	 */
	@Nullable
	public IChunk func_212849_a_(int x, int z, ChunkStatus status, boolean load) {
		ChunkHolder holder = getChunkIfPresent(ChunkPos.func_77272_a(x, z));
		Either<IChunk, ChunkHolder.IChunkLoadingError> present = holder == null ? null : holder.func_225410_b(status).getNow(null);
		IChunk chunk = present == null ? null : present.left().orElse(null);
		if (chunk != null || !load)
			return chunk;
		ChunkPos pos = new ChunkPos(x, z);
		distanceManager.func_219356_a(TicketType.UNKNOWN, pos, 33 + ChunkStatus.func_222599_a(status), pos);
		syncChunkUpdates();
		holder = getChunkIfPresent(pos.func_201841_a());
		if (holder == null)
			return null;
		CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> future = holder.func_219276_a(status, field_217237_a);
		while (!future.isDone() && field_217237_a.runWork(System.nanoTime() + BEHIND_WORK_NANOS)) {
		}
		// A chunk that is not done gives null here; Minecraft's throws an IllegalStateException
		// when a chunk asked to load is not there.
		Either<IChunk, ChunkHolder.IChunkLoadingError> either = future.getNow(null);
		return either == null ? null : either.left().orElse(null);
	}

	/** save: writes the changed chunks; with flush they are forced to the disk */
	public void func_217210_a(boolean flush) {
		syncChunkUpdates();
		field_217237_a.func_219226_a(flush);
	}

	/** tick: expires tickets, moves the players' tickets, applies the ticket changes, runs chunk work, light work, and the time players spend near chunks */
	public void func_217207_a(BooleanSupplier hasTimeLeft) {
		distanceManager.tick();
		updatePlayerTickets();
		syncChunkUpdates();
		field_217237_a.runWork(System.nanoTime() + (hasTimeLeft.getAsBoolean() ? WORK_NANOS : BEHIND_WORK_NANOS));
		lightManager.func_215588_z_();
		tickInhabitedTime();
	}

	private void updatePlayerTickets() {
		Map<UUID, ChunkPos> current = new HashMap<>();
		for (ServerPlayerEntity player : world.func_217369_A())
			if (player.func_70089_S())
				current.put(player.func_110124_au(), new ChunkPos(player.func_233580_cy_()));
		for (Iterator<Map.Entry<UUID, ChunkPos>> iterator = playerChunks.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<UUID, ChunkPos> entry = iterator.next();
			if (!entry.getValue().equals(current.get(entry.getKey()))) {
				distanceManager.func_219345_b(TicketType.PLAYER, entry.getValue(), 33 - PLAYER_RADIUS, entry.getKey());
				iterator.remove();
			}
		}
		for (Map.Entry<UUID, ChunkPos> entry : current.entrySet())
			if (playerChunks.putIfAbsent(entry.getKey(), entry.getValue()) == null)
				distanceManager.func_219356_a(TicketType.PLAYER, entry.getValue(), 33 - PLAYER_RADIUS, entry.getKey());
	}

	/** each loaded FULL chunk whose centre is within 128 blocks of a player gains a tick of inhabited time */
	private void tickInhabitedTime() {
		LongOpenHashSet counted = new LongOpenHashSet();
		for (ServerPlayerEntity player : world.func_217369_A()) {
			BlockPos pos = player.func_233580_cy_();
			int chunkX = pos.func_177958_n() >> 4, chunkZ = pos.func_177952_p() >> 4;
			for (int x = chunkX - 8; x <= chunkX + 8; x++)
				for (int z = chunkZ - 8; z <= chunkZ + 8; z++) {
					long key = ChunkPos.func_77272_a(x, z);
					double dx = (x << 4) + 8 - pos.func_177958_n(), dz = (z << 4) + 8 - pos.func_177952_p();
					ChunkHolder holder = getChunkIfPresent(key);
					IChunk chunk = holder == null ? null : holder.chunk;
					if (chunk instanceof Chunk && holder.func_219299_i() <= 33 && dx * dx + dz * dz <= 128 * 128 && counted.add(key)) {
						chunk.setInhabitedTime(chunk.getInhabitedTime() + 1);
						chunk.func_177427_f(true);
					}
				}
		}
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
