package velrifen.common.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.onServer;
import static velrifen.TestServer.run;
import static velrifen.TestServer.runAs;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.ring;
import static velrifen.common.deleter.Regions.square;
import static velrifen.common.generator.GenTest.END;
import static velrifen.common.generator.GenTest.NETHER;
import static velrifen.common.generator.GenTest.OVERWORLD;
import static velrifen.common.generator.GenTest.at;
import static velrifen.common.generator.GenTest.chunks;
import static velrifen.common.generator.GenTest.clickCommands;
import static velrifen.common.generator.GenTest.runToEnd;
import static velrifen.common.generator.GenTest.stored;
import static velrifen.common.generator.GenTest.world;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.base.api.TextUtil;
import velrifen.common.base.PregenEvent;
import velrifen.common.deleter.Regions;

/**
 * The gen start commands from the console, in both argument modes: the shapes, centers and
 * dimensions they reach, the generation types, and the refusals and warnings.
 */
class GenCommandsTest {
	@AfterAll
	static void stop() throws Exception {
		// Puts back the settings the tests change, so a server started later sees the defaults.
		setConfig("advanced-commands", "false");
		setConfig("user-protection", "true");
		setConfig("advanced-thread-scheduler", "true");
		TestServer.stop();
	}

	static void restartWithAdvancedCommands(boolean advanced) throws Exception {
		setConfig("advanced-commands", String.valueOf(advanced));
		// The restart happens only once the new mode reads back from the config.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.advancedArguments.get() == advanced, 10000));
		TestServer.restart();
	}

	@Test
	void radiusTasksFillTheirShapeAtTheCenterAndDimensionGivenInBothModes() throws Exception {
		TestServer.start();
		List<String> out = runToEnd("pregen start gen radius g5sq SQUARE 210 210 2", "g5sq");
		assertTrue(out.contains("Preparing task g5sq"), out.toString());
		assertEquals(square(210, 210, 2), at(OVERWORLD, "full", 210, 210, 12));
		// Radius 2 covers 208..211 on each axis: 4 x 4 = 16 chunks.
		assertTrue(TestServer.server.getConsoleOutput().stream().anyMatch(line -> line.matches("Task finished after \\d\\d:\\d\\d:\\d\\d, 16 chunks")));
		// Simple mode: ~ is the sender's block position in chunks plus the offset.
		ServerPlayerEntity player = new ServerPlayerEntity(world(OVERWORLD), UUID.randomUUID(), "g5player", 4);
		// Block 3680, -3360 is chunk 230, -210; ~-10 gives the center 230, -220.
		player.func_70107_b(3680, 64, -3360);
		runAs(4, player, new Vector3d(3680, 64, -3360), "pregen start gen radius g5ci CIRCLE ~ ~-10 3 minecraft:the_nether");
		assertTrue(waitFor(() -> !stored("g5ci"), 60000));
		assertEquals(ring(230, -220, 0, 3), at(NETHER, "full", 230, -220, 12));
		assertTrue(at(OVERWORLD, "full", 230, -220, 12).isEmpty());

		restartWithAdvancedCommands(true);
		try {
			onServer(() -> {
				// Spawn at block 3520, 3200 is chunk 220, 200; ^10 ^ gives 230, 200.
				world(OVERWORLD).func_241124_a__(new BlockPos(3520, 64, 3200), 0);
				return null;
			});
			// ^ is the spawn chunk plus the offset, a b suffix (either case) counts blocks rounded down to
			// chunks, ~ is the player's chunk, from the console only the offset.
			runToEnd("pregen start gen radius g5ad CIRCLE ^10 ^ 3 minecraft:the_end TERRAIN_ONLY", "g5ad");
			assertEquals(ring(230, 200, 0, 3), at(END, "liquid_carvers", 230, 200, 12));
			// From the console ~ adds nothing: 3840 blocks is chunk 240, and -2545 blocks rounds
			// down to chunk -160.
			runToEnd("pregen start gen radius g5bl SQUARE ~3840b -2545B 1", "g5bl");
			assertEquals(square(240, -160, 1), at(OVERWORLD, "full", 240, -160, 6));
			player.func_70107_b(4000, 70, 4000);
			// The player at 4000, 4000 is in chunk 250, 250, so ~ ~-10 is 250, 240; the 0, 0
			// sender position is ignored.
			runAs(4, player, new Vector3d(0, 0, 0), "pregen start gen radius g5pl SQUARE ~ ~-10 1");
			assertTrue(waitFor(() -> !stored("g5pl"), 60000));
			assertEquals(square(250, 240, 1), at(OVERWORLD, "full", 250, 240, 6));
			// A generation type is named in capitals; a center needs whole numbers.
			assertFalse(run("pregen start gen radius g5no SQUARE 300 300 2 minecraft:overworld square").contains("Preparing task g5no"));
			assertFalse(stored("g5no"));
			assertFalse(run("pregen start gen radius g5hf SQUARE ~0.5 0 1").contains("Preparing task g5hf"));
			assertFalse(stored("g5hf"));
		}
		finally {
			onServer(() -> {
				// Spawn goes back and simple mode comes back even when an assertion fails, so
				// later tests keep the defaults.
				world(OVERWORLD).func_241124_a__(BlockPos.field_177992_a, 0);
				return null;
			});
			restartWithAdvancedCommands(false);
		}
	}

