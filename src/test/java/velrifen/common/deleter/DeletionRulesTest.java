/*
 * Runs deletion tasks against region and poi files written into a per-test temporary folder, then
 * compares the chunks that vanished from the region file headers with shapes built by the Regions
 * helpers. Each test writes its chunks with write. delete snapshots the headers in a fixed box,
 * drains the deleter's entries, sums what they report and diffs the snapshot. Tasks are anonymous
 * subclasses whose getSaveFile returns that folder, so within a test each later task sees what
 * earlier ones removed. Only the save-and-load test starts the server.
 */
package velrifen.common.deleter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.assertChunks;
import static velrifen.common.deleter.Regions.box;
import static velrifen.common.deleter.Regions.both;
import static velrifen.common.deleter.Regions.chunk;
import static velrifen.common.deleter.Regions.minus;
import static velrifen.common.deleter.Regions.ring;
import static velrifen.common.deleter.Regions.square;
import static velrifen.common.deleter.Regions.stored;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

import velrifen.TestServer;
import velrifen.common.deleter.tasks.BaseDeletionTask;
import velrifen.common.deleter.tasks.DeletionCircle;
import velrifen.common.deleter.tasks.DeletionCircleExpansion;
import velrifen.common.deleter.tasks.DeletionExcess;
import velrifen.common.deleter.tasks.DeletionSpecific;
import velrifen.common.deleter.tasks.DeletionSquare;
import velrifen.common.deleter.tasks.DeletionSquareArea;
import velrifen.common.deleter.tasks.DeletionSquareExpansion;
import velrifen.common.deleter.tasks.DeletionTimeOut;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.manager.IProcess;

/**
 * Which chunks each deletion task selects and how the deleter rewrites the files, on small
 * overworlds written by hand (the task's save folder is pointed at them; no world, so no chunk
 * counts as loaded).
 */
class DeletionRulesTest {
	/**
	 * JUnit makes a fresh folder for each test method, so chunks written by one test never reach
	 * another; region() and poi() are subfolders of it.
	 */
	@TempDir
	Path dir;
	/** The number of chunks the last run's entries reported as removed. */
	long reported;

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	File region() {
		return dir.resolve("region").toFile();
	}

	File poi() {
		return dir.resolve("poi").toFile();
	}

	void write(Set<Long> positions, String status, long inhabitedTime, File folder) throws Exception {
		Map<Long, CompoundNBT> chunks = new HashMap<>();
		for(long pos : positions)
			chunks.put(pos, chunk(status, inhabitedTime));
		Regions.write(folder, chunks);
	}

	Set<Long> all() {
		// The box -400..-250 on both axes spans region files -13 to -8 and holds every chunk these
		// tests write, so the before and after snapshots cover the same area.
		return stored(region(), -400, -400, -250, -250);
	}

	/** Builds the task's deleter on the hand-made world and runs its entries; returns the chunks the region files lost. */
	Set<Long> delete(BaseDeletionTask task) {
		Set<Long> before = all();
		ChunkDeleter deleter = task.createTask(null, new IProcess.PrepareProgress());
		// Reset before draining so reported sums only this run's entries.
		reported = 0;
		for(ChunkDeleter.DeleterEntry entry = deleter.getNextTask(); entry != null; entry = deleter.getNextTask()) {
			entry.update();
			reported += entry.getRemoved();
			// Every kept chunk here is readable, so no entry may skip any; the unreadable case has
			// its own test.
			assertEquals(0, entry.getSkipped());
		}
		// Measured from the headers, so a deleted whole file counts its chunks as gone just like a
		// rewrite does.
		return minus(before, all());
	}

