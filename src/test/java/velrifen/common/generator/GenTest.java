package velrifen.common.generator;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.onServer;
import static velrifen.TestServer.run;
import static velrifen.TestServer.waitFor;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;

import velrifen.TestServer;
import velrifen.common.base.TaskStorage;

/** Helpers of the generator tests: running a task to its end and reading back what the region files hold. */
final class GenTest {
	/**
	 * Dimension keys used by the generator tests.
	 */
	static final RegistryKey<World> OVERWORLD = World.field_234918_g_;
	static final RegistryKey<World> NETHER = World.field_234919_h_;
	static final RegistryKey<World> END = World.field_234920_i_;

	static ServerWorld world(RegistryKey<World> dimension) {
		return TestServer.start().func_71218_a(dimension);
	}

	static File worldFolder() {
		return TestServer.start().func_240776_a_(FolderName.field_237253_i_).getParent().toFile();
	}

	/**
	 * True while the generator storage still holds a task of that name; read through onServer.
	 */
	static boolean stored(String task) {
		return onServer(() -> TaskStorage.getGenStorage().getTask(task) != null);
	}

	/** Runs a console line that starts the task and waits until the task finished (left the storage). */
	static List<String> runToEnd(String line, String task) throws InterruptedException {
		List<String> out = run(line);
		// Fails after 90000 ms (90 s). The message carries the console output of the start line,
		// so a rejected command shows its reason.
		assertTrue(waitFor(() -> !stored(task), 90000), task + " did not finish: " + out);
		return out;
	}

	/** The Level tag of every chunk the dimension's region files hold in the box (inclusive), after a save. */
	static Map<Long, CompoundNBT> chunks(RegistryKey<World> dimension, int minX, int minZ, int maxX, int maxZ) {
		return onServer(() -> {
			ServerWorld world = world(dimension);
			world.func_72863_F().func_217210_a(true);
			File folder = new File(DimensionType.func_236031_a_(dimension, worldFolder()), "region");
			Map<Long, CompoundNBT> result = new HashMap<>();
			// Region files cover 32 by 32 chunks. The arithmetic shift floors negatives, so chunk
			// -240 lies in region -8 (-240 / 32 = -7.5) and chunk -300 lies in region -10.
			for(int rx = minX >> 5; rx <= maxX >> 5; rx++)
				for(int rz = minZ >> 5; rz <= maxZ >> 5; rz++) {
					File file = new File(folder, "r." + rx + "." + rz + ".mca");
					// A region the box touches may not exist; its chunks are then absent from the
					// map.
					if(!file.exists())
						continue;
					// Each region file is closed as soon as its chunks are read.
					try(RegionFile region = new RegionFile(file, folder, false)) {
						// Only the part of the box inside this region is read. With minX -242 and
						// region -8 (chunks -256 to -225), x runs from -242 to min(maxX, -225).
						for(int x = Math.max(minX, rx << 5); x <= Math.min(maxX, (rx << 5) + 31); x++)
							for(int z = Math.max(minZ, rz << 5); z <= Math.min(maxZ, (rz << 5) + 31); z++) {
								// A null stream means the file holds nothing for that chunk, so
								// the chunk is left out of the map.
								DataInputStream in = region.func_222666_a(new ChunkPos(x, z));
								if(in != null)
									result.put(ChunkPos.func_77272_a(x, z), CompressedStreamTools.func_74794_a(in).func_74775_l("Level"));
							}
					}
					catch(IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			return result;
		});
	}

	/** The chunks of the map at the status. */
	static Set<Long> at(Map<Long, CompoundNBT> chunks, String status) {
		return chunks.entrySet().stream().filter(entry -> status.equals(entry.getValue().func_74779_i("Status"))).map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	/** The chunks stored at the status in the box around a center (radius reach). */
	static Set<Long> at(RegistryKey<World> dimension, String status, int x, int z, int reach) {
		// The box spans 2 * reach + 1 chunks a side, so reach 2 covers 5 by 5 = 25 chunks.
		return at(chunks(dimension, x - reach, z - reach, x + reach, z + reach), status);
	}

	/** The commands the clickable parts of a text run, each once, in order. */
	static List<String> clickCommands(ITextComponent text) {
		List<String> result = new ArrayList<>();
		// Each run_command value is taken from the JSON form of the text, up to the next quote. A
		// repeated command is kept once, at its first place.
		Matcher matcher = Pattern.compile("\"clickEvent\":\\{\"action\":\"run_command\",\"value\":\"([^\"]*)\"").matcher(ITextComponent.Serializer.func_150696_a(text));
		while(matcher.find())
			if(!result.contains(matcher.group(1)))
				result.add(matcher.group(1));
		return result;
	}
}
