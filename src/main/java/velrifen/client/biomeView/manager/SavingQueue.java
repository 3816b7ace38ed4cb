/*
 * Writes grid entries to region files on a background thread. enqueue serializes the entry on the
 * caller's thread, records it in savingMap under its dimension and region, and queues it. The
 * worker polls the queue, creates folders, writes the file and then removes the map entry.
 * getIfSaving lets readers fetch bytes that are queued but not yet on disk. close stops the worker
 * loop, and onSeedChanged drops pending work.
 */
package velrifen.client.biomeView.manager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.gen.feature.StructureFeature;

public class SavingQueue {

	BlockingQueue<SavingEntry> outputList = new LinkedBlockingQueue<>();

	/**
	 * Keyed by dimension and region, so a later enqueue for the same region replaces the bytes
	 * getIfSaving returns, while both entries stay in outputList.
	 */
	Map<SavingMarker, SavingEntry> savingMap = new ConcurrentHashMap<>();

	Thread workerThread;

	volatile boolean alive = true;

	public SavingQueue() {
		workerThread = new Thread(this::run, "BiomeMapSavingThread");
		workerThread.start();
	}

	public void onSeedChanged() {
		outputList.clear();
		savingMap.clear();
	}

	public void enqueue(Path baseFolder, RegistryKey<World> dim, Registry<StructureFeature<?, ?>> registry, GridEntry entry) {
		if (!alive) {
			return;
		}
		SavingEntry saver = new SavingEntry(baseFolder, dim, entry.getRegionFile(), entry.save(registry));
		savingMap.put(saver.toMarker(), saver);
		outputList.add(saver);
	}

	private void run() {
		while (alive) {
			try {
				// The 1 ms sleep keeps the outer loop from spinning while the queue is empty.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (!outputList.isEmpty() && alive) {
				SavingEntry entry = outputList.poll();

				Path filePath = entry.toPath();
				if (Files.notExists(filePath.getParent())) {
					try {
						Files.createDirectories(filePath.getParent());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// An existing file is left untouched, and the bytes are written only when nothing
				// exists at that path yet.
				if (Files.notExists(filePath)) {
					try {
						Files.write(filePath, entry.getData());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Removed only after the write attempt, so getIfSaving keeps answering until the
				// data is on disk or the write has failed.
				savingMap.remove(entry.toMarker());
			}
		}
	}

	public byte[] getIfSaving(RegistryKey<World> dim, long position) {
		SavingEntry entry = savingMap.get(new SavingMarker(dim, position));
		return entry == null ? null : entry.getData();
	}

	public void close() {
		alive = false;
	}

	private static class SavingMarker {
		long pos;
		RegistryKey<World> dimension;

		public SavingMarker(RegistryKey<World> dimension, long pos) {
			this.dimension = dimension;
			this.pos = pos;
		}

		@Override
		public int hashCode() {
			return Objects.hash(dimension, pos);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SavingMarker other = (SavingMarker) obj;
			return Objects.equals(dimension, other.dimension) && pos == other.pos;
		}
	}

	private static class SavingEntry {
		Path basePath;
		RegistryKey<World> dim;
		long region;
		byte[] data;

		public SavingEntry(Path basePath, RegistryKey<World> dim, long region, byte[] data) {
			this.basePath = basePath;
			this.dim = dim;
			this.region = region;
			this.data = data;
		}

		public byte[] getData() {
			return data;
		}

		public Path toPath() {
			// The folder name is the string from dim.func_240901_a_().func_110623_a() with each
			// '.' and '-' replaced by '_', so "a-b.c" becomes "a_b_c". The file name is "r.", two
			// values taken from the region key, and ".dat".
			return basePath.resolve(dim.func_240901_a_().func_110623_a().replaceAll("[.-]", "_")).resolve("r." + ChunkPos.func_212578_a(region) + "." + ChunkPos.func_212579_b(region) + ".dat");
		}

		public SavingMarker toMarker() {
			return new SavingMarker(dim, region);
		}
	}
}
