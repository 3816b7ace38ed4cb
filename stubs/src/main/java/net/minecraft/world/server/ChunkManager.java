// Stand-in for Minecraft's ChunkManager: the chunk holders of a dimension over its chunk and poi storage; holders follow the ticket levels, their futures are completed by loading and generating on the thread that runs the work (the tick thread), and dropped holders save their chunks.
package net.minecraft.world.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.base.mixins.common.storage.ChunkManagerMixin;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.chunk.storage.ChunkLoader;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkDataEvent;
import net.minecraftforge.event.world.ChunkEvent;

public class ChunkManager extends ChunkLoader implements ChunkManagerMixin {
	private static final Logger LOGGER = LogManager.getLogger();
	/** MAX_LOADED_LEVEL: holders exist up to this ticket level */
	public static final int field_219249_a = 33 + ChunkStatus.func_222600_b();
	private static final List<ChunkStatus> STATUSES = ChunkStatus.func_222582_a();

	private final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
	/** the holders with futures still waiting */
	private final LongLinkedOpenHashSet pending = new LongLinkedOpenHashSet();
	private final ServerWorld world;
	private final ChunkGenerator generator;
	private final PointOfInterestManager pointOfInterestManager;
	private final IChunkStatusListener progressListener;
	private boolean working;
	/** futures made waiting so far (new work counts as progress of a pass of runWork) */
	private long scheduled;

