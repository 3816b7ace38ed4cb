/*
 * Drives chunk pregeneration for one ServerWorld. init turns a map of region keys with chunk
 * bitsets into ChunkEntry tasks and sorts them so the entries nearest the center sit at the list's
 * end, which is where drainIntoQueue and clearTasks take from. startTask places PREGEN_TICKET
 * tickets and collects the chunk holders' futures, and finishTickets releases those tickets.
 * Region files come through getFile from a shared most-recently-used cache that init, onTick and
 * getFile empty or trim. onTick also caps the point-of-interest storage that the constructor may
 * wrap, and onTaskFinished, also reached through interrupt, puts a plain linked map back in its
 * place.
 */
package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrays;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.io.File;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.LongPredicate;

import net.minecraft.util.concurrent.ITaskExecutor;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;
import net.minecraft.village.PointOfInterestData;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.DimensionType;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.ChunkTaskPriorityQueueSorter;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.chunk.storage.RegionSectionCache;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ChunkManager;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.server.TicketManager;
import net.minecraft.world.server.TicketType;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.MinecraftForge;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;
import velrifen.base.mixins.common.storage.TicketManagerMixin;
import velrifen.common.base.GenTaskStorage;
import velrifen.common.base.IInteruptable;
import velrifen.common.base.PregenEvent;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.collections.Long2ObjectCustomMap;
import velrifen.common.utils.misc.ReflectionHelper;
import velrifen.common.utils.misc.TrackedRegionFile;

/**
 * The Task processor contains the Processing information for the Generator
 */
public class ChunkProcess implements IInteruptable
{
    /**Universal Empty RUnnable*/
    public static final Runnable									EMPTY					= () -> {
																									};
	/**Universal False Boolean Supplier*/
	public static final BooleanSupplier								FALSE					= () -> false;
	/**
	 * Every ticket this class adds or removes uses this type; its comparator orders tickets by the
	 * long that ChunkPos.func_201841_a returns.
	 */
	private static final TicketType<ChunkPos>			PREGEN_TICKET					= TicketType.func_219484_a("chunkpregen", Comparator.comparingLong(ChunkPos::func_201841_a));

	/**List containing still available Tasks*/
	private ObjectArrayList<ChunkEntry>				tasks					= ObjectArrayList.wrap(new ChunkEntry[0]);
	/**The GenerationType context*/
	private GenerationType								genType;
	/**World and World Managers used for Chunk Generation & Checking*/
	private ServerWorld									world;
	private ServerChunkProvider							provider;
	private ChunkManager								manager;
	private TicketManager								ticketing;

	/**Region path helpers*/
	private File										regionFolder;

	/**Information about single Task*/
	private GenTaskStorage.ExecutionMemory	memory;
	/**
	 * Sum of getTotalSize over the entries init keeps; it is only ever added to.
	 */
	private long										totalChunks				= 0;
	/**
	 * Keyed by packed region coordinates. getAndMoveToFirst and putAndMoveToFirst keep the most
	 * recently used file at the front, so removeLast drops the least recently used one.
	 */
	private Long2ObjectLinkedOpenHashMap<RegionFile>	cache;
	/**Some Misc stuff*/
	private boolean										throwEvents				= false;
	/**
	 * When true, init and onTaskFinished leave the point-of-interest storage untouched and onTick
	 * skips trimming it.
	 */
	private boolean										disableMemoryLeak;
	/**Overall Progress of the Validation*/
	protected AtomicLong								validationProgress		= new AtomicLong();
	/**
	 * Sum of getTotalSize over the entries handed to checkAccuratly; getValidationProgress pairs
	 * it with validationProgress.
	 */
	private long										validationTotal;

	/**Lightning thread stuff*/
	private ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry>	lightTasks;
	private Long2ObjectMap<Optional<PointOfInterestData>>	pointsOfInterest;
	/**Lithium stuff to live without this POI mapped out*/
	private Long2ObjectMap<BitSet>								lithium;

