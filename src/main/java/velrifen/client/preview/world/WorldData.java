package velrifen.client.preview.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.server.ServerWorld;

import velrifen.client.preview.data.ChunkData;
import velrifen.client.preview.texture.MoveableTexture;
import velrifen.common.structures.StructureRef;
import velrifen.common.utils.misc.GenShape;

/**
 * Preview model of one dimension. Chunks arrive on the server thread (onChunkGenerated), are
 * taken over on the client thread (update), written to the store and turned into pixels on the
 * processor thread, and the pixels go into the shared texture on the client thread (render).
 */
public class WorldData {
	
	/**
	 * Chunks pushed into the texture per tick, and how many drawn chunks may wait for that before
	 * the drawing job pauses.
	 */
	private static final int UPLOADS_PER_TICK = 2048;
	/**
	 * render drains 2048 per tick, so a full queue of 8192 empties in about four ticks.
	 */
	private static final int MAX_WAITING_PIXELS = 8192;
	
	final RegistryKey<World> dimension;
	final IFileProvider store;
	final ChunkCache cache;
	/**
	 * Updated on the server thread by onChunkGenerated.
	 */
	long seed;
	GenShape shape;
	int radius = 100;
	/**
	 * New data is made for the dimension on show, so it starts focused.
	 */
	volatile boolean focused = true;
	int view = 0;
	/**
	 * Starts true, so the first update draws everything.
	 */
	boolean reload = true;
	/**
	 * Read by the processor thread in draw to stop stale work, hence volatile.
	 */
	volatile int generation = 0;
	/**
	 * -1 so the first queued entry of any generation clears the texture.
	 */
	int renderedGeneration = -1;
	/**
	 * The store version last seen. A different one triggers reset.
	 */
	int storeVersion;
	
	/**
	 * Every chunk received; filled on the server thread, so it is synchronized.
	 */
	LongSet known = LongSets.synchronize(new LongOpenHashSet());
	Queue<StructureRef> newStructures = new ConcurrentLinkedQueue<>();
	/**
	 * Chunks taken over but not yet in the store, so getData still finds them.
	 */
	Long2ObjectMap<ChunkData> unsaved = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
	
	// Client thread only
	LongSet regions = new LongOpenHashSet();
	LongList slimeChunks = new LongArrayList();
	List<StructureRef> structures = new ObjectArrayList<>();
	List<ChunkData> toSave = new ObjectArrayList<>();
	LongList toLight = new LongArrayList();
	Future<?> job;
	
	Queue<ChunkPixels> pixels = new ConcurrentLinkedQueue<>();
	/**
	 * Counts the entries in pixels, redraw markers included. It is kept apart because the queue
	 * has no constant-time size.
	 */
	AtomicInteger waitingPixels = new AtomicInteger();
	
	public WorldData(RegistryKey<World> dimension, IFileProvider store, long seed, boolean hasCeiling, boolean hasSkyLight, GenShape shape) {
		this.dimension = dimension;
		this.store = store;
		this.seed = seed;
		this.shape = shape;
		this.cache = new ChunkCache(hasCeiling, hasSkyLight);
		this.storeVersion = store.getVersion();
	}
	
	/**
	 * Server thread. Each chunk is taken once; later events for the same chunk are ignored.
	 */
	public void onChunkGenerated(ServerWorld world, IChunk chunk) {
		ChunkPos pos = chunk.func_76632_l();
		// add fails for a known position, so repeat events stop here.
		if(!this.known.add(ChunkPos.func_77272_a(pos.field_77276_a, pos.field_77275_b))) return;
		// The seed comes from the world itself, so data of a new preview seed uses the new one.
		this.seed = world.func_72905_C();
		this.cache.addChunk(chunk, this.seed);
		Registry<StructureFeature<?, ?>> registry = world.func_241828_r().func_243612_b(Registry.field_243553_av);
		for(StructureStart<?> start : chunk.func_201609_c().values()) {
			// Starts without pieces are placeholders for structures that did not generate here.
			if(start == null || start.func_186161_c().isEmpty()) continue;
			StructureFeature<?, ?> feature = findFeature(start.func_214627_k(), chunk, registry);
			ResourceLocation id = feature == null ? null : registry.func_177774_c(feature);
			// Starts whose structure has no registry id are dropped.
			if(id != null) this.newStructures.add(new StructureRef(id, start));
		}
	}
	
