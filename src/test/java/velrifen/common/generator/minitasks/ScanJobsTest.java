/*
 * Runs the three world scans from the test server's console and checks what they print against
 * region files that the Regions helpers write, damage or read. Each test first notes how many
 * console lines exist, so awaitLine only searches lines printed after its own command and returns
 * once the named line appears. The age test writes End chunks by hand, while the corruption and
 * size tests first generate an overworld square with runToEnd and save it so its chunks are on
 * disk. The server is stopped once, after all tests.
 */
package velrifen.common.generator.minitasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.run;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.awaitLine;
import static velrifen.common.deleter.Regions.console;
import static velrifen.common.deleter.Regions.folder;
import static velrifen.common.deleter.Regions.loaded;
import static velrifen.common.deleter.Regions.runToEnd;
import static velrifen.common.deleter.Regions.save;
import static velrifen.common.deleter.Regions.stored;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;

import velrifen.TestServer;
import velrifen.base.api.TextUtil;
import velrifen.common.deleter.Regions;

/**
 * The world scans from the server console: age (of chunks written by hand), corruption (with its
 * stored deletion, continued after a restart) and size, compared with what the region files hold.
 */
class ScanJobsTest {
	static final RegistryKey<World> END = World.field_234920_i_;
	/**
	 * Labels of the age scan's five buckets, shortest first; the test waits for the fifth label
	 * and then expects all five lines to be there.
	 */
	static final String[] BUCKETS = { "Under 5 seconds: ", "5 seconds to 1 minute: ", "1 to 10 minutes: ", "10 to 30 minutes: ", "30 minutes or more: " };

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	/** The End's chunks, written by hand into two region files: 1 to 5 chunks a bucket (the bounds are tested in ScanRulesTest). */
	@Test
	void worldAgeScanCountsTheStoredChunksByInhabitedTime() throws Exception {
		// Inhabited times in ticks, one value per bucket at 20 ticks a second: 0 is under 5
		// seconds, 600 is 30 seconds, 6000 is 5 minutes, 24000 is 20 minutes and 72000 is an hour,
		// each repeated to give counts 1 to 5.
		long[] times = { 0, 600, 600, 6000, 6000, 6000, 24000, 24000, 24000, 24000, 72000, 72000, 72000, 72000, 72000 };
		Map<Long, CompoundNBT> chunks = new HashMap<>();
		// The first seven chunks go to x 3 (region 0) and the other eight to x -40, whose region
		// is -40 >> 5 = -2; z runs 0 to 14, all in region row 0, so the scan reports two region
		// files.
		for(int i = 0; i < times.length; i++)
			chunks.put(ChunkPos.func_77272_a(i < 7 ? 3 : -40, i), Regions.chunk("full", times[i]));
		Regions.write(folder(END, "region"), chunks);
		long[] expected = { 1, 2, 3, 4, 5 };

		// Console length before the scan, so only lines the scan prints are searched.
		int from = console().size();
		run("pregen scan worldage minecraft:the_end");
		List<String> lines = awaitLine(from, BUCKETS[4]);
		assertTrue(lines.contains("Scanning 2 region files"), lines.toString());
		assertTrue(lines.contains("Scanned 100%"), lines.toString());
		for(int i = 0; i < 5; i++)
			assertTrue(lines.contains(BUCKETS[i] + expected[i] + " chunks"), BUCKETS[i] + expected[i] + " not in " + lines);
	}

	@Test
	void corruptionScanFindsADamagedChunkAndStoresItsDeletionThatRunsAfterARestart() throws Exception {
		// Radius 2 around chunk -240 -300; that chunk lies in region -240 >> 5 = -8, -300 >> 5 =
		// -10, the region the scan must name.
		runToEnd("pregen start gen radius d6k0 SQUARE -240 -300 2", "d6k0");
		save(OVERWORLD);
		// The chunk must not be loaded when its stored copy is damaged.
		assertFalse(loaded(OVERWORLD, -240, -300));
		Regions.damage(folder(OVERWORLD, "region"), -240, -300);

		int from = console().size();
		run("pregen scan worldcorruption minecraft:overworld");
		List<String> lines = awaitLine(from, "[Click to delete them]");
		assertTrue(lines.contains("1 corrupt chunks in region -8, -10"), lines.toString());
		assertTrue(lines.contains("Chunk -240, -300 (local 0, 4)"), lines.toString());

		// The deletion the scan offered must still be stored after a restart, holding the one
		// corrupt chunk.
		TestServer.restart();
		assertTrue(run("pregen taskList deletion").contains("corrupt_deletion Name: corrupt_deletion, Dimension: Overworld, Chunks: 1"));
		Set<Long> before = stored(OVERWORLD, "region", -242, -302, -239, -299);
		List<String> out = runToEnd("pregen continue corrupt_deletion", "corrupt_deletion");
		assertTrue(out.stream().anyMatch(line -> line.startsWith("Deletion finished after") && line.endsWith(", 1 chunks")), out.toString());
		// Only the damaged chunk may disappear; the 4 by 4 box holds 16 chunks, so 15 after the
		// removal also proves all 16 were stored beforehand.
		before.remove(ChunkPos.func_77272_a(-240, -300));
		assertEquals(before, stored(OVERWORLD, "region", -242, -302, -239, -299));
		assertEquals(15, before.size());
	}

	@Test
	void worldSizeScanReportsTheStoredAreaAndTheGeneratedSquare() throws Exception {
		runToEnd("pregen start gen radius d6z0 SQUARE -380 -380 2", "d6z0");
		save(OVERWORLD);
		// Starting at 0 keeps chunk 0 0 inside the expected box, so storage on the negative side
		// only still yields a maximum of 0.
		int minX = 0, minZ = 0, maxX = 0, maxZ = 0;
		for(long pos : stored(folder(OVERWORLD, "region"))) {
			minX = Math.min(minX, ChunkPos.func_212578_a(pos));
			minZ = Math.min(minZ, ChunkPos.func_212579_b(pos));
			maxX = Math.max(maxX, ChunkPos.func_212578_a(pos));
			maxZ = Math.max(maxZ, ChunkPos.func_212579_b(pos));
		}
		assertTrue(minX <= -382 && minZ <= -382);
		int from = console().size();
		run("pregen scan worldsize minecraft:overworld");
		List<String> lines = awaitLine(from, "Suggested radius: ");
		int total = lines.indexOf("Total area:");
		// Chunk bounds become block coordinates: the start is chunk × 16 and the end is the far
		// edge of the last chunk, so a maxX of 0 prints To: 16.
		assertEquals(Arrays.asList("Total area:", "From: " + TextUtil.NUMBERS.format(minX * 16) + ", " + TextUtil.NUMBERS.format(minZ * 16), "To: " + TextUtil.NUMBERS.format(maxX * 16 + 16) + ", " + TextUtil.NUMBERS.format(maxZ * 16 + 16), "Generated area:"), lines.subList(total, total + 4));
		assertTrue(lines.get(total + 4).startsWith("From: ") && lines.get(total + 5).startsWith("To: "), lines.toString());
	}
}