	@Test
	void radiusExpansionAreaAndListTasksDeleteTheirShapeAroundAnyCenter() throws Exception {
		// The 40 x 40 box -320..-281 spans regions -10 and -9 on both axes, so its four region
		// files meet at chunk -288,-288.
		write(box(-320, -320, -281, -281), "full", 0, region());
		write(box(-300, -300, -285, -285), "full", 0, poi());
		// A 2 x 2 block alone in region -11,-11, so a square over that file can remove the whole
		// file.
		write(box(-341, -341, -340, -340), "full", 0, region());
		// Two chunks alone in region -12,-12 (-380 >> 5 and -370 >> 5 are both -12).
		write(new HashSet<>(Arrays.asList(ChunkPos.func_77272_a(-380, -380), ChunkPos.func_77272_a(-370, -375))), "full", 0, region());
		Set<Long> poiBefore = stored(poi(), -400, -400, -250, -250);
		Set<Long> before = all();
		Set<Long> removed = new HashSet<>();

		// Across the corner of four region files.
		Set<Long> gone = delete(new DeletionSquare("d6", OVERWORLD, new ChunkPos(-288, -290), 3) { @Override protected Path getSaveFile() { return dir; } });
		// Radius 3 around -288,-290 covers x -291..-286 and z -293..-288, reaching into all four
		// files.
		assertChunks(both(square(-288, -290, 3), before), gone);
		assertEquals(gone.size(), reported);
		removed.addAll(gone);
		gone = delete(new DeletionCircle("d6", OVERWORLD, new ChunkPos(-310, -300), 4) { @Override protected Path getSaveFile() { return dir; } });
		assertChunks(ring(-310, -300, 0, 4), gone);
		removed.addAll(gone);
		gone = delete(new DeletionCircleExpansion("d6", OVERWORLD, new ChunkPos(-293, -296), 2, 4) { @Override protected Path getSaveFile() { return dir; } });
		// Part of this ring was already emptied by the square, so only what was still stored can
		// be lost now.
		assertChunks(minus(ring(-293, -296, 2, 4), removed), gone);
		// Chunks the shape selects that an earlier task already removed are not counted again.
		assertEquals(gone.size(), reported);
		removed.addAll(gone);
		DeletionSquareArea area = new DeletionSquareArea("d6", OVERWORLD, new ChunkPos(-318, -285), new ChunkPos(-314, -282)) { @Override protected Path getSaveFile() { return dir; } };
		gone = delete(area);
		// The "to" corner is left out on both axes: x -318..-315 and z -285..-283 give 4 x 3 = 12
		// chunks.
		assertChunks(box(-318, -285, -315, -283), gone);
		// Its size is the number of chunks it covers.
		assertEquals(gone.size(), area.getTaskSize());
		removed.addAll(gone);
		// The poi files lose the same chunks.
		assertChunks(minus(poiBefore, removed), stored(poi(), -400, -400, -250, -250));

		// A square over a whole region file removes the file; so does a rewrite that keeps nothing.
		assertChunks(box(-341, -341, -340, -340), delete(new DeletionSquare("d6", OVERWORLD, new ChunkPos(-336, -336), 16) { @Override protected Path getSaveFile() { return dir; } }));
		assertFalse(new File(region(), "r.-11.-11.mca").exists());
		// The chunk at -360,-360 was never written, so only two headers change and only two are
		// reported.
		gone = delete(new DeletionSpecific("d6", OVERWORLD, new LongArrayList(new long[] { ChunkPos.func_77272_a(-380, -380), ChunkPos.func_77272_a(-370, -375), ChunkPos.func_77272_a(-360, -360) })) { @Override protected Path getSaveFile() { return dir; } });
		assertEquals(2, gone.size());
		assertEquals(2, reported);
		assertFalse(new File(region(), "r.-12.-12.mca").exists());
		assertFalse(new File(region(), "temp.mca").exists());
	}

	@Test
	void aKeptChunkThatCannotBeCopiedLeavesTheRegionFileAsItWas() throws Exception {
		// Sixteen chunks in region -10,-10; the damaged one at -317,-317 lies outside the square
		// below, so it is kept and has to be copied.
		write(box(-320, -320, -317, -317), "full", 0, region());
		Regions.damage(region(), -317, -317);
		Set<Long> before = all();
		ChunkDeleter.DeleterEntry entry = new DeletionSquare("d6", OVERWORLD, new ChunkPos(-318, -318), 1) { @Override protected Path getSaveFile() { return dir; } }.createTask(null, new IProcess.PrepareProgress()).getNextTask();
		entry.update();
		assertEquals(0, entry.getRemoved());
		// The square of radius 1 at -318 selects -319..-318 on both axes, 4 chunks, and all of
		// them count as skipped rather than removed.
		assertEquals(4, entry.getSkipped());
		assertChunks(before, all());
		assertFalse(new File(region(), "temp.mca").exists());
	}

	/** The list and area tasks (ids 0, 7 and 8) are stored and loaded back over a restart in DeletionJobsTest. */
	@Test
	void radiusExpansionAndTrimTasksAreSavedAndLoadedBackUnderTheirIds() {
		TestServer.start();
		List<IDeletionTask> tasks = Arrays.asList(new DeletionSquare("d6s1", OVERWORLD, new ChunkPos(-300, -300), 3), new DeletionCircle("d6s2", OVERWORLD, new ChunkPos(-300, -300), 3), new DeletionSquareExpansion("d6s3", OVERWORLD, new ChunkPos(-300, -300), 2, 3), new DeletionCircleExpansion("d6s4", OVERWORLD, new ChunkPos(-300, -300), 2, 3), new DeletionExcess("d6s5", OVERWORLD, new ChunkPos(-300, -300), 3), new DeletionTimeOut("d6s6", OVERWORLD, new ChunkPos(-300, -300), 3, 20));
		for(IDeletionTask task : tasks) {
			// Each task is stored with saveTask and rebuilt with loadTask; the copy must match in
			// class, description text and id.
			IDeletionTask loaded = IDeletionTask.loadTask(IDeletionTask.saveTask(task));
			assertNotNull(loaded, task.getName());
			assertEquals(task.getClass(), loaded.getClass());
			assertEquals(task.getTaskDescription().getString(), loaded.getTaskDescription().getString());
			assertEquals(task.getTaskId(), loaded.getTaskId());
		}
	}
}
