package velrifen.common.deleter;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.onServer;
import static velrifen.TestServer.run;
import static velrifen.TestServer.waitFor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;

import velrifen.TestServer;
import velrifen.common.base.TaskStorage;

/**
 * Helpers of the world tests: what a dimension's region and poi files hold, the shapes tasks cover,
 * small worlds written by hand, the console, players that keep chunks loaded and inhabited.
 */
public final class Regions {
	public static final RegistryKey<World> OVERWORLD = World.field_234918_g_;

	/** The region or poi folder of a dimension of the running server. */
	public static File folder(RegistryKey<World> dimension, String kind) {
		return new File(DimensionType.func_236031_a_(dimension, TestServer.start().func_240776_a_(FolderName.field_237253_i_).getParent().toFile()), kind);
	}

	/** The files and folders under the folder that this process holds open. */
	public static long openHandles(Path folder) throws IOException {
		// /proc/self/fd exists only on Linux; elsewhere the listing throws.
		try(Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
			return handles.filter(handle -> {
				try {
					// A descriptor closed between listing and reading throws here and is not
					// counted.
					return Files.readSymbolicLink(handle).startsWith(folder);
				}
				catch(IOException e) {
					return false;
				}
			}).count();
		}
	}

	public static void save(RegistryKey<World> dimension) {
		// The lambda returns null only because onServer expects a result.
		onServer(() -> {
			TestServer.start().func_71218_a(dimension).func_72863_F().func_217210_a(true);
			return null;
		});
	}

