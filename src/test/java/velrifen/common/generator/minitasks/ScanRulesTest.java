package velrifen.common.generator.minitasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.box;
import static velrifen.common.deleter.Regions.chunk;
import static velrifen.common.deleter.Regions.openHandles;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

import velrifen.TestServer;
import velrifen.common.base.IMiniTask;
import velrifen.common.deleter.Regions;

/** The rules of the age and size scans, on overworlds written by hand (the scan's save folder is pointed at them). */
class ScanRulesTest {
	/**
	 * Each test gets a fresh folder, so its region files never mix with the test server's world.
	 */
	@TempDir
	Path dir;

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	static void finish(IMiniTask task) throws InterruptedException {
		// update returns true while work remains. The scan is driven to its end from the test
		// thread and fails after 30 s.
		assertTrue(waitFor(() -> !task.update(System.currentTimeMillis()), 30000));
	}

	@Test
	void ageScanPutsEachChunkInTheBucketOfItsLevelsInhabitedTime() throws Exception {
		TestServer.start();
		// At 20 ticks a second, 100 is 5 s, 1200 is 1 min, 12000 is 10 min and 36000 is 30 min.
		// Each bound opens the next bucket, giving 2, 3, 2, 2, 2. Chunk i = 3 is at status
		// features and is still counted.
		long[] times = { 0, 99, 100, 150, 1199, 1200, 11999, 12000, 35999, 36000, 50000000 };
		Map<Long, CompoundNBT> chunks = new HashMap<>();
		for(int i = 0; i < times.length; i++)
			chunks.put(ChunkPos.func_77272_a(-300 + i * 7, -310), chunk(i == 3 ? "features" : "full", times[i]));
		Regions.write(dir.resolve("region").toFile(), chunks);
		AgeScan scan = new AgeScan(OVERWORLD, null) {
			@Override
			protected Path getSaveFile() {
				return dir;
			}
		};
		finish(scan);
		assertArrayEquals(new long[] { 2, 3, 2, 2, 2 }, new long[] { scan.counted.get(0), scan.counted.get(1), scan.counted.get(2), scan.counted.get(3), scan.counted.get(4) });
		// Every region file the scan opened must be closed by the time it finishes.
		assertEquals(0, openHandles(dir));
	}

	/**
	 * The square starts at the middle of the stored area (chunk 0 0 counted in) and each pass moves
	 * every edge whose next row or column, corners included, has 12 stored chunks on each of its
	 * four sides.
	 */
	@Test
	void sizeScanGrowsEachEdgeWhileTheChunksBeyondItHaveTwelveStoredNeighbours() throws Exception {
		TestServer.start();
		Map<Long, CompoundNBT> chunks = new HashMap<>();
		for(long pos : box(-20, -30, 19, 29))
			chunks.put(pos, chunk("full", 0));
		Regions.write(dir.resolve("region").toFile(), chunks);
		ScanSize scan = sizeScan(dir);
		// The stored bounds, inclusive: 40 by 60 chunks.
		assertArrayEquals(new int[] { -20, -30, 19, 29 }, scan.totalSize);
		// Column 8 would need stored chunks 9 to 20 beyond it, but 19 is the last stored column,
		// so that edge stops at 7. The same holds for -8, 17 and -18 on the other sides.
		assertArrayEquals(new int[] { -8, -18, 7, 17 }, scan.actualSize);
		assertEquals(0, openHandles(dir));
		// Without chunk 19 -18, chunk 7 -18 (the corner the bottom edge would reach) lacks a
		// neighbour, so that edge stays one row short.
		chunks.remove(ChunkPos.func_77272_a(19, -18));
		// A separate save folder keeps the scan from reading the first set of files.
		Regions.write(dir.resolve("hole/region").toFile(), chunks);
		assertArrayEquals(new int[] { -8, -17, 7, 17 }, sizeScan(dir.resolve("hole")).actualSize);
	}

	/** A finished size scan of the save folder. */
	static ScanSize sizeScan(Path save) throws InterruptedException {
		ScanSize scan = new ScanSize(OVERWORLD, null) {
			@Override
			protected Path getSaveFile() {
				return save;
			}
		};
		finish(scan);
		return scan;
	}
}
