/*
 * Tracks one 32 by 32 region's chunks through a ChunkProcess. init filters the chunk bits against
 * the region file and the stored region state. startTask builds a coordinate array and a parallel
 * future array and hands both to the task type. The caller then polls trackProgress until
 * FINISHED, and trackUnloading until UNLOADED. The process memory records each region's stage: 1
 * is main step started, 2 is main step unloaded and awaiting the sub step, 3 is sub step started
 * and 4 is done.
 */
package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.DataInputStream;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.LongPredicate;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorldLightManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.common.base.PregenEvent;
import velrifen.common.utils.misc.Area;
import velrifen.common.utils.misc.ChunkWrapper;
import velrifen.common.utils.misc.TrackedRegionFile;

public class ChunkEntry {

	/**
	 * Distinct powers of two, combined in flags, so that each stage can be set or cleared on its
	 * own.
	 */
	public static final int STARTED = 1;
	public static final int FINISHED = 2;
	public static final int IS_SUB_STEP = 4;
	public static final int UNLOADED = 8;
	public static final int TASK_FINISHED = 16;
	public static final int RETRO_GENNING = 32;
	public static final int SKIP_MAIN = 64;

	/**
	 * Bit i stands for the local chunk (i % 32, i / 32); a cleared bit is never generated.
	 */
	private BitSet chunksToGenerate;
	/**
	 * Chunk coordinates of the region's corner chunk; local offsets are added to it to get world
	 * chunk positions.
	 */
	private ChunkPos regionFilePos;
	private Area boundingBox;
	private ChunkProcess process;

	private int maxSize = 0;
	/**
	 * Starts equal to maxSize; validation lowers it for each chunk it removes, so it must keep
	 * matching the count of set bits.
	 */
	private int generationSize = 0;
	private int unloadProgress = 0;
	private int retrogenProgress = 0;

