/*
 * Deletes chunks from a dimension's region files, one 32 by 32 region at a time. init turns a map
 * of region keys to 1024-bit masks into DeleterEntry objects, but only for regions whose file
 * exists, and orders them so the region nearest the given center is handed out first. The caller
 * takes entries one by one with getNextTask and runs update on each. Before that, start trims the
 * shared point-of-interest map and closes and empties the provider's two RegionFile caches, so the
 * files can be moved and rewritten on disk. Each entry rewrites the region file and the poi file
 * of the same name, keeping only chunks that are unmarked or that canDelete refuses.
 */
package velrifen.common.deleter;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrays;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;
import java.util.function.LongPredicate;
import java.util.stream.IntStream;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;
import net.minecraft.village.PointOfInterestData;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.common.base.IInteruptable;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.collections.Long2ObjectCustomMap;

public class ChunkDeleter implements IInteruptable {

	private RegistryKey<World> type;
	private Path worldFile;
	private ServerWorld world;
	private Long2ObjectLinkedOpenHashMap<RegionFile> chunkCache;
	private Long2ObjectLinkedOpenHashMap<RegionFile> poiCache;
	private ServerChunkProvider provider;

	/**
	 * Used by start to drop point-of-interest keys. Two ints are read from the packed key, and the
	 * key matches when ChunkProcess.getHolder returns null for that position.
	 */
	private LongPredicate predicate = pos -> {
		int x = SectionPos.func_218173_b(pos);
		int z = SectionPos.func_218153_d(pos);
		return ChunkProcess.getHolder(provider, ChunkPos.func_77272_a(x, z)) == null;
	};
	private Long2ObjectMap<Optional<PointOfInterestData>> pointsOfInterest;

	private long totalChunks = 0;

	/**
	 * Queue of pending regions. init sorts it farthest-first, so pop, which takes from the end,
	 * hands out the nearest region next.
	 */
	private ObjectArrayList<DeleterEntry> entries = ObjectArrayList.wrap(new DeleterEntry[0]);

	public ChunkDeleter(RegistryKey<World> type, Path worldFile, ServerWorld world) {
		this.type = type;
		this.worldFile = DimensionType.func_236031_a_(type, worldFile.toFile()).toPath();
		this.world = world;
		// With a null world, the provider, both caches and the point-of-interest map stay null.
		// start then does nothing and canDelete allows every chunk.
		if (this.world != null) {
			this.provider = world.func_72863_F();
			this.chunkCache = getCache(this.provider);
			this.poiCache = getCache(this.provider.func_217231_i());
			Long2ObjectMap<Optional<PointOfInterestData>> map = ((RegionSectionCacheMixin) provider.func_217231_i()).getStorage();
			// The storage map is wrapped and installed back into the cache only once. A later
			// deleter for the same provider finds the wrapper and reuses it instead of wrapping it
			// again.
			if (map instanceof Long2ObjectCustomMap) {
				this.pointsOfInterest = map;
			} else {
				this.pointsOfInterest = new Long2ObjectCustomMap<>(map);
				((RegionSectionCacheMixin) provider.func_217231_i()).setStorage(this.pointsOfInterest);
			}
		}
	}

	public ChunkDeleter init(Long2ObjectMap<BitSet> maps, ChunkPos center, IProcess.PrepareProgress progress) {
		// A progress that is no longer alive leaves the queue empty, so isDone is true at once.
		if (!progress.isAlive()) return this;
		progress.growMax(maps.size());
		entries.ensureCapacity(maps.size());
		for (Long2ObjectMap.Entry<BitSet> entry : Long2ObjectMaps.fastIterable(maps)) {
			progress.growValue(1);
			// The two values read from the key are multiplied by 32 to give the region's first
			// chunk, and update shifts them back by 5 for the file name: values 2 and -1 give
			// position (64, -32) and file r.2.-1.mca.
			DeleterEntry delete = new DeleterEntry(this, new ChunkPos(ChunkPos.func_212578_a(entry.getLongKey()) << 5, ChunkPos.func_212579_b(entry.getLongKey()) << 5), entry.getValue());
			// totalChunks sums the set bits of the kept masks only.
			if (delete.canDelete()) {
				entries.add(delete);
				totalChunks += entry.getValue().cardinality();
			}
		}

		// Descending squared distance puts the nearest region at the end of the array, where
		// getNextTask pops it. With center (0, 0), region (64, 0) at 4096 sorts before (32, 0) at
		// 1024, so (32, 0) is popped first.
		ObjectArrays.parallelQuickSort(entries.elements(), 0, entries.size(), (o1, o2) ->
			Long.compare(o2.getDistanceToCenter(center), o1.getDistanceToCenter(center)));
		return this;
	}

	public void start() {
		if (this.world == null) return;
		provider.func_217210_a(true);
		pointsOfInterest.keySet().removeIf(predicate);
		// The values are copied first because values() is a view that clear would empty. A failing
		// close is ignored so the remaining files still close.
		List<RegionFile> list = new ObjectArrayList<>(chunkCache.values());
		chunkCache.clear();
		for(RegionFile file : list) {
			try {
				file.close();
			} catch (Exception e) {
			}
		}

		list = new ObjectArrayList<>(poiCache.values());
		poiCache.clear();
		for(RegionFile file : list) {
			try {
				file.close();
			} catch (Exception e) {
			}
		}
	}

	public RegistryKey<World> getType() {
		return type;
	}

	/**
	 * Returns null once the queue is empty or after interrupt has cleared it.
	 */
	public DeleterEntry getNextTask() {
		return entries.isEmpty() ? null : entries.pop();
	}

	public boolean isDone() {
		return entries.isEmpty();
	}

	public long getTotal() {
		return totalChunks;
	}