	/**
	 * The configured structure of the chunk's biome for this structure, else the first
	 * configured one of it in the registry.
	 */
	private static StructureFeature<?, ?> findFeature(Structure<?> structure, IChunk chunk, Registry<StructureFeature<?, ?>> registry) {
		BiomeContainer biomes = chunk.func_225549_i_();
		ChunkPos pos = chunk.func_76632_l();
		// Sampled at the chunk's middle cell (+2) at cell height 16.
		Biome biome = biomes == null ? null : biomes.func_225526_b_((pos.field_77276_a << 2) + 2, 16, (pos.field_77275_b << 2) + 2);
		if(biome != null) {
			for(Supplier<StructureFeature<?, ?>> supplier : biome.func_242440_e().func_242487_a()) {
				StructureFeature<?, ?> feature = supplier.get();
				if(feature.field_236268_b_ == structure) return feature;
			}
		}
		// Fallback when the biome does not list this structure.
		for(StructureFeature<?, ?> feature : registry) {
			if(feature.field_236268_b_ == structure) return feature;
		}
		return null;
	}
	
	/**
	 * Client thread, every tick. Takes over new chunks and finished lighting, and hands writing
	 * and drawing to the executor, one job at a time.
	 */
	public void update(int view, ExecutorService executor) {
		// Resets first, so nothing from the old seed is collected into new data.
		if(this.store.getVersion() != this.storeVersion) this.reset();
		if(view != this.view) this.reload(view);
		// Collecting runs even while a job is busy. New chunks wait in toSave.
		this.cache.collect(this::takeOver, this.toLight::add);
		for(StructureRef ref = this.newStructures.poll(); ref != null; ref = this.newStructures.poll()) {
			this.structures.add(ref);
		}
		// One job at a time: work waits on the client until the previous job ends.
		if(this.job != null && !this.job.isDone()) return;
		// An unfocused dimension keeps reload set and redraws once focused.
		boolean redraw = this.reload && this.focused;
		if(this.toSave.isEmpty() && this.toLight.isEmpty() && !redraw) return;
		// The job takes these lists whole. The client goes on filling fresh ones, so neither
		// thread touches the other's list.
		List<ChunkData> save = this.toSave;
		LongList light = this.toLight;
		LongList all = null;
		if(redraw) {
			this.reload = false;
			// The synchronized set must be locked while it is copied.
			synchronized(this.known) {
				all = new LongArrayList(this.known);
			}
		}
		this.toSave = new ObjectArrayList<>();
		this.toLight = new LongArrayList();
		boolean draw = this.focused;
		// Captured at submit. A later reload raises generation and makes this job's draws stop.
		int currentView = this.view, currentGeneration = this.generation, version = this.storeVersion;
		LongList redrawn = all;
		try {
			// Kept so the next update can see whether the job is done.
			this.job = executor.submit(() -> this.process(save, light, redrawn, draw, currentView, currentGeneration, version));
		}
		catch(RejectedExecutionException e) {
			// The executor is shut down while the screen closes; nothing is left to draw.
		}
	}
	
	private void takeOver(ChunkData data) {
		long pos = ChunkPos.func_77272_a(data.getX(), data.getZ());
		if(data.isSlimeChunk()) this.slimeChunks.add(pos);
		this.regions.add(ChunkPos.func_77272_a(data.getX() >> 5, data.getZ() >> 5));
		// Put in unsaved before saving, so getData finds the chunk until its record is written.
		this.unsaved.put(pos, data);
		this.toSave.add(data);
	}
	
	/**
	 * Drops everything after the store was wiped (a new seed).
	 */
	private void reset() {
		// Taken first, so the next update does not reset again.
		this.storeVersion = this.store.getVersion();
		this.known.clear();
		this.unsaved.clear();
		this.newStructures.clear();
		this.cache.clear();
		this.regions.clear();
		this.slimeChunks.clear();
		this.structures.clear();
		this.toSave.clear();
		this.toLight.clear();
		// Raises generation, so a running job stops drawing and the next redraw clears the
		// texture.
		this.reload(this.view);
	}
	