	@Test
	void expansionAreaAndWorldborderTasksFillTheirShapes() throws Exception {
		TestServer.start();
		// The square hole is the radius task of the min radius, so the two leave no chunk out; the
		// ring keeps min² <= d² < max².
		runToEnd("pregen start gen expansion g5es SQUARE 250 280 1 3", "g5es");
		Set<Long> hole = new HashSet<>(square(250, 280, 3));
		hole.removeAll(square(250, 280, 1));
		// Square 3 minus square 1: 36 - 4 = 32 chunks.
		assertEquals(hole, at(OVERWORLD, "full", 250, 280, 8));
		runToEnd("pregen start gen radius g5er SQUARE 250 280 1", "g5er");
		assertEquals(square(250, 280, 3), at(OVERWORLD, "full", 250, 280, 8));
		runToEnd("pregen start gen expansion g5ec CIRCLE 280 280 2 4 minecraft:the_end NORMAL_GEN", "g5ec");
		assertEquals(ring(280, 280, 2, 4), at(END, "full", 280, 280, 10));
		// An area ends before its "to" corner; a circle area is the ellipse inside that box.
		runToEnd("pregen start gen area g5as SQUARE 314 253 310 250", "g5as");
		// Corners given high first still give x 310..313 and z 250..252: 4 x 3 = 12 chunks.
		assertEquals(at(chunks(OVERWORLD, 310, 250, 313, 252), "full"), at(OVERWORLD, "full", 312, 251, 8));
		assertEquals(12, at(OVERWORLD, "full", 312, 251, 8).size());
		runToEnd("pregen start gen area g5ae CIRCLE 330 250 334 254 minecraft:the_nether", "g5ae");
		assertEquals(at(chunks(NETHER, 331, 251, 333, 253), "full"), at(NETHER, "full", 332, 252, 8));
		// From 330, 250 to 334, 254, the 9 full chunks are 331..333 by 251..253.
		assertEquals(9, at(NETHER, "full", 332, 252, 8).size());
		// The nether's border follows the overworld's: a square of half its size, in chunks.
		run("worldborder center 5760 4480");
		// 96 blocks is 6 chunks across, so a radius of 3 around chunk 5760 / 16 = 360, 4480 / 16 =
		// 280.
		run("worldborder set 96");
		try {
			runToEnd("pregen start gen worldborder g5wb minecraft:the_nether TERRAIN_ONLY", "g5wb");
			assertEquals(square(360, 280, 3), at(NETHER, "liquid_carvers", 360, 280, 8));
		}
		finally {
			run("worldborder center 0 0");
			run("worldborder set 60000000");
		}
	}

	/** Records the chunks of the Generated events. */
	public static class Generated {
		/**
		 * Synchronized because the handler adds chunks while the test thread later reads the set.
		 */
		final Set<Long> chunks = Collections.synchronizedSet(new HashSet<>());

		@SubscribeEvent
		public void onGenerated(PregenEvent.Generated event) {
			chunks.add(event.getChunk().func_76632_l().func_201841_a());
		}
	}