	/**Spawn Information*/
	int														spawnX;
	int														spawnZ;
	String													taskName;
	UUID													taskId;

	public ChunkProcess(ServerWorld world, GenerationType type)
	{
	    genType = type;
		this.world = world;
        BlockPos pos = world.func_241135_u_();
		// Shifting right by 4 divides by 16 and rounds down, so -17 gives -2.
		spawnX = pos.func_177958_n() >> 4;
		spawnZ = pos.func_177952_p() >> 4;
		provider = world.func_72863_F();
		manager = provider.field_217237_a;
		ticketing = ((ServerChunkProviderMixin)provider).getTicketManager();

		// Points at the "region" folder of this dimension and creates it if it is missing, so
		// getFile looks up files in a folder that exists.
		regionFolder = new File(DimensionType.func_236031_a_(world.func_234923_W_(), world.func_73046_m().func_240776_a_(FolderName.field_237253_i_).getParent().toFile()), "region");
		if(!regionFolder.exists())
			regionFolder.mkdirs();

		lightTasks = ((TicketManagerMixin)ticketing).getLightTasks();

		cache = getCache(provider);
		disableMemoryLeak = PregenConfig.INSTANCE.disableMemoryLeakFix.get();
		// Read by reflection from a field named "columns" and may be null; hasLithium reports
		// which case holds.
		lithium = (Long2ObjectMap<BitSet>) ReflectionHelper.getValueSafe(RegionSectionCache.class, provider.func_217231_i(), new String[]{"columns"});
		Long2ObjectMap<Optional<PointOfInterestData>> map = ((RegionSectionCacheMixin)provider.func_217231_i()).getStorage();
		// With the lithium field present or the fix disabled, the storage map stays as it is.
		// onTick then trims it through its key iterator, or not at all when the fix is disabled.
		if(lithium != null || disableMemoryLeak)
			pointsOfInterest = map;
		else
		{
			if(map instanceof Long2ObjectCustomMap)
				pointsOfInterest = map;
			else
			{
				// Installs the wrapper as the manager's storage so onTick can evict by first key;
				// onTaskFinished swaps in a plain copy later.
				pointsOfInterest = new Long2ObjectCustomMap<>(map);
				((RegionSectionCacheMixin)provider.func_217231_i()).setStorage(pointsOfInterest);
			}
		}
	}

	/**
	 * Prepares the Process
	 * @param maps The ChunkPos Bi-Map of all Chunks & Regions defined as t be generated
	 * @param center The position the Tasks are sorted by distance to
	 * @param taskName The name of the task
	 * @param taskId The UUID of the task
	 * @param event If there are Events to be thrown
	 * @param progress A progress Report grabber 
	 */
	public void init(Long2ObjectMap<BitSet> maps, ChunkPos center, String taskName, UUID taskId, boolean event, IProcess.PrepareProgress progress)
	{
		// A dead progress report leaves every field as it was.
		if(!progress.isAlive())
			return;

		this.taskName = taskName;
		this.taskId = taskId;
		this.throwEvents = event;
		memory = TaskStorage.getGenStorage().getMemory(taskName);
		progress.growMax(maps.size());
		tasks.ensureCapacity(maps.size());
		// Closes and forgets cached region files before the scan, so RegionProvider reopens each
		// file through getFile.
		clearFiles();
		// One provider serves all entries, so each region's chunk bitset is read from disk at most
		// once during this init.
		RegionProvider region = new RegionProvider(this);
		PregenEvent.Check c;
		LongPredicate tester = null;
		if(event)
		{
			// Listeners of the Check event supply the predicate given to every entry. Without
			// events the tester stays null.
			MinecraftForge.EVENT_BUS.post(c = new PregenEvent.Check(world, taskName, taskId));
			tester = c.getPredicate();
		}
		for(Long2ObjectMap.Entry<BitSet> entry : Long2ObjectMaps.fastIterable(maps))
		{
			progress.growValue(1);
			// The key packs region coordinates; shifting left by 5 gives the region's first chunk,
			// so region (2,-1) starts at chunk (64,-32).
			ChunkEntry task = new ChunkEntry(this, new ChunkPos(ChunkPos.func_212578_a(entry.getLongKey()) << 5, ChunkPos.func_212579_b(entry.getLongKey()) << 5), entry.getValue());
			// An entry whose init returns true is dropped and adds nothing to totalChunks.
			if(!task.init(region, event, tester))
			{
				tasks.add(task);
				totalChunks+=task.getTotalSize();
			}
		}
		// Sorts by descending distance to center, so the nearest entry ends up last, where top and
		// pop read.
		ObjectArrays.parallelQuickSort(tasks.elements(), 0, tasks.size(), (o1, o2) -> Long.compare(o2.getDistanceToCenter(center), o1.getDistanceToCenter(center)));
		if(genType.requiresAccurateScan())
		{
			ChunkEntry[] entries = tasks.elements();
			// Walks from nearest to farthest, adding each entry's size to validationTotal before
			// queuing its accurate check.
			for(int i = tasks.size()-1; i >= 0; i--)
			{
				validationTotal+=entries[i].getTotalSize();
				entries[i].checkAccuratly(ChunkVelrifen.CHUNK_PROCESS_QUEUE);
			}
		}

		// Called with 1000 here and with 5 in onTaskFinished.
		provider.func_212863_j_().func_215598_a(1000);
	}