	/**
	 * Processor thread: stores new chunks, marks lit ones, then queues pixels for the texture.
	 */
	private void process(List<ChunkData> save, LongList light, LongList all, boolean draw, int view, int generation, int version) {
		ByteBuffer chunkBuffer = ByteBuffer.allocate(IFileProvider.FileType.CHUNK_DATA.getOffset());
		ByteBuffer heightBuffer = ByteBuffer.allocate(IFileProvider.FileType.HEIGHT_DATA.getOffset());
		for(ChunkData data : save) {
			// The store was wiped meanwhile; nothing of the old seed is written into the new
			// files.
			if(this.store.getVersion() != version) return;
			this.store(data, chunkBuffer, heightBuffer);
			// Removed only after writing, so getData always finds it in one place or the other.
			this.unsaved.remove(ChunkPos.func_77272_a(data.getX(), data.getZ()));
		}
		LongList lit = new LongArrayList();
		for(int i = 0; i < light.size(); i++) {
			long pos = light.getLong(i);
			ChunkData data = this.getData(ChunkPos.func_212578_a(pos), ChunkPos.func_212579_b(pos));
			if(data == null || this.store.getVersion() != version) continue;
			// Marks the shared object while unsaved, or a copy read from the store, then writes it
			// back.
			data.setDone();
			this.store(data, chunkBuffer, heightBuffer);
			lit.add(pos);
		}
		// Unfocused data is stored but not drawn. It is drawn by the redraw on focus.
		if(!draw) return;
		if(all != null) {
			// The empty marker makes render clear the texture, even when nothing follows.
			this.pixels.add(new ChunkPixels(generation, 0, 0, null));
			this.waitingPixels.incrementAndGet();
			for(int i = 0; i < all.size(); i++) {
				long pos = all.getLong(i);
				if(!this.draw(this.getData(ChunkPos.func_212578_a(pos), ChunkPos.func_212579_b(pos)), view, generation)) return;
			}
			// A redraw covers the saved and lit chunks too, since all holds every known chunk.
			return;
		}
		for(ChunkData data : save) {
			if(!this.draw(data, view, generation)) return;
		}
		// Lighting only changes how the progress view looks.
		if(view >= 0 && view <= 2) return;
		for(int i = 0; i < lit.size(); i++) {
			long pos = lit.getLong(i);
			if(!this.draw(this.getData(ChunkPos.func_212578_a(pos), ChunkPos.func_212579_b(pos)), view, generation)) return;
		}
	}
	
	private void store(ChunkData data, ByteBuffer chunkBuffer, ByteBuffer heightBuffer) {
		// write clears the buffers, so one pair serves every chunk of the job.
		data.write(chunkBuffer, heightBuffer);
		this.store.write(IFileProvider.FileType.CHUNK_DATA, data.getX(), data.getZ(), chunkBuffer);
		this.store.write(IFileProvider.FileType.HEIGHT_DATA, data.getX(), data.getZ(), heightBuffer);
	}
	
	/**
	 * Queues the chunk's pixels; returns false once a newer redraw made this one stale.
	 */
	private boolean draw(ChunkData data, int view, int generation) {
		// Waits for render to drain the queue. It gives up when a newer redraw begins or focus is
		// lost.
		while(this.waitingPixels.get() > MAX_WAITING_PIXELS) {
			if(this.generation != generation || !this.focused) return false;
			try {
				Thread.sleep(5);
			}
			catch(InterruptedException e) {
				return false;
			}
		}
		if(this.generation != generation) return false;
		// Chunks outside the area are skipped, but drawing continues.
		if(data == null || !this.isInside(data.getX(), data.getZ())) return true;
		int[] colors = new int[256];
		for(int i = 0; i < 256; i++) colors[i] = data.getColor(view, i);
		this.pixels.add(new ChunkPixels(generation, data.getX(), data.getZ(), colors));
		this.waitingPixels.incrementAndGet();
		return true;
	}
	
