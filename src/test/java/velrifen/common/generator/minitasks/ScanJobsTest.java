package velrifen.common.generator.minitasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.run;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.awaitLine;
import static velrifen.common.deleter.Regions.console;
import static velrifen.common.deleter.Regions.folder;
import static velrifen.common.deleter.Regions.join;
import static velrifen.common.deleter.Regions.leave;
import static velrifen.common.deleter.Regions.loaded;
import static velrifen.common.deleter.Regions.runToEnd;
import static velrifen.common.deleter.Regions.save;
import static velrifen.common.deleter.Regions.stored;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

import velrifen.TestServer;
import velrifen.base.api.TextUtil;
import velrifen.common.deleter.Regions;

/**
 * The world scans from the server console: age, corruption (with its stored deletion, continued
 * after a restart) and size, compared with what the overworld's region files hold.
 */
class ScanJobsTest {
	static final String[] BUCKETS = { "Under 5 seconds: ", "5 seconds to 1 minute: ", "1 to 10 minutes: ", "10 to 30 minutes: ", "30 minutes or more: " };
	static final long[] BOUNDS = { 100, 1200, 12000, 36000 };

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void worldAgeScanCountsTheStoredChunksByInhabitedTime() throws Exception {
		runToEnd("pregen start gen radius d6w0 SQUARE -360 -300 4", "d6w0");
		ServerPlayerEntity player = join(OVERWORLD, -360, -300);
		try {
			long start = TestServer.start().func_71218_a(OVERWORLD).func_82737_E();
			assertTrue(waitFor(() -> TestServer.start().func_71218_a(OVERWORLD).func_82737_E() > start + 130, 30000));
		}
		finally {
			leave(player, OVERWORLD, -360, -300);
		}
		long[] expected = new long[5];
		for(CompoundNBT level : Regions.levels(folder(OVERWORLD, "region"), -30000000, -30000000, 30000000, 30000000).values()) {
			int bucket = 0;
			while(bucket < 4 && level.func_74763_f("InhabitedTime") >= BOUNDS[bucket])
				bucket++;
			expected[bucket]++;
		}
		assertTrue(expected[1] > 0, Arrays.toString(expected));

		int from = console().size();
		run("pregen scan worldage minecraft:overworld");
		List<String> lines = awaitLine(from, BUCKETS[4]);
		assertTrue(lines.contains("Scanning " + Regions.files(folder(OVERWORLD, "region")).size() + " region files"), lines.toString());
		assertTrue(lines.contains("Scanned 100%"), lines.toString());
		for(int i = 0; i < 5; i++)
			assertTrue(lines.contains(BUCKETS[i] + TextUtil.NUMBERS.format(expected[i]) + " chunks"), BUCKETS[i] + expected[i] + " not in " + lines);
	}

	@Test
	void corruptionScanFindsADamagedChunkAndStoresItsDeletionThatRunsAfterARestart() throws Exception {
		runToEnd("pregen start gen radius d6k0 SQUARE -240 -300 2", "d6k0");
		save(OVERWORLD);
		assertFalse(loaded(OVERWORLD, -240, -300));
		Regions.damage(folder(OVERWORLD, "region"), -240, -300);

		int from = console().size();
		run("pregen scan worldcorruption minecraft:overworld");
		List<String> lines = awaitLine(from, "[Click to delete them]");
		assertTrue(lines.contains("1 corrupt chunks in region -8, -10"), lines.toString());
		assertTrue(lines.contains("Chunk -240, -300 (local 0, 4)"), lines.toString());

		TestServer.restart();
		assertTrue(run("pregen taskList deletion").contains("corrupt_deletion Name: corrupt_deletion, Dimension: Overworld, Chunks: 1"));
		Set<Long> before = stored(OVERWORLD, "region", -242, -302, -239, -299);
		List<String> out = runToEnd("pregen continue corrupt_deletion", "corrupt_deletion");
		assertTrue(out.stream().anyMatch(line -> line.startsWith("Deletion finished after") && line.endsWith(", 1 chunks")), out.toString());
		before.remove(ChunkPos.func_77272_a(-240, -300));
		assertEquals(before, stored(OVERWORLD, "region", -242, -302, -239, -299));
		assertEquals(15, before.size());
	}

	@Test
	void worldSizeScanReportsTheStoredAreaAndTheGeneratedSquare() throws Exception {
		runToEnd("pregen start gen radius d6z0 SQUARE -380 -380 2", "d6z0");
		save(OVERWORLD);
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
		assertEquals(Arrays.asList("Total area:", "From: " + TextUtil.NUMBERS.format(minX * 16) + ", " + TextUtil.NUMBERS.format(minZ * 16), "To: " + TextUtil.NUMBERS.format(maxX * 16 + 16) + ", " + TextUtil.NUMBERS.format(maxZ * 16 + 16), "Generated area:"), lines.subList(total, total + 4));
		assertTrue(lines.get(total + 4).startsWith("From: ") && lines.get(total + 5).startsWith("To: "), lines.toString());
	}
}
