/*
 * Drives the pregen deletion commands on the test server and checks the results by reading region
 * and poi files through the Regions helpers. stored() lists the chunk positions written in a box,
 * square() and box() build expected sets, minus() takes differences, and assertChunks compares.
 * Each test first generates the area it deletes from with runToEnd. Players joined with join()
 * keep chunks loaded, which a deletion must leave. The player limit, set through playerLimit(),
 * holds tasks where they are so that pause, stop and clear can be tried on a task that has not
 * run.
 */
package velrifen.common.deleter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.onServer;
import static velrifen.TestServer.run;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.assertChunks;
import static velrifen.common.deleter.Regions.awaitLine;
import static velrifen.common.deleter.Regions.box;
import static velrifen.common.deleter.Regions.both;
import static velrifen.common.deleter.Regions.chunk;
import static velrifen.common.deleter.Regions.console;
import static velrifen.common.deleter.Regions.folder;
import static velrifen.common.deleter.Regions.join;
import static velrifen.common.deleter.Regions.leave;
import static velrifen.common.deleter.Regions.minus;
import static velrifen.common.deleter.Regions.runToEnd;
import static velrifen.common.deleter.Regions.square;
import static velrifen.common.deleter.Regions.stored;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.DeletionCircleArea;
import velrifen.common.deleter.tasks.DeletionSpecific;
import velrifen.common.deleter.tasks.DeletionSquareArea;
import velrifen.common.manager.ServerManager;

/**
 * The deletion jobs from the server console, on areas the generator made: radius, expansion, trim
 * and timed trim, the task controls and stored deletion tasks over a restart.
 */
class DeletionJobsTest {
	@AfterAll
	static void stop() throws Exception {
		// Restores the unlimited setting in case a test failed while the limit was 0.
		setConfig("player-limit", "-1");
		TestServer.stop();
	}

	static void playerLimit(int limit) throws Exception {
		setConfig("player-limit", Integer.toString(limit));
		// Waits until the server has read the new value, since the config is applied
		// asynchronously.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == limit, 10000));
	}

	static List<String> taskList() {
		return run("pregen taskList deletion");
	}

	@Test
	void radiusDeletionRewritesRegionAndPoiFilesAndKeepsLoadedChunks() throws Exception {
		runToEnd("pregen start gen radius d6r0 SQUARE -360 -240 8", "d6r0");
		// Centered on a chunk with a point of interest when the area has one.
		Set<Long> pois = both(stored(OVERWORLD, "poi", -366, -246, -355, -235), box(-366, -246, -355, -235));
		// Falls back to chunk -360, -240 when the area has no point of interest.
		ChunkPos center = pois.isEmpty() ? new ChunkPos(-360, -240) : new ChunkPos(pois.iterator().next());
		int x = center.field_77276_a, z = center.field_77275_b;
		// The player keeps the chunks within 4 of it loaded; of the square only its first corner.
		ServerPlayerEntity player = join(OVERWORLD, x - 6, z - 6);
		try {
			// Snapshots of a 41 × 41 chunk box around the centre, taken before the deletion.
			Set<Long> before = stored(OVERWORLD, "region", x - 20, z - 20, x + 20, z + 20);
			Set<Long> poiBefore = stored(OVERWORLD, "poi", x - 20, z - 20, x + 20, z + 20);
			List<String> lines = runToEnd("pregen start delete radius d6r SQUARE " + x + " " + z + " 2", "d6r");
			// 16 chunks minus the one kept loaded: 15 removed, matching the "Deleted: 15, Failed:
			// 0, Total: 16" line.
			Set<Long> removed = minus(square(x, z, 2), box(x - 2, z - 2, x - 2, z - 2));
			assertChunks(minus(before, removed), stored(OVERWORLD, "region", x - 20, z - 20, x + 20, z + 20));
			assertChunks(minus(poiBefore, removed), stored(OVERWORLD, "poi", x - 20, z - 20, x + 20, z + 20));
			assertTrue(lines.stream().anyMatch(line -> line.contains("\n[Deleted: 15, Failed: 0, Total: 16]\n")), lines.toString());
			assertTrue(lines.stream().anyMatch(line -> line.matches("Deletion finished after \\d\\d:\\d\\d:\\d\\d, 16 chunks")), lines.toString());
			// A deletion of the whole region file keeps the chunks the player keeps loaded (read
			// without a save, which would write them again).
			runToEnd("pregen start delete radius d6rf SQUARE -368 -240 16", "d6rf");
			// -384 to -353 by -256 to -225 is a single 32 × 32 region file; only the loaded box
			// remains in it.
			assertChunks(box(x - 10, z - 10, x - 2, z - 2), stored(folder(OVERWORLD, "region"), -384, -256, -353, -225));
		}
		finally {
			leave(player, OVERWORLD, x - 6, z - 6);
		}
	}