	@Override
	public void interrupt() {
		entries.clear();
	}

	/**
	 * Takes absolute chunk coordinates. Without a provider, every chunk may be deleted.
	 */
	protected boolean canDelete(int x, int z) {
		return provider == null || !provider.func_73149_a(x, z);
	}

	static class DeleterEntry {
		ChunkDeleter owner;
		ChunkPos position;
		BitSet toDelete;
		/**
		 * size is the number of marked chunks, fixed at construction; removed and skipped hold the
		 * counts from the last update.
		 */
		int size;
		int skipped;
		int removed;

		public DeleterEntry(ChunkDeleter owner, ChunkPos position, BitSet toDelete) {
			this.owner = owner;
			this.position = position;
			this.toDelete = toDelete;
			this.size = toDelete.cardinality();
		}

		public boolean canDelete() {
			return Files.exists(owner.worldFile.resolve("region/r." + (position.field_77276_a >> 5) + "." + (position.field_77275_b >> 5) + ".mca"));
		}

		long getDistanceToCenter(ChunkPos center) {
			// The differences are taken as long so that squaring cannot overflow int.
			long x = position.field_77276_a - center.field_77276_a;
			long z = position.field_77275_b - center.field_77275_b;
			return x * x + z * z;
		}

		public int size() {
			return size;
		}

		public int getRemoved() {
			return removed;
		}

		public int getSkipped() {
			return skipped;
		}

		public void update() {
			String fileName = "r." + (this.position.field_77276_a >> 5) + "." + (this.position.field_77275_b >> 5) + ".mca";
			// The poi file is rewritten with the same mask, but only the region result feeds
			// removed and skipped.
			int[] output = delete(fileName, owner.worldFile.resolve("region"));
			delete(fileName, owner.worldFile.resolve("poi"));
			removed = output[0];
			skipped = output[1];
		}

		public int[] delete(String file, Path folder) {
			// When the folder or the file is missing there is nothing on disk to remove, so the
			// whole mask is reported as removed.
			if (!Files.notExists(folder) && !Files.notExists(folder.resolve(file))) {
				// With all 1024 bits set and none of its chunks loaded, the whole file is deleted.
				if (this.size == 1024 && IntStream.range(0, 1024).allMatch(i -> owner.canDelete(position.field_77276_a + i % 32, position.field_77275_b + i / 32))) {
					try {
						Files.deleteIfExists(folder.resolve(file));
					} catch (IOException e) {
						e.printStackTrace();
						return new int[] {0, size };
					}
					return new int[] { size, 0 };
				} else {
					Path mainFile = folder.resolve(file);
					// temp.mca is one fixed name per folder, so only one entry may rewrite a given
					// folder at a time.
					Path tempFile = folder.resolve("temp.mca");
					boolean moved = false;
					RegionFile oldRegion = null;
					RegionFile newRegion = null;
					try {
						Files.move(mainFile, tempFile, StandardCopyOption.REPLACE_EXISTING);
						moved = true;
						oldRegion = new RegionFile(tempFile.toFile(), folder.toFile(), false);
						newRegion = new RegionFile(mainFile.toFile(), folder.toFile(), false);
						int stored = 0;
						int failed = 0;
						int deleted = 0;
						for(int i = 0; i < 1024; i++) {
							// Index i maps to local chunk (i % 32, i / 32), so i = 33 is (1, 1).
							// owner.canDelete gets this offset added to the region's first chunk.
							ChunkPos entry = new ChunkPos(i % 32, i / 32);
							// A chunk is copied when it is unmarked or refused by canDelete, and
							// only if oldRegion.func_222667_d passes. Marked, deletable chunks
							// that pass that check are counted as deleted and left out of the new
							// file.
							if ((!this.toDelete.get(i) || !owner.canDelete(position.field_77276_a + entry.field_77276_a, position.field_77275_b + entry.field_77275_b)) && oldRegion.func_222667_d(entry)) {
								try (DataInputStream read = oldRegion.func_222666_a(entry)) {
									if (read != null) {
										DataOutputStream out = newRegion.func_222661_c(entry);
										copy(read, out);
										out.close();
									}
									// A kept chunk whose stream was null still counts as stored,
									// so its region is not treated as empty.
									stored++;
								} catch (Exception e) {
									e.printStackTrace();
									failed++;
								}
							} else if (this.toDelete.get(i) && oldRegion.func_222667_d(entry)) {
								deleted++;
							}
						}
						oldRegion.close();
						newRegion.close();
						// A kept chunk that could not be copied is only in the original, which the
						// catch below puts back.
						if (failed > 0) {
							throw new IOException(failed + " kept chunks of " + file + " could not be copied");
						}
						Files.deleteIfExists(tempFile);
						// If nothing was kept, the new file at the original path is removed as
						// well.
						if (stored == 0) {
							Files.deleteIfExists(mainFile);
						}
						// failed is 0 here, since any failure has already thrown above.
						return new int[] { deleted, failed };
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, or a kept chunk that could not be copied, closes the files,
						// puts the original back and reports the whole entry as skipped.
						for (RegionFile region : new RegionFile[] { oldRegion, newRegion }) {
							try {
								if (region != null) region.close();
							} catch (Exception ex) {
							}
						}
						try {
							if (moved && Files.exists(tempFile)) {
								Files.move(tempFile, mainFile, StandardCopyOption.REPLACE_EXISTING);
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						return new int[] {0, size };
					}
				}
			} else {
				return new int[] {size, 0 };
			}
		}

		/**
		 * Copies to end of stream in 8192-byte blocks and returns the byte count. Neither stream
		 * is closed here.
		 */
		public long copy(InputStream input, OutputStream output) throws IOException {
			byte[] buffer = new byte[8192];
			int n = 0;
			long count = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}
			return count;
		}
	}
}