	/** The chunks the files of the folder have a header entry for, in the box (inclusive). */
	public static Set<Long> stored(File folder, int minX, int minZ, int maxX, int maxZ) {
		Set<Long> result = new HashSet<>();
		// >> 5 floors negative coordinates too: chunk -317 is in region -10, not -9.
		for(int rx = minX >> 5; rx <= maxX >> 5; rx++)
			for(int rz = minZ >> 5; rz <= maxZ >> 5; rz++) {
				File file = new File(folder, "r." + rx + "." + rz + ".mca");
				if(!file.exists())
					continue;
				try(RandomAccessFile in = new RandomAccessFile(file, "r")) {
					for(int i = 0; i < 1024; i++) {
						// Header entry i is 4 bytes at index x + 32 z within the file, so i & 31
						// is the x offset and i >> 5 the z offset.
						int x = (rx << 5) + (i & 31), z = (rz << 5) + (i >> 5);
						// A nonzero entry means the chunk has space allocated, whether or not its
						// data can be read.
						if(in.readInt() != 0 && x >= minX && x <= maxX && z >= minZ && z <= maxZ)
							result.add(ChunkPos.func_77272_a(x, z));
					}
				}
				catch(IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		return result;
	}

	/** After a save, the chunks the dimension's region ("region") or poi ("poi") files hold in the box. */
	public static Set<Long> stored(RegistryKey<World> dimension, String kind, int minX, int minZ, int maxX, int maxZ) {
		// Saving first writes chunks held in memory to the files before the header is read.
		save(dimension);
		return stored(folder(dimension, kind), minX, minZ, maxX, maxZ);
	}

	/** The Level tag of each readable chunk the folder's region files hold in the box. */
	public static Map<Long, CompoundNBT> levels(File folder, int minX, int minZ, int maxX, int maxZ) {
		Map<Long, CompoundNBT> result = new HashMap<>();
		for(File file : files(folder)) {
			String[] name = file.getName().split("\\.");
			int x = Integer.parseInt(name[1]) << 5, z = Integer.parseInt(name[2]) << 5;
			// The box is clipped to this file's 32 x 32 chunks, and files with nothing in it are
			// never opened.
			Set<Long> chunks = stored(folder, Math.max(x, minX), Math.max(z, minZ), Math.min(x + 31, maxX), Math.min(z + 31, maxZ));
			if(chunks.isEmpty())
				continue;
			try(RegionFile region = new RegionFile(file, folder, false)) {
				for(long key : chunks)
					try(DataInputStream in = region.func_222666_a(new ChunkPos(key))) {
						result.put(key, CompressedStreamTools.func_74794_a(in).func_74775_l("Level"));
					}
					catch(Exception e) {
						// an unreadable chunk is left out
					}
			}
			catch(IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return result;
	}

	/** The region files of a folder. */
	public static List<File> files(File folder) {
		// The pattern keeps temp.mca and other files from being read as regions; listFiles gives
		// null for a missing folder, which becomes an empty list.
		File[] files = folder.listFiles((dir, name) -> name.matches("r\\.-?\\d+\\.-?\\d+\\.mca"));
		return files == null ? new ArrayList<>() : Arrays.asList(files);
	}

	/** Every chunk the folder's region files have a header entry for. */
	public static Set<Long> stored(File folder) {
		Set<Long> result = new HashSet<>();
		for(File file : files(folder)) {
			String[] name = file.getName().split("\\.");
			int x = Integer.parseInt(name[1]) << 5, z = Integer.parseInt(name[2]) << 5;
			result.addAll(stored(folder, x, z, x + 31, z + 31));
		}
		return result;
	}

	/** A stored chunk as the chunk system writes it, reduced to what deletion and the scans read. */
	public static CompoundNBT chunk(String status, long inhabitedTime) {
		CompoundNBT level = new CompoundNBT();
		level.func_74778_a("Status", status);
		level.func_74772_a("InhabitedTime", inhabitedTime);
		CompoundNBT root = new CompoundNBT();
		root.func_218657_a("Level", level);
		return root;
	}

	/** Writes the chunks into the region files of a folder. */
	public static void write(File folder, Map<Long, CompoundNBT> chunks) throws IOException {
		folder.mkdirs();
		// Chunks are grouped by region (x >> 5, z >> 5) so that each file is opened once.
		Map<Long, List<Long>> regions = chunks.keySet().stream().collect(Collectors.groupingBy(key -> ChunkPos.func_77272_a(ChunkPos.func_212578_a(key) >> 5, ChunkPos.func_212579_b(key) >> 5)));
		for(Map.Entry<Long, List<Long>> entry : regions.entrySet())
			try(RegionFile region = new RegionFile(new File(folder, "r." + ChunkPos.func_212578_a(entry.getKey()) + "." + ChunkPos.func_212579_b(entry.getKey()) + ".mca"), folder, false)) {
				for(long key : entry.getValue())
					try(DataOutputStream out = region.func_222661_c(new ChunkPos(key))) {
						CompressedStreamTools.func_74800_a(chunks.get(key), out);
					}
			}
	}

	/** Overwrites some bytes of a stored chunk's compressed data, so that it can no longer be read. */
	public static void damage(File folder, int x, int z) throws IOException {
		try(RandomAccessFile file = new RandomAccessFile(new File(folder, "r." + (x >> 5) + "." + (z >> 5) + ".mca"), "rw")) {
			// Chunk (-317, -317) has offset 3 on both axes, so its header entry is at (3 + 3 x 32)
			// x 4 = 396.
			file.seek(((x & 31) + (z & 31) * 32) * 4L);
			// The entry's upper 24 bits give the sector, at 4096 bytes each; 7 bytes in is past
			// the 5-byte length and compression fields.
			file.seek((file.readInt() >>> 8) * 4096L + 7);
			file.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		}
	}

	/**
	 * Both ends inclusive; empty when a min is larger than its max.
	 */
	public static Set<Long> box(int minX, int minZ, int maxX, int maxZ) {
		Set<Long> result = new HashSet<>();
		for(int x = minX; x <= maxX; x++)
			for(int z = minZ; z <= maxZ; z++)
				result.add(ChunkPos.func_77272_a(x, z));
		return result;
	}

	/** A square of radius r: r chunks before the center and r - 1 after it on each axis. */
	public static Set<Long> square(int x, int z, int r) {
		// Radius 2 at 210 covers 208..211 on each axis: 16 chunks.
		return box(x - r, z - r, x + r - 1, z + r - 1);
	}

	/** The cells of the square of radius max whose offset d has min² <= d² < max². */
	public static Set<Long> ring(int x, int z, int min, int max) {
		Set<Long> result = new HashSet<>();
		for(int dx = -max; dx < max; dx++)
			for(int dz = -max; dz < max; dz++)
				if(dx * dx + dz * dz < max * max && dx * dx + dz * dz >= min * min)
					result.add(ChunkPos.func_77272_a(x + dx, z + dz));
		return result;
	}

	public static Set<Long> minus(Set<Long> a, Set<Long> b) {
		Set<Long> result = new HashSet<>(a);
		result.removeAll(b);
		return result;
	}

	public static Set<Long> both(Set<Long> a, Set<Long> b) {
		Set<Long> result = new HashSet<>(a);
		result.retainAll(b);
		return result;
	}

	/** Asserts the sets of packed chunk positions are equal, naming the chunks that differ. */
	public static void assertChunks(Set<Long> expected, Set<Long> actual) {
		assertTrue(expected.equals(actual), "missing " + text(minus(expected, actual)) + ", unexpected " + text(minus(actual, expected)));
	}

	static String text(Set<Long> chunks) {
		// Sorted by packed value, so the order is stable between runs but is not x-then-z.
		return chunks.stream().sorted().map(pos -> ChunkPos.func_212578_a(pos) + "," + ChunkPos.func_212579_b(pos)).collect(Collectors.joining(" ", "[", "]"));
	}

	public static List<String> console() {
		return TestServer.start().getConsoleOutput();
	}

	/** The console lines from the index on. */
	public static List<String> since(int from) {
		List<String> lines = console();
		return lines.subList(from, lines.size());
	}

	/** Waits until a console line from the index on starts with the text, and returns the lines from the index. */
	public static List<String> awaitLine(int from, String start) throws InterruptedException {
		assertTrue(waitFor(() -> since(from).stream().anyMatch(line -> line.startsWith(start)), 60000), start + " not in " + since(from));
		return since(from);
	}

	/** Runs a console line that starts a generation or deletion task and waits until the task left the storage. */
	public static List<String> runToEnd(String line, String task) throws InterruptedException {
		// Counted before the command runs, so only its own output is returned.
		int from = console().size();
		run(line);
		// Waits up to 90 s, checking both storages on the server thread, since the task may be of
		// either kind.
		assertTrue(waitFor(() -> onServer(() -> TaskStorage.getGenStorage().getTask(task) == null && TaskStorage.getDeletionStorage().getTask(task) == null), 90000), task + " did not finish: " + since(from));
		return since(from);
	}

	public static boolean loaded(RegistryKey<World> dimension, int x, int z) {
		return onServer(() -> TestServer.start().func_71218_a(dimension).func_72863_F().func_73149_a(x, z));
	}

	/** A player that joins the dimension in the middle of a chunk; the chunks within 4 of it load and gain inhabited time each tick. */
	public static ServerPlayerEntity join(RegistryKey<World> dimension, int x, int z) throws InterruptedException {
		ServerPlayerEntity player = onServer(() -> {
			ServerWorld world = TestServer.start().func_71218_a(dimension);
			ServerPlayerEntity result = new ServerPlayerEntity(world, UUID.randomUUID(), "d6player", 4);
			// Block (x << 4) + 8 is the middle of chunk x.
			result.func_70107_b((x << 4) + 8, 80, (z << 4) + 8);
			world.func_217376_c(result);
			return result;
		});
		// Waits for the opposite corners of the 9 x 9 chunks around the player.
		assertTrue(waitFor(() -> loaded(dimension, x - 4, z - 4) && loaded(dimension, x + 4, z + 4), 30000));
		return player;
	}

	/** The player leaves; waits until its chunks are unloaded (and so saved). */
	public static void leave(ServerPlayerEntity player, RegistryKey<World> dimension, int x, int z) throws InterruptedException {
		player.func_70106_y();
		// Also waits for the center, then saves, so the inhabited time reaches the files.
		assertTrue(waitFor(() -> !loaded(dimension, x - 4, z - 4) && !loaded(dimension, x + 4, z + 4) && !loaded(dimension, x, z), 30000));
		save(dimension);
	}
}