	@Test
	void expansionDeletionRemovesTheRingBetweenTheRadii() throws Exception {
		runToEnd("pregen start gen radius d6x0 SQUARE -240 -360 6", "d6x0");
		Set<Long> before = stored(OVERWORLD, "region", -260, -380, -220, -340);
		runToEnd("pregen start delete expansion d6x SQUARE -240 -360 2 4", "d6x");
		// The ring between the squares of radius 4 and radius 2: 8 × 8 − 4 × 4 = 48 chunks.
		assertChunks(minus(before, minus(square(-240, -360, 4), square(-240, -360, 2))), stored(OVERWORLD, "region", -260, -380, -220, -340));
	}

	/** Both keep the square [-200, 59800]: of this dimension only what lies west or north of -200 goes. */
	@Test
	void trimAndTimedTrimDeleteTheStoredChunksOutsideTheSquare() throws Exception {
		runToEnd("pregen start gen radius d6t0 SQUARE -300 -300 4", "d6t0");
		// The player stays long enough for the chunks around it to collect inhabited time.
		ServerPlayerEntity player = join(OVERWORLD, -300, -300);
		try {
			// The chunks around the player gain a tick of inhabited time each tick.
			long start = TestServer.start().func_71218_a(OVERWORLD).func_82737_E();
			// More than 20 ticks of world time must pass.
			assertTrue(waitFor(() -> TestServer.start().func_71218_a(OVERWORLD).func_82737_E() > start + 20, 30000));
		}
		finally {
			leave(player, OVERWORLD, -300, -300);
		}
		File region = folder(OVERWORLD, "region");
		// Inhabited here means more than 10 ticks of InhabitedTime stored in the chunk's NBT.
		Set<Long> inhabited = Regions.levels(region, -320, -320, -280, -280).entrySet().stream().filter(entry -> entry.getValue().func_74763_f("InhabitedTime") > 10).map(entry -> entry.getKey()).collect(Collectors.toSet());
		assertTrue(inhabited.contains(ChunkPos.func_77272_a(-300, -300)));
		// Some stored chunks are not inhabited, so the timed trim has something to delete.
		assertTrue(stored(region, -320, -320, -280, -280).size() > inhabited.size());

		// Chunks written by hand into a region file of their own: a timed trim keeps only the
		// finished chunks inhabited for longer than the time.
		Map<Long, CompoundNBT> written = new HashMap<>();
		// Kept only if full and inhabited longer than 10: 10 goes, 11 stays, the "features" chunk
		// goes despite 5000, 99999 stays.
		written.put(ChunkPos.func_77272_a(-440, -440), chunk("full", 10));
		written.put(ChunkPos.func_77272_a(-439, -440), chunk("full", 11));
		written.put(ChunkPos.func_77272_a(-438, -440), chunk("features", 5000));
		written.put(ChunkPos.func_77272_a(-437, -440), chunk("full", 99999));
		Regions.write(region, written);

		// Centre 29800 and radius 30000 give 29800 − 30000 = -200 as the west and north edge; the
		// last argument is the inhabited time of 10.
		List<String> lines = runToEnd("pregen start delete timedtrim d6tt 29800 29800 30000 10", "d6tt");
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("Deletion finished after")), lines.toString());
		assertChunks(inhabited, stored(OVERWORLD, "region", -320, -320, -280, -280));
		assertChunks(new HashSet<>(Arrays.asList(ChunkPos.func_77272_a(-439, -440), ChunkPos.func_77272_a(-437, -440))), stored(OVERWORLD, "region", -448, -448, -417, -417));

		runToEnd("pregen start delete trim d6tr 29800 29800 30000", "d6tr");
		// The plain trim then removes the inhabited chunks too.
		assertTrue(stored(OVERWORLD, "region", -320, -320, -280, -280).isEmpty());
		// Files that keep nothing are removed.
		assertFalse(new File(region, "r.-10.-10.mca").exists());
		assertFalse(new File(folder(OVERWORLD, "poi"), "r.-10.-10.mca").exists());
		assertFalse(new File(region, "r.-14.-14.mca").exists());
	}

	@Test
	void deletionTasksPauseResumeStopContinueAndClear() throws Exception {
		runToEnd("pregen start gen radius d6c0 SQUARE -360 -360 6", "d6c0");
		try {
			// With no players and a limit of 0 the processors hold, so each task waits where it is.
			playerLimit(0);
			// Only console lines after this index are searched for the start line.
			int from = console().size();
			run("pregen start delete radius d6p SQUARE -362 -362 2");
			awaitLine(from, "Starting task d6p");
			assertEquals(Arrays.asList("Paused d6p"), run("pregen pause d6p"));
			// A paused task stays listed as active.
			assertTrue(taskList().stream().anyMatch(line -> line.startsWith("d6p Name: d6p") && line.endsWith("(active)")), taskList().toString());
			playerLimit(-1);
			Thread.sleep(500);
			// Half a second after lifting the limit the chunks are still stored, so the pause
			// holds.
			assertChunks(square(-362, -362, 2), stored(OVERWORLD, "region", -364, -364, -361, -361));
			assertEquals(Arrays.asList("Resumed d6p"), run("pregen resume d6p"));
			// A finished task leaves the deletion storage.
			assertTrue(waitFor(() -> onServer(() -> TaskStorage.getDeletionStorage().getTask("d6p") == null), 30000));
			assertTrue(stored(OVERWORLD, "region", -364, -364, -361, -361).isEmpty());

			playerLimit(0);
			from = console().size();
			run("pregen start delete radius d6s SQUARE -357 -357 2");
			awaitLine(from, "Starting task d6s");
			assertEquals(Arrays.asList("Stopped d6s"), run("pregen stop d6s"));
			// A stopped task stays listed but not as active.
			assertTrue(taskList().stream().anyMatch(line -> line.startsWith("d6s Name: d6s") && !line.endsWith("(active)")), taskList().toString());
			playerLimit(-1);
			Thread.sleep(500);
			assertChunks(square(-357, -357, 2), stored(OVERWORLD, "region", -359, -359, -356, -356));
			// Continue runs the stopped task to its end.
			runToEnd("pregen continue d6s", "d6s");
			assertTrue(stored(OVERWORLD, "region", -359, -359, -356, -356).isEmpty());

			playerLimit(0);
			from = console().size();
			run("pregen start delete radius d6k SQUARE -362 -357 2");
			awaitLine(from, "Starting task d6k");
			// Clear stops the task and removes it from storage.
			assertEquals(Arrays.asList("Stopped d6k", "Removed 1 tasks"), run("pregen clear d6k"));
			assertFalse(taskList().stream().anyMatch(line -> line.startsWith("d6k")), taskList().toString());
			playerLimit(-1);
			Thread.sleep(500);
			// The cleared task deleted nothing.
			assertChunks(square(-362, -357, 2), stored(OVERWORLD, "region", -364, -359, -361, -356));
			assertFalse(ServerManager.INSTANCE.isRunning(OVERWORLD));
		}
		finally {
			// Restored in finally so that later tests can run their tasks.
			playerLimit(-1);
		}
	}

	/** Area deletions (sent from the menu) and chunk lists (stored by the corruption scan) load back after a restart. */
	@Test
	void storedAreaAndListDeletionsSurviveARestart() throws Exception {
		runToEnd("pregen start gen radius d6a0 SQUARE -240 -240 5", "d6a0");
		onServer(() -> {
			// Stored on the server thread without running; the message consumer discards the
			// replies.
			ServerManager.INSTANCE.deletion.storeTask(new DeletionSquareArea("d6sa", OVERWORLD, new ChunkPos(-244, -244), new ChunkPos(-241, -241)), text -> {}, TestServer.start());
			ServerManager.INSTANCE.deletion.storeTask(new DeletionCircleArea("d6ca", OVERWORLD, new ChunkPos(-240, -244), new ChunkPos(-236, -240)), text -> {}, TestServer.start());
			return ServerManager.INSTANCE.deletion.storeTask(new DeletionSpecific("d6sp", OVERWORLD, new LongArrayList(new long[] { ChunkPos.func_77272_a(-238, -238), ChunkPos.func_77272_a(-237, -236) })), text -> {}, TestServer.start());
		});
		TestServer.restart();
		List<String> tasks = taskList();
		for(String name : Arrays.asList("d6sa", "d6ca", "d6sp"))
			assertTrue(tasks.stream().anyMatch(line -> line.startsWith(name + " Name: " + name)), tasks.toString());
		// d6ca is not running, but its stored task is removed, so its circle keeps its chunks.
		assertEquals(Arrays.asList("No task was found", "Removed 1 tasks"), run("pregen clear d6ca"));
		Set<Long> before = stored(OVERWORLD, "region", -250, -250, -230, -230);
		// When a deletion ends, the queue starts the next stored one.
		runToEnd("pregen continue d6sa", "d6sa");
		// The list task d6sp starts once d6sa ends, and the test waits until it has finished too.
		assertTrue(waitFor(() -> onServer(() -> TaskStorage.getDeletionStorage().getTask("d6sp") == null), 30000));
		// The square area from -244 to -241 is expected to remove only -244 to -242, a 3 × 3
		// block, plus the two listed chunks.
		Set<Long> removed = box(-244, -244, -242, -242);
		removed.add(ChunkPos.func_77272_a(-238, -238));
		removed.add(ChunkPos.func_77272_a(-237, -236));
		assertChunks(minus(before, removed), stored(OVERWORLD, "region", -250, -250, -230, -230));
	}
}
