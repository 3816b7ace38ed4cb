/*
 * Keeps region entries for a biome map around a center region. `updateRegion` evicts entries
 * outside the x/z range and creates missing ones, handing one task per new region to
 * `renderTasks`, which is built with `THREADS` and orders tasks by `sort`, nearest first. Each
 * task reuses bytes still held by the saver, reads the region's `.dat` file, or generates the
 * data. `onTick` drains finished tasks through `process`, which queues each valid result for
 * painting and for saving, and then paints at most 30 entries per tick. `renderIndex` marks a
 * generation: `refreshInfo` and `invalidate` bump it so results from earlier tasks are dropped.
 */
package velrifen.client.biomeView.manager;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.gen.feature.StructureFeature;

import velrifen.client.biomeView.texture.TextureManager;
import velrifen.client.biomeView.utils.IAreaRenderer;

public class GridManager
{
	/**
	 * One less than the processor count, which is 0 on a single-core machine.
	 */
	public static final int THREADS = Runtime.getRuntime().availableProcessors() - 1;
	SortedTaskManager<GridEntry, SimpleTask> renderTasks = new SortedTaskManager<>(THREADS, this::sort);
	SavingQueue saver = new SavingQueue();
	/**
	 * Every entry currently in range, whether generated or not.
	 */
	Long2ObjectMap<GridEntry> allEntries = new Long2ObjectLinkedOpenHashMap<>();
	/**
	 * Entries whose task has been queued but whose result has not yet come back through process.
	 */
	Long2ObjectMap<GridEntry> generating = new Long2ObjectLinkedOpenHashMap<>();
	PriorityQueue<GridEntry> todo = new ObjectArrayFIFOQueue<>();
	/**
	 * Long.MAX_VALUE and ranges of -1 mean "nothing cached", forcing the next updateRegion to
	 * rebuild.
	 */
	long lastRegion = Long.MAX_VALUE;
	int lastXRange = -1, lastZRange = -1;
	int renderIndex;

	public void refreshInfo(TextureManager manager)
	{
		// Bumping renderIndex makes process discard results from tasks created before this call.
		this.renderIndex++;
		this.renderTasks.clear();
		this.generating.clear();
		this.todo.clear();
		this.allEntries.forEach((pos, entry) -> entry.remove(manager));
		this.allEntries.clear();
		this.lastXRange = -1;
		this.lastZRange = -1;
		this.lastRegion = Long.MAX_VALUE;
	}

	public void invalidate(TextureManager manager)
	{
		this.refreshInfo(manager);
		this.saver.onSeedChanged();
	}

	private void process(IWorldProvider worldProvider, GridEntry result)
	{
		// Only this entry is removed: a newer task for the same region may be in flight.
		this.generating.remove(result.getRegionFile(), result);
		// Results that failed, or that belong to an earlier generation, are neither painted nor
		// saved.
		if (!result.isGenerated() || result.getRenderIndex() != this.renderIndex) return;
		this.todo.enqueue(result);
		this.saver.enqueue(worldProvider.getBasePath(),
				worldProvider.getDimension(),
				worldProvider.getStructures(),
				result);
	}

	public void onTick(long centerPos, int xRange, int zRange, TextureManager manager, IWorldProvider provider)
	{
		this.updateRegion(centerPos, xRange, zRange, manager, provider);
		this.renderTasks.drainQueue(provider, this::process);
		// Entries evicted since they were queued, or not generated, are skipped but still count
		// toward the 30.
		for (int i = 0; i < 30 && !this.todo.isEmpty(); i++)
		{
			GridEntry entry = this.todo.dequeue();
			if (!this.allEntries.containsKey(entry.getRegionFile())) continue;
			if (!entry.isGenerated()) continue;
			entry.drawToTexture(manager, provider);
		}
	}