	/**
	 * chunks and tasks are parallel arrays of length generationSize. They are created by
	 * generateCache and nulled once unloading completes.
	 */
	private long[] chunks;
	private CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] tasks;

	private CompletableFuture<Void> validationTask;
	private CompletableFuture<Void> retrogenTask;

	/**
	 * Bits of the constants above.
	 */
	private int flags = 0;

	/**
	 * Non-null only when regenerating; bit i marks that tasks[i] has already had its Generated
	 * event posted.
	 */
	private BitSet chunksToEvent = null;

	public ChunkEntry(ChunkProcess process, ChunkPos regionFilePos, BitSet chunksToGenerate) {
		this.process = process;
		this.chunksToGenerate = chunksToGenerate;
		this.regionFilePos = regionFilePos;

	}

	/**
	 * Returns true when the region has nothing left to do, either because its stored state is 4 or
	 * because every chunk was filtered out.
	 */
	public boolean init(ChunkProcess.RegionProvider provider, boolean regenerate, LongPredicate filter) {
		int regionState = process.getMemory().getState(regionFilePos.func_201841_a());
		if (regionState == 4)
			return true;
		BitSet curFile = provider.get(regionFilePos.field_77276_a, regionFilePos.field_77275_b);

		for (int i = 0; i < 1024; i++)
			if (chunksToGenerate.get(i)) {
				// Chunks are dropped only for an untouched region (state 0), when isChunkValid
				// says no work is needed and the filter accepts them. In state 2, for example,
				// every set bit is kept and counted.
				if (regionState < 1 && !isChunkValid(i % 32, i / 32, curFile, regenerate, provider) && (filter == null
						|| filter.test(ChunkPos.func_77272_a(regionFilePos.field_77276_a + i % 32,
								regionFilePos.field_77275_b + i / 32))))
					chunksToGenerate.clear(i);
				else
					maxSize++;
			}
		generationSize = maxSize;
		if (regenerate)
			chunksToEvent = new BitSet(generationSize);
		// State 2 or 3 means the main step already ran, so only the sub step remains.
		if (regionState >= 2)
			flags |= SKIP_MAIN;
		// Built after filtering, so the box covers only the chunks still to be processed.
		boundingBox = new Area(regionFilePos, chunksToGenerate);
		return maxSize == 0;
	}

	/**
	 * generateCache runs first because the task type fills the tasks array it is given.
	 */
	public void startTask(boolean isMainTask) {
		generateCache();

		if (isMainTask) {
			process.getTaskType().startMainTask(chunks, tasks, this, process);
			process.getMemory().addEntry(regionFilePos, 1);
		} else {
			process.getTaskType().startSubTask(chunks, tasks, process);
			process.getMemory().addEntry(regionFilePos, 3);
			flags |= IS_SUB_STEP;
		}
		flags |= STARTED;
		// Clearing FINISHED and UNLOADED and resetting unloadProgress lets the same entry be run
		// again for the sub step after its main step unloaded.
		flags &= ~(FINISHED | UNLOADED);
		unloadProgress = 0;
	}

	/**
	 * Returns -1 while validating, otherwise the number of finished chunks; FINISHED is set once
	 * every future is done and, for retrogen, every chunk has been retrogenned.
	 */
	public int trackProgress() {
		if (isValidating())
			return -1;
		if (chunksToGenerate.isEmpty())
			return 0;
		int gen = 0;
		for (int i = 0, m = tasks.length; i < m; i++)
			if (tasks[i].isDone())
				gen++;
		if (gen == generationSize) {
			// For a BLOCK_POST main step, each completed primer is given a fixed status, the flag
			// set by func_177427_f, and the world's light manager before its events are posted.
			if (process.getTaskType() == GenerationType.BLOCK_POST && (flags & IS_SUB_STEP) == 0) {
				ServerWorldLightManager manager = process.getWorld().func_72863_F().func_212863_j_();
				for (int i = 0; i < tasks.length; i++) {
					IChunk chunk = tasks[i].getNow(Either.left(null)).left().get();
					if (chunk instanceof ChunkPrimer) {
						((ChunkPrimer) chunk).func_201574_a(ChunkStatus.field_222613_i);
						chunk.func_177427_f(true);
						((ChunkPrimer) chunk).func_217306_a(manager);
					}
				}
				if (chunksToEvent != null) {
					postEvents();
					chunksToEvent.clear();
				}
			}
			else if (process.getTaskType() == GenerationType.RETROGEN) {
				// While an earlier retrogen batch is still running, progress reads 0 and nothing
				// new is started.
				if (retrogenTask != null && !retrogenTask.isDone())
					return 0;
				retrogenTask = null;

				// Retrogen runs at most 50 chunks per call. With 120 chunks, successive calls
				// return 50 and 100, and the third call reaches 120 and sets FINISHED.
				for (int i = 0; i < 50 && retrogenProgress < tasks.length; i++)
					retrogenChunk(tasks[retrogenProgress++].getNow(Either.left(null)).left().get());

				if (chunksToEvent != null)
					postEvents();
				if (retrogenProgress < generationSize)
					return retrogenProgress;
				gen = retrogenProgress;
			}
			else {
				if (chunksToEvent != null) {
					postEvents();
					chunksToEvent.clear();
				}
			}
			flags |= FINISHED;
		}
		else if(process.getTaskType() == GenerationType.RETROGEN)
			gen = 0;
		else {
			if (chunksToEvent != null)
				postEvents();
		}
		return gen;
	}

	@SuppressWarnings("unchecked")
	public void postEvents() {
		if (tasks == null)
			return;
		for (int i = 0; i < tasks.length; i++)
			if (!chunksToEvent.get(i) && tasks[i].isDone()) {
				IChunk chunk = tasks[i].getNow(Either.left(null)).left().get();
				if (chunk == null)
					continue;
				chunksToEvent.set(i);
				MinecraftForge.EVENT_BUS.post(
						new PregenEvent.Generated(process.getWorld(), process.taskName, process.taskId, chunk));
			}
	}

	/**
	 * Only full Chunk instances are retrogenned, together with their loaded neighbourhood.
	 */
	public void retrogenChunk(IChunk chunk) {
		if (!(chunk instanceof Chunk))
			return;
		RetrogenManager.INSTANCE.retrogenChunks((Chunk) chunk, getChunks(chunk));
	}

	/**
	 * Collects the 17 by 17 block of chunks within 8 on each axis, row by row in z. It returns
	 * null as soon as any of them is not yet loaded.
	 */
	public List<IChunk> getChunks(IChunk chunk) {
		int x = chunk.func_76632_l().field_77276_a;
		int z = chunk.func_76632_l().field_77275_b;
		List<IChunk> chunks = new ObjectArrayList<>();
		for (int k = -8; k <= 8; k++)
			for (int l = -8; l <= 8; l++) {

				Chunk c = (Chunk) process.getChunk(ChunkPos.func_77272_a(x + l, z + k)).getNow(Either.left(null))
						.left().get();
				if (c == null)
					return null;
				chunks.add(new ChunkWrapper(c));
			}
		return chunks;
	}

	public int trackUnloading() {
		// Unloads in slices of 100 chunks for a main step and 25 for a sub step. A main step of
		// 230 chunks ends at 100, then 200, then 230, and then it is marked UNLOADED.
		int end = Math.min(unloadProgress + ((flags & IS_SUB_STEP) == 0 ? 100 : 25), generationSize);
		if ((flags & IS_SUB_STEP) != 0 && process.getTaskType().hasSubTask())
			process.getTaskType().unloadSubTask(chunks, unloadProgress, end, process);
		else
			process.getTaskType().unloadMainTask(chunks, unloadProgress, end, process);
		unloadProgress = end;

		if (unloadProgress == generationSize) {
			flags |= UNLOADED;
			chunks = null;
			tasks = null;
			// A main step of a type with a sub step records state 2 so the sub step can follow;
			// any other step ends the entry with state 4.
			if ((flags & IS_SUB_STEP) == 0 && process.getTaskType().hasSubTask())
				process.getMemory().addEntry(regionFilePos, 2);
			else {
				flags |= TASK_FINISHED;
				process.getMemory().addEntry(regionFilePos, 4);
			}
		}
		return unloadProgress;
	}

	/**
	 * Completing the validation future makes isValidating false at once. Then every chunk from
	 * unloadProgress onward is unloaded in a single pass.
	 */
	public void interrupt() {
		if (validationTask != null && !validationTask.isDone())
			validationTask.complete(null);

		if (chunks != null) {
			if ((flags & IS_SUB_STEP) == 0)
				process.getTaskType().unloadMainTask(chunks, unloadProgress, generationSize, process);
			else
				process.getTaskType().unloadSubTask(chunks, unloadProgress, generationSize, process);
		}
	}

	public boolean isValidating() {
		return validationTask != null && !validationTask.isDone();
	}

	public boolean isStarted() {
		return (flags & STARTED) != 0;
	}

	public boolean isFinished() {
		return (flags & FINISHED) != 0;
	}

	public boolean hasSubTask() {
		return process.getTaskType().hasSubTask();
	}

	public boolean isSkipped() {
		return (flags & SKIP_MAIN) != 0;
	}

	public void removeSkip() {
		flags &= ~SKIP_MAIN;
	}

	public boolean isUnloaded() {
		return (flags & UNLOADED) != 0;
	}

	public boolean isTaskFinished() {
		return (flags & TASK_FINISHED) != 0;
	}

	@SuppressWarnings("unchecked")
	void checkAccuratly(Executor executor) {
		boolean cut = process.getTaskType() == GenerationType.POST_GEN
				|| process.getTaskType() == GenerationType.RETROGEN;

		if (process.getFile(regionFilePos) == null) {
			if (process.getTaskType() == GenerationType.POST_GEN || process.getTaskType() == GenerationType.RETROGEN) {
				chunksToGenerate.clear();
				generationSize = 0;
			}
			return;
		}
		// The scan runs on the executor and shrinks chunksToGenerate and generationSize as it
		// goes; validationTask is cleared afterwards on the server thread.
		validationTask = CompletableFuture.runAsync(() -> {
			TrackedRegionFile tracked = process.getFile(regionFilePos);
			if (tracked == null)
				return;
			// Retrogen drops chunks stored as protochunks; every other type drops chunks already
			// stored as full level chunks.
			ChunkStatus.Type type = process.getTaskType() == GenerationType.RETROGEN ? ChunkStatus.Type.PROTOCHUNK
					: ChunkStatus.Type.LEVELCHUNK;
			for (int i = 0; i < 1024; i++)
				if (chunksToGenerate.get(i)) {
					ChunkPos chunkPos = new ChunkPos(i % 32, i / 32);
					if (!tracked.func_222662_b(chunkPos)) {
						// A chunk missing from the file is dropped only for POST_GEN and RETROGEN,
						// which need it to exist.
						if (cut) {
							chunksToGenerate.clear(i);
							generationSize--;
						}
					} else {
						// A closed file is reopened; a file that is gone ends the validation.
						if (!tracked.isValid() && (tracked = process.getFile(regionFilePos)) == null)
							return;
						try (DataInputStream stream = tracked.func_222666_a(chunkPos)) {
							if (ChunkSerializer.func_222651_a(CompressedStreamTools.func_74794_a(stream)) == type) {
								chunksToGenerate.clear(i);
								generationSize--;
							}
						} catch (Exception e) {
							ChunkVelrifen.LOGGER.info("This should never happen!");
							ChunkVelrifen.LOGGER.catching(e);
						}
						process.validationProgress.addAndGet(1);
					}
				}

		}, executor).thenAcceptAsync((neverEvenUsed) -> {
			validationTask = null;
		}, ServerLifecycleHooks.getCurrentServer());
	}

	/**
	 * Returns true when the chunk still needs processing. The terrain types need chunks that are
	 * not fully generated, NORMAL_GEN needs every chunk, and POST_GEN and RETROGEN need chunks
	 * that already exist.
	 */
	protected boolean isChunkValid(int x, int z, BitSet file, boolean regenerate, ChunkProcess.RegionProvider provider) {
		switch (process.getTaskType()) {
		case TERRAIN_ONLY:
			return isChunkGenerated(x, z, file, false, regenerate, provider) != ActionResultType.SUCCESS;
		case BLOCK_POST:
			return isChunkGenerated(x, z, file, false, regenerate, provider) != ActionResultType.SUCCESS;
		case FAST_CHECK_GEN:
			return isChunkGenerated(x, z, file, false, regenerate, provider) != ActionResultType.SUCCESS;
		case NORMAL_GEN:
			return true;
		case POST_GEN:
			return isChunkGenerated(x, z, file, true, regenerate, provider) == ActionResultType.SUCCESS;
		case RETROGEN:
			return isChunkGenerated(x, z, file, true, regenerate, provider) == ActionResultType.SUCCESS;
		}
		return false;
	}

	/**
	 * SUCCESS means the chunk counts as generated: either the chunk provider reports it, or it is
	 * in the region bits and not unfinished. PASS means it is absent or unfinished, and FAIL means
	 * the region file has no chunks at all.
	 */
	protected ActionResultType isChunkGenerated(int chunkX, int chunkZ, BitSet file, boolean fullCheck,
			boolean regenerate, ChunkProcess.RegionProvider provider) {
		int x = regionFilePos.field_77276_a + chunkX;
		int z = regionFilePos.field_77275_b + chunkZ;
		if (process.getProvider().func_73149_a(x, z))
			return ActionResultType.SUCCESS;

		if (file.isEmpty())
			return ActionResultType.FAIL;
		if (file.get(chunkZ * 32 + chunkX)) {
			if (!fullCheck && isUnfinished(x, z, provider))
				return ActionResultType.PASS;
			return ActionResultType.SUCCESS;
		}
		return ActionResultType.PASS;
	}

	/**
	 * A chunk counts as unfinished if any chunk up to 25 away along the four axis directions is
	 * missing. For example, chunk x 10 with x 35 absent is unfinished.
	 */
	protected boolean isUnfinished(int x, int z, ChunkProcess.RegionProvider provider) {
		for (int i = 1; i < 26; i++)
			if (!provider.getChunk(x + i, z) || !provider.getChunk(x - i, z) || !provider.getChunk(x, z + i)
					|| !provider.getChunk(x, z - i))
				return true;
		return false;
	}

	/**
	 * The distance is squared so no root is needed, and computed in long so distant regions cannot
	 * overflow an int.
	 */
	long getDistanceToCenter(ChunkPos center) {
		long x = regionFilePos.field_77276_a - center.field_77276_a;
		long z = regionFilePos.field_77275_b - center.field_77275_b;
		return (x * x) + (z * z);
	}

	@SuppressWarnings("unchecked")
	void generateCache() {
		if (chunks == null) {
			chunks = new long[generationSize];
			int j = 0;
			for (int i = 0; i < 1024; i++)// Convert to actual coordinates
				if (chunksToGenerate.get(i))// Only add chunks that need generating
					chunks[j++] = ChunkPos.func_77272_a(regionFilePos.field_77276_a + i % 32,
							regionFilePos.field_77275_b + i / 32);
		}
		if (tasks == null)
			tasks = new CompletableFuture[generationSize];
	}

	public Area getBoundingBox() {
		return boundingBox;
	}

	public int getTotalSize() {
		return maxSize;
	}

	public int getGenerationSize() {
		return generationSize;
	}

	/**
	 * While this future is unfinished, trackProgress starts no further retrogen batch.
	 */
	public void setRetrogenTask(CompletableFuture<Void> allOf) {
		retrogenTask = allOf;
		
	}
}