    /**
     * Calls Stuff after the Task is finished
     */
    public void onTaskFinished()
    {
        MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.Stopped(this.taskId));
        provider.func_212863_j_().func_215598_a(5);
        // The swap runs only when the lithium field is null and the fix is enabled. Otherwise the
        // storage map was never replaced.
        if(lithium != null || disableMemoryLeak)
            return;
        ((RegionSectionCacheMixin)provider.func_217231_i()).setStorage(new Long2ObjectLinkedOpenHashMap<>(pointsOfInterest));
    }

	/**
	 * Cancels all running Tasks and all Chunks requested for Generation
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void interrupt()
	{
	    // Interrupts every entry, empties the list, and then runs onTaskFinished; clearTasks skips
	    // that last step.
	    int m = tasks.size();
		for(int i = 0; i < m ; i++)
			tasks.get(i).interrupt();
		tasks.clear();
		onTaskFinished();
	}

	/**
	 * Cancels all Regions still left over for Generation,
	 * basically used once the removal of Tickets should start
	 */
	public void clearTasks()
	{
		// Pops from the end, so the nearest entries are interrupted first. Unlike interrupt, this
		// does not run onTaskFinished.
		while(!tasks.isEmpty())
			tasks.pop().interrupt();
	}

	/**
	 * Every 80 World Ticks it ensures Memory is properly cleared up
	 */
	public void onTick()
	{
		// The trimming below runs only on ticks where func_82737_E is a multiple of 80.
		if(world.func_82737_E() % 80 == 0)
		{
			int maxPois = PregenConfig.INSTANCE.poiLimit.get();
			if(!disableMemoryLeak && pointsOfInterest.size() > maxPois)
			{
			    long start = System.currentTimeMillis();
				PointOfInterestManager manager = provider.func_217231_i();
				if(pointsOfInterest instanceof Long2ObjectCustomMap)
				{
				    Long2ObjectCustomMap<Optional<PointOfInterestData>> map = (Long2ObjectCustomMap<Optional<PointOfInterestData>>) pointsOfInterest;
					// Each pass stops after about 10 ms, so a large excess is worked off over
					// several ticks. Every removed key is first handed to manager.func_219112_a as
					// a section position.
					while(pointsOfInterest.size() > maxPois && System.currentTimeMillis() - start < 10)
					{
						// The custom map is trimmed from its first key, in whatever order that map
						// keeps.
						manager.func_219112_a(SectionPos.func_218170_a(map.firstLongKey()).func_218155_u());
						map.removeFirst();
					}
				}
				else
				{
                    LongIterator iter = pointsOfInterest.keySet().iterator();
					while(iter.hasNext() && pointsOfInterest.size() > maxPois && System.currentTimeMillis() - start < 10)
					{
						manager.func_219112_a(SectionPos.func_218170_a(iter.nextLong()).func_218155_u());
						iter.remove();
					}
				}
			}
			// Trims the cache to 50 files here, while getFile only evicts once it holds 100.
			// Errors from closing are ignored.
			while(cache.size() > 50)
				try
				{
					cache.removeLast().close();
				} catch(Exception e)
				{}
		}
	}

	/**
	 * @return If any Task is currently in Validation Mode
     */
	public boolean isValidating()
	{
		if(tasks.isEmpty())
			return false;
		for(int i = tasks.size()-1; i >= 0; i--)
			if(tasks.get(i).isValidating())
				return true;
		return false;
	}

    /**
     * @return The Validation Progress of the Task as {progress, total}
     */
	public long[] getValidationProgress()
	{
		return new long[] { validationProgress.get(), validationTotal };
	}

	//Simple Getters
	public int getPointsOfInterest()
	{
		return pointsOfInterest.size();
	}

	/**
	 * Tries to drop all Tasks into the given {@link GeneratorQueue}
	 * @param workers The queue the Tasks are moved into
	 */
	public void drainIntoQueue(GeneratorQueue workers)
	{
		if(tasks.isEmpty())
			return;
		// Stops at the first entry the queue refuses, and that entry stays for a later call. An
		// entry is popped only after it is accepted, so none is lost.
		while(tasks.size() > 0)
			if(!workers.enqueue(tasks.top()))
				break;
			else
				tasks.pop();
	}

	/**
	 * Causes given Chunks to be Generated
	 * @param chunks A List containing all Chunks defined in {@link ChunkPos#func_201841_a()}<br>to be defined as in the same Region and to be sorted
	 * @param requestedStatus The {@link ChunkStatus} requested for thios Task
	 * @param adder The Adder returning the {@link CompletableFuture}s for further listening and usage
	 */
	public void startTask(long[] chunks, ChunkStatus requestedStatus, CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] adder)
	{
		// finalStatus is 33 plus the status index, so an index of 3 gives 36. All tickets are
		// added before flipChunks syncs, so holders can exist when they are read back. adder[i]
		// matches chunks[i] and must be at least as long as chunks.
		int finalStatus = 33 + ChunkStatus.func_222599_a(requestedStatus);
		for(int m = chunks.length, i = 0; i < m; i++)
			ticketing.func_219356_a(PREGEN_TICKET, new ChunkPos(chunks[i]), finalStatus, new ChunkPos(chunks[i]));
		flipChunks();
		for(int m = chunks.length, i = 0; i < m; i++)
		{
			ChunkHolder chunkholder = getHolder(provider, chunks[i]);
			// A missing holder, or one whose func_219299_i is above finalStatus, throws.
			if(chunkholder == null || chunkholder.func_219299_i() > finalStatus)
				throw new IllegalStateException("No chunk holder after ticket has been added");
			adder[i] = chunkholder.func_219276_a(requestedStatus, manager);
		}
	}

	public void startTask(long[] chunks, int radius, CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] adder)
	{
		// Uses a level of 33 minus radius, so radius 2 gives 31, and every future asks for
		// ChunkStatus.field_222617_m.
		int finalStatus = 33 - radius;
		for(int m = chunks.length, i = 0; i < m; i++)
			ticketing.func_219356_a(PREGEN_TICKET, new ChunkPos(chunks[i]), finalStatus, new ChunkPos(chunks[i]));
		flipChunks();
		for(int m = chunks.length, i = 0; i < m; i++)
		{
			ChunkHolder chunkholder = getHolder(provider, chunks[i]);
			if(chunkholder == null || chunkholder.func_219299_i() > finalStatus)
				throw new IllegalStateException("No chunk holder after ticket has been added");
			adder[i] = chunkholder.func_219276_a(ChunkStatus.field_222617_m, manager);
		}
	}

	public void finishTickets(long[] chunks, int start, int end, ChunkStatus statusToRemove)
	{
		// Removes tickets for chunks[start, end) at the same level startTask computes for that
		// status, so a matching status must be passed. The func_223115_b call runs for
		// ChunkStatus.field_222617_m, or for any status when genType has no sub task.
		int status = 33 + ChunkStatus.func_222599_a(statusToRemove);
		boolean light = statusToRemove == ChunkStatus.field_222617_m || !genType.hasSubTask();
		for(int m = end, i = start; i < m; i++)
		{
			ticketing.func_219345_b(PREGEN_TICKET, new ChunkPos(chunks[i]), status, new ChunkPos(chunks[i]));
			if(light)
				getProvider().func_212863_j_().func_223115_b(new ChunkPos(chunks[i]), false);
			// Submits the shared no-op runnable for each chunk key to lightTasks.
			lightTasks.func_212871_a_(ChunkTaskPriorityQueueSorter.func_219073_a(EMPTY, chunks[i], false));
		}
	}

	public void finishTickets(long[] chunks, int start, int end, int radius)
	{
		// Must use the same radius as startTask so the levels match. This variant always makes the
		// func_223115_b call.
		int status = 33 - radius;
		for(int m = end, i = start; i < m; i++)
		{
			ticketing.func_219345_b(PREGEN_TICKET, new ChunkPos(chunks[i]), status, new ChunkPos(chunks[i]));
			getProvider().func_212863_j_().func_223115_b(new ChunkPos(chunks[i]), false);
			lightTasks.func_212871_a_(ChunkTaskPriorityQueueSorter.func_219073_a(EMPTY, chunks[i], false));
		}
	}

	private void flipChunks()
	{
		((ServerChunkProviderMixin)provider).syncChunkUpdates();
	}

	public boolean containsChunk(ServerChunkProvider provider, long value)
	{
		return getHolder(provider, value) != null;
	}

	/**
	 * Returns null when the provider holds no holder for the key; containsChunk and getChunk rely
	 * on that.
	 */
	public static ChunkHolder getHolder(ServerChunkProvider provider, long key)
	{
		return ((ServerChunkProviderMixin)provider).getChunkIfPresent(key);
	}

	//Status Getter
	public boolean isDone()
	{
		return tasks.isEmpty();
	}

	public boolean isThrowingEvents()
	{
		return throwEvents;
	}

	public GenerationType getTaskType()
	{
		return genType;
	}

	//Simple Getters
	public ServerChunkProvider getProvider()
	{
		return provider;
	}

	public int getLoadedChunks()
	{
		return manager.func_219194_d();
	}

	public long getTotalChunks()
	{
		return totalChunks;
	}

	public int getActiveRegionFiles()
	{
		return cache == null ? 0 : cache.size();
	}

	public GenTaskStorage.ExecutionMemory getMemory()
	{
		return memory;
	}

	public ChunkManager getManager()
	{
		return manager;
	}

	public TicketManager getTicketing()
	{
		return ticketing;
	}

	public ServerWorld getWorld()
	{
		return world;
	}

	public boolean hasLithium()
	{
		return lithium != null;
	}

	public int getLithiumSize()
	{
		return lithium.size();
	}

	public boolean isSpawn(int x, int z)
	{
		// True within 12 chunks of spawn on both axes, a 25 by 25 square. With spawn at (0,0),
		// (12,-12) is inside and (13,0) is not.
		return Math.abs(spawnZ - z) <= 12 && Math.abs(spawnX - x) <= 12;
	}

	public TrackedRegionFile getFile(ChunkPos pos)
	{
		try
		{
			// Evicts least recently used files until fewer than 100 remain, which leaves room for
			// the one that may be added.
			while(cache.size() >= 100)
				cache.removeLast().close();

			// Both the key and the file name use pos.func_222241_h() and pos.func_222242_i(), so
			// every chunk of one region shares one entry.
			long data = ChunkPos.func_77272_a(pos.func_222241_h(), pos.func_222242_i());
			RegionFile parent = cache.getAndMoveToFirst(data);
			// A cached file is reused only if it is a valid TrackedRegionFile; anything else is
			// removed and closed before the file is reopened.
			if(parent instanceof TrackedRegionFile && ((TrackedRegionFile)parent).isValid())
				return (TrackedRegionFile)parent;
			if(parent != null)
			{
				cache.remove(data);
				try
				{
					parent.close();
				} catch(Exception e)
				{}
			}
			File file = new File(regionFolder, "r." + pos.func_222241_h() + "." + pos.func_222242_i() + ".mca");
			// A missing file is not cached, so the next call checks the disk again.
			if(!file.exists())
				return null;
			parent = new TrackedRegionFile(file, file.getParentFile());
			cache.putAndMoveToFirst(data, parent);
			return (TrackedRegionFile)parent;
		} catch(Exception e)
		{
			// Any failure is printed and ends in null.
			e.printStackTrace();
		}
		return null;
	}

	public CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> getChunk(long pos)
	{
		ChunkHolder holder = getHolder(provider, pos);
		// Null when the chunk has no holder; otherwise a future for ChunkStatus.field_222617_m.
		return holder == null ? null : holder.func_219276_a(ChunkStatus.field_222617_m, manager);
	}

	private void clearFiles()
	{
		// Copies the files before clearing the cache and then closes each, ignoring close errors.
		ObjectList<RegionFile> files = new ObjectArrayList<>(cache.values());
		cache.clear();
		for(int m = files.size(), i = 0; i < m; i++)
			try
			{
				files.get(i).close();
			} catch(Exception e)
			{}
	}

	/**
	 * Caches one 1024-bit set per region for a single init. Bit (z & 31) * 32 + (x & 31) holds
	 * chunk (x, z), so chunk (33, 65) has local position (1, 1) and bit 33.
	 */
	static class RegionProvider
	{
		static final BitSet	EMPTY	= new BitSet(0);
		static final BitSet	FULL	= create();

		Long2ObjectMap<BitSet> map = new Long2ObjectOpenHashMap<>();
		ChunkProcess process;

		public RegionProvider(ChunkProcess process)
		{
			this.process = process;
		}

		public boolean getChunk(int chunkX, int chunkZ)
		{
			return get(chunkX, chunkZ).get((chunkZ & 31) * 32 + (chunkX & 31));
		}

		public BitSet get(int chunkX, int chunkZ)
		{
			BitSet set = map.get(ChunkPos.func_77272_a(chunkX >> 5, chunkZ >> 5));
			if(set == null)
			{
				RegionFile file = process.getFile(new ChunkPos(chunkX, chunkZ));
				if(file == null)
				{
					// A missing region file maps to the shared EMPTY set, so its chunks all read
					// false without another file lookup. EMPTY and FULL are shared and must not be
					// changed.
					map.put(ChunkPos.func_77272_a(chunkX >> 5, chunkZ >> 5), EMPTY);
					set = EMPTY;
				} else
				{
					set = new BitSet(1024);
					set.clear();
					for(int i = 0; i < 1024; i++)
						if(file.func_222662_b(new ChunkPos(i % 32, i / 32)))
							set.set(i);
					// A complete set is replaced by the shared FULL instance, so fully present
					// regions share one BitSet.
					if(set.equals(FULL))
						set = FULL;
					map.put(ChunkPos.func_77272_a(chunkX >> 5, chunkZ >> 5), set);
				}
			}
			return set;
		}

		static BitSet create()
		{
			BitSet set = new BitSet(1024);
			set.set(0, 1024);
			return set;
		}
	}
}