	public ChunkManager(ServerWorld world, File folder, ChunkGenerator generator, boolean sync, IChunkStatusListener progressListener) {
		super(new File(folder, "region"), sync);
		this.world = world;
		this.generator = generator;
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

	/** setChunkLevel: makes or moves the holder at a position (at 33 or below its FULL chunk is asked for); past the loaded range its chunk is saved and the holder dropped */
	public synchronized ChunkHolder func_219220_a(long pos, int level) {
		ChunkHolder holder = holders.get(pos);
		if (level <= field_219249_a) {
			if (holder == null)
				holders.put(pos, holder = new ChunkHolder(new ChunkPos(pos), level));
			else
				holder.func_219292_a(level);
			holder.failAbove(ChunkHolder.func_219278_b(level));
			if (level <= 33)
				holder.func_219276_a(ChunkStatus.field_222617_m, this);
			return holder;
		}
		if (holder == null)
			return null;
		// A dropped holder is saved and unloaded right here, and no ChunkEvent.Unload is posted.
		// Minecraft queues it and saves it once its work is done, and Forge posts the unload
		// event.
		holders.remove(pos);
		pending.remove(pos);
		holder.func_219292_a(level);
		holder.failAbove(null);
		IChunk chunk = holder.chunk;
		if (chunk != null) {
			saveChunk(chunk);
			pointOfInterestManager.func_219112_a(holder.func_219277_h());
			if (chunk instanceof Chunk)
				unloadFull((Chunk) chunk);
		}
		if (progressListener != null)
			progressListener.func_219508_a(holder.func_219277_h(), null);
		return null;
	}

	/** schedule: a future of the holder's chunk at the status, done at once when the chunk got there, else completed by runWork */
	public synchronized CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> func_219244_a(ChunkHolder holder, ChunkStatus status) {
		IChunk chunk = holder.chunk;
		if (chunk != null && chunk.func_201589_g().func_209003_a(status))
			return CompletableFuture.completedFuture(Either.left(chunk));
		pending.add(holder.func_219277_h().func_201841_a());
		scheduled++;
		return new CompletableFuture<>();
	}

	/**
	 * Runs chunk work on the calling thread until the deadline (System.nanoTime) or until nothing can move: chunks are read from the
	 * region files or begun empty, advanced one status at a time once their neighbours within the step's task range have the step's
	 * parent status (asking those neighbours for it), and made FULL; waiting futures complete here. Whether anything moved.
	 */
	public synchronized boolean runWork(long deadline) {
		// A call made while work runs, such as a nested getChunk from a load listener, returns
		// false at once, so that chunk is not produced. Minecraft's main thread keeps driving its
		// tasks until the chunk is done.
		if (working)
			return false;
		working = true;
		boolean moved = false;
		try {
			boolean progress = true;
			while (progress && !pending.isEmpty() && System.nanoTime() < deadline) {
				long scheduledBefore = scheduled;
				progress = false;
				for (long pos : pending.toLongArray()) {
					ChunkHolder holder = holders.get(pos);
					ChunkStatus target = holder == null ? null : holder.getWaitingStatus();
					if (target == null) {
						pending.remove(pos);
						continue;
					}
					progress |= advance(holder, target);
					holder.completeFutures();
					if (holder.getWaitingStatus() == null)
						pending.remove(pos);
					if (System.nanoTime() >= deadline)
						break;
				}
				progress |= scheduled != scheduledBefore;
				moved |= progress;
			}
		} finally {
			working = false;
		}
		return moved;
	}

	private boolean advance(ChunkHolder holder, ChunkStatus target) {
		IChunk chunk = holder.chunk;
		if (chunk == null) {
			load(holder);
			return true;
		}
		ChunkStatus current = chunk.func_201589_g();
		if (current.func_209003_a(target))
			return false;
		ChunkStatus next = STATUSES.get(current.func_222584_c() + 1);
		int range = next.func_202128_c();
		ChunkPos pos = holder.func_219277_h();
		List<IChunk> region = new ArrayList<>();
		boolean ready = true;
		for (int dz = -range; dz <= range; dz++)
			for (int dx = -range; dx <= range; dx++) {
				ChunkHolder neighbour = dx == 0 && dz == 0 ? holder : holders.get(ChunkPos.func_77272_a(pos.field_77276_a + dx, pos.field_77275_b + dz));
				IChunk other = neighbour == null ? null : neighbour.chunk;
				if (other == null || !other.func_201589_g().func_209003_a(current)) {
					ready = false;
					if (neighbour != null)
						neighbour.func_219276_a(current, this);
				} else
					region.add(other);
			}
		if (!ready)
			return false;
		if (next == ChunkStatus.field_222617_m) {
			Chunk full = new Chunk(world, (ChunkPrimer) chunk);
			for (CompoundNBT nbt : ((ChunkPrimer) chunk).getEntities()) {
				Entity entity = ChunkSerializer.readEntity(world, nbt);
				if (entity != null)
					full.func_76612_a(entity);
			}
			loadFull(holder, full);
		} else {
			if (generator != null)
				generator.generateStep(next, world, (ChunkPrimer) chunk, new WorldGenRegion(world, region));
			((ChunkPrimer) chunk).func_201574_a(next);
		}
		if (progressListener != null)
			progressListener.func_219508_a(pos, next);
		return true;
	}

	/** reads the holder's chunk from its region file (a FULL one is loaded into the world), or begins an empty one */
	private void load(ChunkHolder holder) {
		ChunkPos pos = holder.func_219277_h();
		IChunk chunk = null;
		try {
			CompoundNBT nbt = getWorker().read(pos);
			if (nbt != null)
				chunk = ChunkSerializer.read(world, pos, nbt);
		} catch (Exception e) {
			LOGGER.error("Couldn't load chunk {}, generating it again", pos, e);
		}
		if (chunk instanceof Chunk)
			loadFull(holder, (Chunk) chunk);
		else
			holder.chunk = chunk == null ? new ChunkPrimer(pos) : chunk;
		if (progressListener != null)
			progressListener.func_219508_a(pos, holder.chunk.func_201589_g());
	}

	/** a FULL chunk joins the world: its block data and entities, its points of interest; ChunkEvent.Load is posted while it is the holder's loading chunk */
	private void loadFull(ChunkHolder holder, Chunk chunk) {
		holder.setLoadingChunk(chunk);
		try {
			for (TileEntity tile : chunk.func_177434_r().values()) {
				world.field_147482_g.add(tile);
				if (tile instanceof ITickableTileEntity)
					world.field_175730_i.add(tile);
			}
			for (Entity entity : chunk.getEntities())
				world.addEntityOfChunk(entity);
			pointOfInterestManager.checkConsistencyWithBlocks(chunk.func_76632_l(), chunk.func_76587_i());
			holder.chunk = chunk;
			MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, world));
		} finally {
			holder.setLoadingChunk(null);
		}
	}

	private void unloadFull(Chunk chunk) {
		world.field_147482_g.removeAll(chunk.func_177434_r().values());
		world.field_175730_i.removeAll(chunk.func_177434_r().values());
		for (Entity entity : chunk.getEntities())
			world.removeEntityOfChunk(entity);
	}

	/** writes a changed chunk (an empty one that was only begun is not written) and posts ChunkDataEvent.Save */
	private void saveChunk(IChunk chunk) {
		if (!chunk.isModified() || chunk.func_201589_g() == ChunkStatus.field_223226_a_)
			return;
		try {
			getWorker().func_227093_a_(chunk.func_76632_l(), ChunkSerializer.func_222648_a(world, chunk));
			chunk.func_177427_f(false);
		} catch (IOException e) {
			LOGGER.error("Failed to save chunk {}", chunk.func_76632_l(), e);
			return;
		}
		try {
			MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, world));
		} catch (RuntimeException e) {
			LOGGER.error("A listener failed on the save of chunk {}", chunk.func_76632_l(), e);
		}
	}

	/** save: writes every changed chunk and the changed points of interest; with flush the region files are forced to the disk */
	public synchronized void func_219226_a(boolean flush) {
		for (ChunkHolder holder : holders.values())
			if (holder.chunk != null)
				saveChunk(holder.chunk);
		pointOfInterestManager.saveAll();
		if (flush)
			try {
				getWorker().flush();
				pointOfInterestManager.getIOWorker().flush();
			} catch (IOException e) {
				LOGGER.error("Failed to flush the region files of {}", world.func_234923_W_(), e);
			}
	}

	@Override
	public void close() throws Exception {
		func_219226_a(true);
		pointOfInterestManager.close();
		super.close();
	}
}