	private void updateRegion(long centerPos, int renderZoneX, int renderZoneZ, TextureManager manager, IWorldProvider provider)
	{
		// A region is 512 blocks wide, so >> 9 turns block X and Z into region coordinates. For
		// example, block X -1 gives region -1 and block 1023 gives region 1.
		long newReg = ChunkPos.func_77272_a(BlockPos.func_218290_b(centerPos) >> 9, BlockPos.func_218282_d(centerPos) >> 9);
		if (this.lastRegion == newReg && this.lastXRange == renderZoneX && this.lastZRange == renderZoneZ) return;
		this.lastRegion = newReg;
		this.lastXRange = renderZoneX;
		this.lastZRange = renderZoneZ;
		int regX = ChunkPos.func_212578_a(newReg);
		int regZ = ChunkPos.func_212579_b(newReg);
		Iterator<GridEntry> iterator = allEntries.values().iterator();
		while (iterator.hasNext())
		{
			GridEntry grid = iterator.next();
			// An entry farther than renderZoneX or renderZoneZ on either axis loses its texture
			// and is dropped; all others are kept.
			if (!(Math.abs(regX - grid.getRegionX()) > renderZoneX || Math.abs(regZ - grid.getRegionZ()) > renderZoneZ)) continue;
			grid.remove(manager);
			iterator.remove();
		}
		List<SimpleTask> tasks = new ObjectArrayList<>();
		for (int i = -renderZoneX; i <= renderZoneX; i++)
		{
			for (int j = -renderZoneZ; j <= renderZoneZ; j++)
			{
				long regionPos = ChunkPos.func_77272_a(regX + i, regZ + j);
				if (allEntries.containsKey(regionPos)) continue;
				// An entry still in generating is reused, so re-entering the range before its task
				// finishes does not queue a second task.
				GridEntry entry = this.generating.get(regionPos);
				boolean add = entry == null;
				if (entry == null)
				{
					entry = new GridEntry(regionPos, this.renderIndex);
				}
				entry.preloadTexture(manager);
				this.allEntries.put(regionPos, entry);

				if (add)
				{
					this.generating.put(regionPos, entry);
					tasks.add(new SimpleTask(provider, entry));
				}
			}
		}
		this.renderTasks.addTasks(tasks);
	}

	public LongList render(MatrixStack stack, IAreaRenderer renderer, Registry<StructureFeature<?, ?>> structures)
	{
		LongList regions = new LongArrayList();
		// Returns the keys of every entry in range, including entries that GridEntry.render
		// skipped for lack of a texture.
		for (GridEntry entry : this.allEntries.values())
		{
			entry.render(stack, renderer);
			regions.add(entry.getRegionFile());
		}
		return regions;
	}

	/**
	 * Also true for regions that were never requested.
	 */
	public boolean isFinished(long region)
	{
		return !this.generating.containsKey(region);
	}

	public GridEntry getEntryForBlockPos(long blockPos)
	{
		return this.allEntries.get(ChunkPos.func_77272_a(BlockPos.func_218290_b(blockPos) >> 9, BlockPos.func_218282_d(blockPos) >> 9));
	}

	public GridEntry getForPos(long pos)
	{
		return this.allEntries.get(pos);
	}

	public int getTaskLeft()
	{
		return this.renderTasks.getActiveTasks() + this.todo.size();
	}

	/**
	 * Sorts nearest first by squared region distance from the last center. Evicted entries score
	 * -1 and sort ahead of all others, and their tasks return at once.
	 */
	private int sort(SimpleTask a, SimpleTask b)
	{
		return Long.compare(a.distanceTo(this.lastRegion), b.distanceTo(this.lastRegion));
	}

	public void remove()
	{
		this.renderTasks.shutdown();
		this.saver.close();
	}

	private class SimpleTask extends SortedTaskManager.OutputTask<GridEntry>
	{
		IWorldProvider provider;
		GridEntry grid;

		public SimpleTask(IWorldProvider provider, GridEntry grid)
		{
			this.provider = provider;
			this.grid = grid;
		}

		@Override
		protected GridEntry process()
		{
			// A task whose region was evicted before it ran returns the entry untouched.
			if (!GridManager.this.allEntries.containsKey(this.grid.getRegionFile())) return this.grid;
			byte[] data = this.tryLoadData();
			if (data != null)
			{
				this.grid.load(this.provider, this.provider.getStructures(), data);
			} else this.grid.update(this.provider);
			return this.grid;
		}

		private long distanceTo(long region)
		{
			if (!GridManager.this.allEntries.containsKey(this.grid.getRegionFile())) return -1;
			long dX = Math.abs(ChunkPos.func_212578_a(region) - this.grid.getRegionX());
			long dZ = Math.abs(ChunkPos.func_212579_b(region) - this.grid.getRegionZ());
			return dX * dX + dZ * dZ;
		}

		private byte[] tryLoadData()
		{
			// Bytes still waiting in the saver are preferred over the file.
			byte[] data = GridManager.this.saver.getIfSaving(this.provider.getDimension(), this.grid.getRegionFile());
			if (data != null) return data;

			// The path is the base path, then a folder named from the dimension's string with '.'
			// and '-' replaced by '_', then r.<x>.<z>.dat. For example, region (1, -1) reads
			// r.1.-1.dat.
			Path file = this.provider.getBasePath()
					  .resolve(this.provider.getDimension()
							  .func_240901_a_()
							  .func_110623_a()
							  .replaceAll("[.-]", "_"))
					  .resolve("r." + this.grid.getRegionX() + "." + this.grid.getRegionZ() + ".dat");
			if (Files.exists(file))
			{
				try
				{
					return Files.readAllBytes(file);
				} catch (Exception e)
				{
					// A read failure is printed and falls through to null, so the region is
					// generated instead.
					e.printStackTrace();
				}
			}
			return null;
		}

	}
}