	/**
	 * Client thread: pushes queued pixels into the texture. Chunk 0,0 sits at the texture centre,
	 * one pixel per block.
	 */
	public void render(MoveableTexture texture) {
		int centerX = texture.getWidth() / 2;
		int centerZ = texture.getHeight() / 2;
		for(int i = 0; i < UPLOADS_PER_TICK; i++) {
			ChunkPixels chunk = this.pixels.poll();
			if(chunk == null) break;
			this.waitingPixels.decrementAndGet();
			// The counter drops first, since stale entries also counted as waiting.
			if(chunk.generation < this.renderedGeneration) continue;
			// The first entry of a newer generation clears the old picture.
			if(chunk.generation > this.renderedGeneration) {
				texture.clearTexture();
				this.renderedGeneration = chunk.generation;
			}
			// Chunk -3, 2 on a 2048 texture lands at x -48 + 1024 = 976, z 32 + 1024 = 1056.
			if(chunk.colors != null) texture.setPixels(chunk.x * 16 + centerX, chunk.z * 16 + centerZ, 16, 16, chunk.colors);
		}
		// Runs every tick; only tiles marked dirty are sent.
		texture.uploadTexture();
	}
	
	/**
	 * Redraws every chunk in a view: 0 blocks, 1 biomes, 2 heights, or PreviewScreen.PROGRESS_COLOR
	 * for lighting progress.
	 */
	public void reload(int view) {
		this.view = view;
		this.reload = true;
		// A running drawing job sees the new generation and stops.
		this.generation++;
	}
	
	public void setFocus(RegistryKey<World> focused, int view) {
		// Only the dimension matching focused is drawn.
		this.focused = this.dimension.equals(focused);
		this.reload(view);
	}
	
	public boolean isFocused() {
		return this.focused;
	}
	
	public void setRadius(int radius) {
		// Changing the radius alone does not start a redraw.
		this.radius = radius;
	}
	
	public int getRadius() {
		return this.radius;
	}
	
	/**
	 * Only chunks inside the shape's area of the radius are drawn.
	 */
	public void setShape(GenShape shape) {
		this.shape = shape;
		this.reload(this.view);
	}
	
	public boolean isInside(int chunkX, int chunkZ) {
		return this.shape.isInsideArea(this.radius, chunkX, chunkZ);
	}
	
	/**
	 * Any thread: null when the chunk was not generated (or is still on its way to the store).
	 */
	public ChunkData getData(int chunkX, int chunkZ) {
		long pos = ChunkPos.func_77272_a(chunkX, chunkZ);
		// Unknown chunks return null without touching the store.
		if(!this.known.contains(pos)) return null;
		ChunkData data = this.unsaved.get(pos);
		if(data != null) return data;
		// Fresh buffers per call, so several threads can call this at once.
		ByteBuffer chunkBuffer = ByteBuffer.allocate(IFileProvider.FileType.CHUNK_DATA.getOffset());
		ByteBuffer heightBuffer = ByteBuffer.allocate(IFileProvider.FileType.HEIGHT_DATA.getOffset());
		if(!this.store.read(IFileProvider.FileType.CHUNK_DATA, chunkX, chunkZ, chunkBuffer)) return null;
		if(!this.store.read(IFileProvider.FileType.HEIGHT_DATA, chunkX, chunkZ, heightBuffer)) return null;
		return ChunkData.read(chunkX, chunkZ, chunkBuffer, heightBuffer);
	}
	
	/**
	 * Whether this chunk was already received, so a new task can skip it if it exists.
	 */
	public boolean hasChunk(long pos) {
		return this.known.contains(pos);
	}
	
	/**
	 * A copy of every received chunk position.
	 */
	public LongList getChunks() {
		synchronized(this.known) {
			// Copied under the lock, since the server thread may be adding.
			return new LongArrayList(this.known);
		}
	}
	
	/**
	 * Client thread only.
	 */
	public List<StructureRef> getStructures() {
		return this.structures;
	}
	
	/**
	 * Client thread only.
	 */
	public LongList getSlimeChunks() {
		return this.slimeChunks;
	}
	
	/**
	 * Regions (32x32 chunks) holding at least one generated chunk.
	 */
	public int getGeneratedRegions() {
		return this.regions.size();
	}
	
	public ChunkCache getCache() {
		return this.cache;
	}
	
	public RegistryKey<World> getDimension() {
		return this.dimension;
	}
	
	static class ChunkPixels {
		final int generation;
		final int x;
		final int z;
		/**
		 * null marks the start of a redraw.
		 */
		final int[] colors;
		
		ChunkPixels(int generation, int x, int z, int[] colors) {
			this.generation = generation;
			this.x = x;
			this.z = z;
			this.colors = colors;
		}
	}
}