	@Test
	void generationTypesBringTheirChunksToTheirStatus() throws Exception {
		TestServer.start();
		runToEnd("pregen start gen radius g5tt SQUARE 300 300 2 minecraft:the_end TERRAIN_ONLY", "g5tt");
		// The same 24 x 24 chunks as square(300, 300, 12).
		Map<Long, CompoundNBT> before = chunks(END, 288, 288, 311, 311);
		assertEquals(square(300, 300, 2), at(before, "liquid_carvers"));
		assertTrue(at(before, "full").isEmpty());
		// POST_GEN finishes only what is stored; NORMAL_GEN all, leaving out stored full chunks.
		runToEnd("pregen start gen radius g5tp SQUARE 300 300 12 minecraft:the_end POST_GEN", "g5tp");
		Set<Long> post = at(END, "full", 300, 300, 12);
		assertEquals(before.keySet(), post);
		// Fewer than all 576 stored shows that POST_GEN created no chunks.
		assertTrue(post.size() < 24 * 24);
		Generated generated = new Generated();
		MinecraftForge.EVENT_BUS.register(generated);
		try {
			runToEnd("pregen start gen radius g5tn SQUARE 300 300 12 minecraft:the_end NORMAL_GEN", "g5tn");
		}
		finally {
			// Unregistered even on failure, so later tasks do not add to the set.
			MinecraftForge.EVENT_BUS.unregister(generated);
		}
		assertEquals(square(300, 300, 12), at(END, "full", 300, 300, 12));
		Set<Long> fresh = new HashSet<>(square(300, 300, 12));
		fresh.removeAll(post);
		// Only chunks that were not full already raise a Generated event.
		assertEquals(fresh, generated.chunks);

		// Over an area just deleted, the validation finds nothing to read and ends at once; the
		// NORMAL_GEN task still finishes and fills the area again (several rounds of 4 regions
		// each: that end races the task's start).
		for(int x = 128; x <= 448; x += 64) {
			runToEnd("pregen start gen radius g5v" + x + " SQUARE " + x + " -608 2", "g5v" + x);
			Regions.runToEnd("pregen start delete radius d5v" + x + " SQUARE " + x + " -608 2", "d5v" + x);
			assertEquals(Collections.emptySet(), Regions.stored(OVERWORLD, "region", x - 2, -610, x + 1, -607));
			runToEnd("pregen start gen radius n5v" + x + " SQUARE " + x + " -608 2 minecraft:overworld NORMAL_GEN", "n5v" + x);
			assertEquals(square(x, -608, 2), at(OVERWORLD, "full", x, -608, 2));
		}

		// BLOCK_POST marks the terrain decorated: no chests, which the same shape otherwise holds
		// (each shape in one region: at a region's edge the next one's chunks get decorated as
		// neighbours before its own terrain pass).
		runToEnd("pregen start gen radius g5tf SQUARE 360 300 6", "g5tf");
		assertTrue(tiles(360, 300) > 0);
		runToEnd("pregen start gen radius g5tb SQUARE 360 340 6 minecraft:overworld BLOCK_POST", "g5tb");
		assertEquals(square(360, 340, 6), at(OVERWORLD, "full", 360, 340, 6));
		assertEquals(0, tiles(360, 340));
		// The same BLOCK_POST run with the other scheduler, in a fresh region.
		setConfig("advanced-thread-scheduler", "false");
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.threadScheduler.get(), 10000));
		runToEnd("pregen start gen radius g5ts SQUARE 360 372 6 minecraft:overworld BLOCK_POST", "g5ts");
		setConfig("advanced-thread-scheduler", "true");
		assertEquals(square(360, 372, 6), at(OVERWORLD, "full", 360, 372, 6));
		assertEquals(0, tiles(360, 372));
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.threadScheduler.get(), 10000));
	}

	/** The tile entities the overworld chunks of the square of radius 6 hold. */
	static int tiles(int x, int z) {
		int count = 0;
		for(CompoundNBT level : chunks(OVERWORLD, x - 6, z - 6, x + 5, z + 5).values())
			count += level.func_150295_c("TileEntities", 10).size();
		return count;
	}

	@Test
	void refusalsAndDiskWarningsAreAnsweredBeforeAnythingStarts() throws Exception {
		TestServer.start();
		// Every refusal below is a single line, and no task is stored.
		assertEquals(Arrays.asList("The radius is too big"), run("pregen start gen radius g5r1 SQUARE 300 300 501"));
		assertEquals(Arrays.asList("The radius is too big"), run("pregen start gen area g5r2 CIRCLE 0 300 501 310"));
		assertEquals(Arrays.asList("The min radius is bigger than the max radius"), run("pregen start gen expansion g5r3 SQUARE 300 300 5 4"));
		assertEquals(Arrays.asList("The expansion is too big, try a max radius of 500 or less"), run("pregen start gen expansion g5r4 SQUARE 300 300 1 1000"));
		assertEquals(Arrays.asList("The dimension does not exist"), run("pregen start gen radius g5r5 SQUARE 300 300 2 minecraft:nowhere"));
		assertEquals(Arrays.asList("The dimension does not exist"), run("pregen start gen expansion g5r6 SQUARE 300 300 1 2 minecraft:nowhere"));
		assertEquals(Arrays.asList("The dimension does not exist"), run("pregen start gen area g5r7 SQUARE 300 300 301 301 minecraft:nowhere"));
		for(String name : new String[] {"g5r1", "g5r2", "g5r3", "g5r4", "g5r5", "g5r6", "g5r7"})
			assertFalse(stored(name));
		// With user protection on, the disk check does not run.
		setConfig("user-protection", "false");
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.userProtection.get(), 10000));

		// The disk check sizes the 4 chunks of radius 1 in the end: under 30% free starts, under
		// 80% informs and starts, under 100% stores with a warning, more is refused.
		try {
			endChunkSize(0.5);
			List<String> out = runToEnd("pregen start gen radius g5d1 SQUARE 300 400 1 minecraft:the_end", "g5d1");
			assertTrue(out.get(0).startsWith("The task will use about ~"), out.toString());
			assertTrue(out.contains("Preparing task g5d1"), out.toString());
			assertEquals(square(300, 400, 1), at(END, "full", 300, 400, 4));

			endChunkSize(0.9);
			List<ITextComponent> warning = runAs(4, null, new Vector3d(0, 0, 0), "pregen start gen radius g5d2 SQUARE 300 410 1 minecraft:the_end");
			assertEquals(1, warning.size());
			assertTrue(warning.get(0).getString().matches("The task needs ~.* of disk space, close to what is free, so it was stored, not started: \\[Start\\] \\[Delete\\]"), warning.get(0).getString());
			// The warning's two buttons run these commands.
			assertEquals(Arrays.asList("/pregen continue g5d2", "/pregen clear g5d2"), clickCommands(warning.get(0)));
			assertTrue(stored("g5d2"));
			assertFalse(onServer(() -> velrifen.common.manager.ServerManager.INSTANCE.isRunning(END)));
			assertEquals(Arrays.asList("A task named g5d2 already exists"), run("pregen start gen radius g5d2 SQUARE 300 410 1 minecraft:the_end"));
			// "No task was found" also comes before a successful clear.
			assertEquals(Arrays.asList("No task was found", "Removed 1 tasks"), run("/pregen clear g5d2"));
			assertFalse(stored("g5d2"));

			endChunkSize(2);
			List<String> refused = run("pregen start gen radius g5d3 SQUARE 300 420 1 minecraft:the_end");
			assertEquals(1, refused.size());
			assertTrue(refused.get(0).matches("The task needs ~.* of disk space, more than is free"), refused.toString());
			assertFalse(stored("g5d3"));

			// An area is sized by its chunks, from its "from" corner up to its "to" corner: the 4
			// chunks of a 2 x 2 square area.
			endChunkSize(0.5);
			out = runToEnd("pregen start gen area g5d4 SQUARE 300 430 302 432 minecraft:the_end", "g5d4");
			assertTrue(out.get(0).startsWith("The task will use about ~"), out.toString());
			// From 300, 430 to 302, 432 covers 300..301 by 430..431, which is square(301, 431, 1).
			assertEquals(square(301, 431, 1), at(END, "full", 301, 431, 4));
		}
		finally {
			// Puts the end's chunk size back before protection returns, so later disk checks do
			// not use the shares set above.
			TextUtil.registerDimensionSize(END, 925);
			setConfig("user-protection", "true");
			assertTrue(waitFor(() -> PregenConfig.INSTANCE.userProtection.get(), 10000));
		}
	}

	/** Sets the size the disk check gives an end chunk, so that 4 of them take this share of the free space. */
	static void endChunkSize(double share) {
		// Each of the 4 chunks gets free x share / 4, so together they take the share; 0.9 leaves
		// 10% free.
		TextUtil.registerDimensionSize(END, (long) (TextUtil.getFreeMemory() * share / 4));
	}
}
