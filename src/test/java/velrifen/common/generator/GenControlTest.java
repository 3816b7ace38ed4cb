/*
 * Integration tests that drive gen tasks through "pregen" console commands on a shared test
 * server. They check the results in task storage, on the overworld and nether processors, in saved
 * chunk data and in the config file. Each test calls TestServer.start, issues commands with run or
 * runAs, then polls with waitFor, because the work is done over later server ticks. Helpers such
 * as processor, running, active, regionStates and taskList read their state through onServer.
 * Settings a test changes (scheduler, logger order, speeds) are put back in finally blocks.
 */
package velrifen.common.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.GAME;
import static velrifen.TestServer.onServer;
import static velrifen.TestServer.read;
import static velrifen.TestServer.run;
import static velrifen.TestServer.runAs;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.square;
import static velrifen.common.generator.GenTest.NETHER;
import static velrifen.common.generator.GenTest.OVERWORLD;
import static velrifen.common.generator.GenTest.at;
import static velrifen.common.generator.GenTest.chunks;
import static velrifen.common.generator.GenTest.clickCommands;
import static velrifen.common.generator.GenTest.runToEnd;
import static velrifen.common.generator.GenTest.stored;
import static velrifen.common.generator.GenTest.world;
import static velrifen.common.generator.GenTest.worldFolder;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.village.PointOfInterestData;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.common.base.PregenEvent;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.collections.Long2ObjectCustomMap;
import velrifen.common.utils.collections.SynchronizedLong2ObjectLinkedOpenHashMap;
import velrifen.common.utils.misc.IntCounter;

/**
 * Gen tasks under control from the console: pause, resume, stop, continue and clear, their
 * persistence over a restart, the progress lines, the events other mods get, the threading
 * settings and the housekeeping during a task.
 */
class GenControlTest {
	@AfterAll
	static void stop() throws Exception {
		// Turns the advanced scheduler back on before the server stops, so the config is left with
		// it enabled whatever the tests set last.
		setConfig("advanced-thread-scheduler", "true");
		TestServer.stop();
	}

	static ChunkProcessor processor() {
		// The result can be null when no processor serves the overworld, which is why running
		// checks it before use.
		return (ChunkProcessor) ServerManager.INSTANCE.processor.get(OVERWORLD);
	}

	/** The overworld processor runs the task (it is past its preparation). */
	static boolean running(String task) {
		// The three checks short-circuit, so a missing processor or a processor still preparing
		// gives false instead of throwing.
		return onServer(() -> processor() != null && processor().process != null && task.equals(processor().getTaskName()));
	}

	static boolean active(String task) {
		// A stopped task stays stored but is no longer active, so this and stored give different
		// answers after a plain stop.
		return onServer(() -> TaskStorage.getGenStorage().isTaskActive(task));
	}

	@Test
	void pauseResumeStopContinueAndClearChangeTheTaskState() throws Exception {
		TestServer.start();
		// A SQUARE of radius r covers 2r by 2r chunks, so radius 10 around chunk (260, -300) is
		// 400 chunks.
		run("pregen start gen radius g5c1 SQUARE 260 -300 10");
		assertTrue(waitFor(() -> running("g5c1"), 10000));
		// Kept so that the later assertSame can show the next task reuses this same processor
		// object.
		ChunkProcessor processor = onServer(() -> processor());
		// The "(active)" suffix appears only while the task runs; the listing after the stop lacks
		// it.
		assertEquals(Arrays.asList("g5c1 Name: g5c1, Dimension: Overworld, Generation Type: Fast Check, Task Type: Square, X: 260, Z: -300, Radius: 10 (active)"), taskList());
		assertEquals(Arrays.asList("Paused g5c1"), run("pregen pause g5c1"));
		assertFalse(onServer(() -> processor().isRunning()));
		// With the only task paused, a pause without a name finds nothing to pause, while a resume
		// without a name picks the paused task.
		assertEquals(Arrays.asList("No running task was found"), run("pregen pause"));
		assertEquals(Arrays.asList("Resumed g5c1"), run("pregen resume"));
		assertTrue(onServer(() -> processor().isRunning()));

		// A stop keeps the task, inactive, and lets go of its chunks.
		assertEquals(Arrays.asList("Stopped g5c1"), run("pregen stop g5c1"));
		assertTrue(stored("g5c1"));
		assertFalse(active("g5c1"));
		assertFalse(onServer(() -> ServerManager.INSTANCE.isRunning(OVERWORLD)));
		assertEquals(Arrays.asList("g5c1 Name: g5c1, Dimension: Overworld, Generation Type: Fast Check, Task Type: Square, X: 260, Z: -300, Radius: 10"), taskList());
		ServerChunkProvider provider = world(OVERWORLD).func_72863_F();
		// The holder levels are read on the server thread, and waitFor is needed because releasing
		// the chunks takes effect over later ticks.
		assertTrue(waitFor(() -> onServer(() -> square(260, -300, 10).stream().noneMatch(pos -> ChunkProcess.getHolder(provider, pos) != null && ChunkProcess.getHolder(provider, pos).func_219299_i() <= 35)), 10000));

		// continue without a name takes the next stored task that is not active.
		run("pregen continue");
		assertTrue(waitFor(() -> running("g5c1"), 10000));
		assertTrue(active("g5c1"));
		// The extra "true" both stops the task and deletes it from storage, which gives the second
		// output line.
		assertEquals(Arrays.asList("Stopped g5c1", "Removed 1 tasks"), run("pregen stop g5c1 true"));
		assertFalse(stored("g5c1"));
		assertEquals(Arrays.asList("No task was found"), run("pregen stop"));

		// The next task on the processor measures its own speed, whatever the one before did (here
		// 1000 chunks a tick for 100 ticks).
		onServer(() -> {
			// Fills the counter with 101 values, 0 to 100,000, in steps of 1,000, before the next
			// task starts.
			for(int i = 0; i <= 100; i++) processor.light_speed.setNewValue(i * 1000L);
			return null;
		});
		// Radius 16 gives 32 by 32, the 1,024 chunks the condition below is bounded by.
		run("pregen start gen radius g5c5 SQUARE 260 -500 16");
		// The first speed it shows, once the history is cleared (up to the 1,024 chunks of the task).
		float[] speed = new float[1];
		// The one-element array lets the lambda hand the speed back, since a captured local must
		// be effectively final. The wait ends on the first non-zero speed read while light done is
		// still within the task's 1,024 chunks.
		assertTrue(waitFor(() -> running("g5c5") && onServer(() -> processor().getLightDone() <= 1024 && (speed[0] = processor().getActiveSpeed()) != 0), 30000));
		assertSame(processor, onServer(() -> processor()));
		// A positive first speed shows the stale values written above did not carry over into the
		// new task's reading.
		assertTrue(speed[0] > 0, String.valueOf(speed[0]));
		run("pregen stop g5c5 true");

		// clear without a name stops everything and empties the storage.
		run("pregen start gen radius g5c2 SQUARE 260 -340 10");
		// Same square in the nether, so clear has one stored task in each of two dimensions to
		// remove.
		run("pregen start gen radius g5c3 SQUARE 260 -340 10 minecraft:the_nether");
		assertTrue(waitFor(() -> running("g5c2"), 10000));
		List<String> out = run("pregen clear");
		// Only the stop of the running overworld task and the final count, which is the last line,
		// are checked.
		assertTrue(out.contains("Stopped g5c2"), out.toString());
		assertEquals("Removed 2 tasks", out.get(out.size() - 1));
		assertFalse(stored("g5c2") || stored("g5c3"));
		// The call without a dimension covers every dimension at once.
		assertFalse(onServer(() -> ServerManager.INSTANCE.isRunning()));
		assertEquals(Arrays.asList("No tasks found"), taskList());
	}

	/** The lines of the gen task list (without progress lines the console gets meanwhile). */
	static List<String> taskList() {
		// Progress lines begin with a newline, as the pattern in the logger test shows, so
		// dropping them leaves only the listing.
		return run("pregen taskList gen").stream().filter(line -> !line.startsWith("\n")).collect(Collectors.toList());
	}

	/** The state the execution memory keeps for each of the four regions the square around (288, -288) touches. */
	static List<Integer> regionStates(String task) {
		// (288, -288) sits on a region corner: 288 / 32 = 9 and -288 / 32 = -9. A radius-10 square
		// therefore spans regions x 8 to 9 and z -10 to -9, and these four chunks, one per region,
		// pick one region each. A state of 4 counts as a finished region in the test below.
		return onServer(() -> Arrays.asList(new ChunkPos(256, -320), new ChunkPos(288, -320), new ChunkPos(256, -288), new ChunkPos(288, -288)).stream().map(pos -> (int) TaskStorage.getGenStorage().getMemory(task).getState(pos.func_201841_a())).collect(Collectors.toList()));
	}

	@Test
	void aStoppedTaskSurvivesARestartAndContinuesWithoutItsFinishedRegions() throws Exception {
		TestServer.start();
		// One region after the other, so the stop comes between two of them.
		setConfig("advanced-thread-scheduler", "false");
		// The config change is picked up asynchronously, so the test waits until the setting reads
		// false before starting.
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.threadScheduler.get(), 10000));
		try {
			// NORMAL_GEN leaves no chunk out when shaping, so the regions alone make the total.
			run("pregen start gen radius g5m1 SQUARE 288 -288 10 minecraft:overworld NORMAL_GEN");
			// Waits until at least one region has reached state 4.
			assertTrue(waitFor(() -> regionStates("g5m1").contains(4), 30000));
			run("pregen stop g5m1");
			List<Integer> states = regionStates("g5m1");
			int done = Collections.frequency(states, 4);
			// Between one and three finished regions, so after the restart there are both finished
			// regions to skip and open ones to generate.
			assertTrue(done >= 1 && done < 4, states.toString());

			TestServer.restart();
			assertTrue(stored("g5m1"));
			// The execution memory is read again after the restart and must match the states saved
			// at the stop.
			assertEquals(states, regionStates("g5m1"));
			assertTrue(run("pregen continue g5m1").contains("Preparing task g5m1"));
			assertTrue(waitFor(() -> running("g5m1"), 10000));
			// With the centre on a region corner, each of the four regions holds a 10 by 10
			// quarter, 100 chunks. Each finished region is left out: for example, two done gives
			// 400 - 200 = 200.
			assertEquals(400 - 100 * done, (long) onServer(() -> processor().getTotal()));
			assertTrue(waitFor(() -> !stored("g5m1"), 60000));
			// The wider radius-12 scan must find exactly the task's chunks full and no others.
			assertEquals(square(288, -288, 10), at(OVERWORLD, "full", 288, -288, 12));
		}
		finally {
			setConfig("advanced-thread-scheduler", "true");
			// Waits for the setting to come back on, so the later tests see the scheduler they
			// expect.
			assertTrue(waitFor(() -> PregenConfig.INSTANCE.threadScheduler.get(), 10000));
		}
	}

	@Test
	void aTaskRunningAtShutdownRestartsWithTheServer() throws Exception {
		TestServer.start();
		run("pregen start gen radius g5au SQUARE -260 -360 8");
		assertTrue(waitFor(() -> running("g5au"), 10000));
		assertTrue(PregenConfig.INSTANCE.autoRestart.get());
		// Checks the setting both in memory and in the written config file.
		assertTrue(read(GAME.resolve("config/pregen/base.cfg")).contains("auto-restart-tasks=true"));
		TestServer.restart();
		// After the restart the task is either running again or already finished and gone.
		assertTrue(waitFor(() -> running("g5au") || !stored("g5au"), 10000));
		assertTrue(waitFor(() -> !stored("g5au"), 60000));
		assertEquals(square(-260, -360, 8), at(OVERWORLD, "full", -260, -360, 10));
		// The test ends by waiting for the auto-restart setting to read false.
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.autoRestart.get(), 10000));
	}

	@Test
	void progressLinesEvery20TicksFollowTheLoggerOrderAndTheirControlsAreCommands() throws Exception {
		TestServer.start();
		setConfig("logger-order", "[Controls, Task, TaskInfo]");
		// Three sections in this order give the three-line progress format the pattern below
		// expects.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.loggerOrder.get().equals(Arrays.asList(ChunkLogger.Controls, ChunkLogger.Task, ChunkLogger.TaskInfo)), 10000));
		ServerPlayerEntity watcher = new ServerPlayerEntity(world(OVERWORLD), UUID.randomUUID(), "g5watcher", 4);
		// Added to the player list so that it receives the progress lines of the task it starts.
		TestServer.server.func_184103_al().addPlayer(watcher);
		LineTicks ticks = new LineTicks(watcher);
		MinecraftForge.EVENT_BUS.register(ticks);
		try {
			// Radius 8 gives 16 by 16 = 256 chunks, the Total in the pattern below.
			runAs(4, watcher, new Vector3d(0, 0, 0), "pregen start gen radius g5lo SQUARE -300 300 8");
			assertTrue(waitFor(() -> ticks.ticks.size() >= 2, 10000));
			// The game times of the first two new lines differ by one 20-tick interval.
			assertEquals(20, ticks.ticks.get(1) - ticks.ticks.get(0), ticks.ticks.toString());
			ITextComponent line = lines(watcher, "g5lo").get(0);
			// The lines follow the logger order: controls first, then task and shape, then task
			// info.
			assertTrue(line.getString().matches("\n\\[\\[Listen\\]\\]\\[\\[Mute\\]\\]\\[\\[Pause\\]\\]\\[\\[Resume\\]\\]\\[\\[Stop\\]\\]\\[\\[Continue\\]\\]\\[\\[Remove\\]\\]\n\\[Task: g5lo\\]\\[Shape: Square\\]\n\\[Terrain: [\\d,]+, Light: [\\d,]+, Total: 256 chunks\\]"), line.getString());
			List<String> controls = clickCommands(line);
			assertEquals(Arrays.asList("/pregen info listen", "/pregen info unlisten", "/pregen pause g5lo", "/pregen resume g5lo", "/pregen stop g5lo", "/pregen continue g5lo", "/pregen stop g5lo true"), controls);
			// Each control runs as a command of the tree, as a click would.
			assertEquals(Collections.emptyList(), run(controls.get(1)));
			assertFalse(ServerManager.INSTANCE.isListening(null));
			assertEquals(Collections.emptyList(), run(controls.get(0)));
			assertTrue(ServerManager.INSTANCE.isListening(null));
			assertEquals(Arrays.asList("Paused g5lo"), run(controls.get(2)));
			assertEquals(Arrays.asList("Resumed g5lo"), run(controls.get(3)));
			// The task is already running, so continue finds nothing to continue.
			assertEquals(Arrays.asList("No task to continue was found"), run(controls.get(5)));
			assertEquals(Arrays.asList("Stopped g5lo"), run(controls.get(4)));
			// After the stop the task is no longer active, so the stop part finds nothing, but the
			// removal still deletes the stored task.
			assertEquals(Arrays.asList("No task was found", "Removed 1 tasks"), run(controls.get(6)));
		}
		finally {
			// Unregistered before the cleanup commands, so those produce no further tick entries.
			MinecraftForge.EVENT_BUS.unregister(ticks);
			run("pregen stop g5lo true");
			TestServer.server.func_184103_al().func_72367_e(watcher);
			// Restores the nine-entry order; the wait below checks its size.
			setConfig("logger-order", "[Task, World, TaskInfo, ProcessingSpeed, LoadedFiles, workingArea, ExpectedTime, RamUsage, Controls]");
			assertTrue(waitFor(() -> PregenConfig.INSTANCE.loggerOrder.get().size() == 9, 10000));
		}
	}

	/** Notes the game time of each tick that ends with a new g5lo progress line for the player. */
	public static class LineTicks {
		/**
		 * The player whose received messages are counted on each tick.
		 */
		final ServerPlayerEntity player;
		/**
		 * Written by the tick handler and read by the test thread through waitFor, hence the
		 * synchronized list.
		 */
		final List<Long> ticks = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Number of g5lo lines already seen, so a tick is noted only when the count grows.
		 */
		int seen;

		LineTicks(ServerPlayerEntity player) {
			this.player = player;
		}

		@SubscribeEvent
		public void onTick(TickEvent.ServerTickEvent event) {
			// Runs at the end of each server tick, so a line sent during that tick is counted in
			// the same tick.
			if(event.phase == TickEvent.Phase.END && lines(player, "g5lo").size() > seen) {
				seen = lines(player, "g5lo").size();
				// Stores the overworld game time, which makes the gap between two entries a count
				// of ticks.
				ticks.add(world(OVERWORLD).func_82737_E());
			}
		}
	}

	/** The progress lines of a task the player was sent. */
	static List<ITextComponent> lines(ServerPlayerEntity player, String task) {
		// Matches on the "[Task: name]" section, so lines of other tasks are left out.
		return player.getMessages().stream().filter(message -> message.getString().contains("[Task: " + task + "]")).collect(Collectors.toList());
	}

	/** Records the events of the g5ev tasks; its Check predicate notes what it was asked and lets every chunk be skipped. */
	public static class Recorder {
		/**
		 * Each entry is task name, task id, dimension and the count of full chunks generated so
		 * far; a count of 0 shows the Check came before any generation.
		 */
		final List<String> checks = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Positions the predicate was called with.
		 */
		final Set<Long> asked = Collections.synchronizedSet(new HashSet<>());
		/**
		 * Only the chunks whose Generated event carries a Chunk instance, in event order.
		 */
		final List<Long> generated = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Every chunk of a g5ev Generated event, whatever its type; used to name the expected
		 * minimap files.
		 */
		final Set<Long> reached = Collections.synchronizedSet(new HashSet<>());
		/**
		 * Ids from Stopped events and names from Removed events, in arrival order, plus "cleared".
		 */
		final List<Object> taskEvents = Collections.synchronizedList(new ArrayList<>());

		@SubscribeEvent
		public void onCheck(PregenEvent.Check event) {
			if(!event.getTaskName().startsWith("g5ev"))
				return;
			checks.add(event.getTaskName() + " " + event.getTaskId() + " " + event.getWorld().func_234923_W_().func_240901_a_() + " " + generated.size());
			// The predicate records the position and returns true for every position, whether it
			// was new or not.
			event.setPredicate(pos -> asked.add(pos) || true);
		}

		@SubscribeEvent
		public void onGenerated(PregenEvent.Generated event) {
			if(event.getTaskName().startsWith("g5ev"))
				reached.add(event.getChunk().func_76632_l().func_201841_a());
			if(event.getTaskName().startsWith("g5ev") && event.getChunk() instanceof Chunk)
				generated.add(event.getChunk().func_76632_l().func_201841_a());
		}

		@SubscribeEvent
		public void onStopped(PregenTaskEvent.Stopped event) {
			// Not filtered by task name, unlike the other handlers.
			taskEvents.add(event.getTaskId());
		}

		@SubscribeEvent
		public void onRemoved(PregenTaskEvent.Removed event) {
			taskEvents.add(event.getTask().getName());
		}

		@SubscribeEvent
		public void onCleared(PregenTaskEvent.Cleared event) {
			taskEvents.add("cleared");
		}
	}

	@Test
	void otherModsGetTheTaskEventsAndTheMiniMapAndStructureCacheFollow() throws Exception {
		TestServer.start();
		Recorder recorder = new Recorder();
		MinecraftForge.EVENT_BUS.register(recorder);
		try {
			run("pregen start gen radius g5ev1 SQUARE -260 -260 3");
			UUID id = onServer(() -> TaskStorage.getGenStorage().getTask("g5ev1").getTaskId());
			assertTrue(waitFor(() -> !stored("g5ev1"), 30000));
			// Exactly one Check event for the whole task, raised before any chunk was generated.
			assertEquals(Arrays.asList("g5ev1 " + id + " minecraft:overworld 0"), recorder.checks);
			// Radius 3 gives 6 by 6 = 36 full chunks.
			assertEquals(36, recorder.generated.size());
			assertEquals(square(-260, -260, 3), new HashSet<>(recorder.generated));
			// A task that finishes raises Stopped with its id, then Removed with its name.
			assertEquals(Arrays.asList(id, "g5ev1"), recorder.taskEvents);

			// The Check predicate is asked about the chunks a POST_GEN task would leave out: those
			// not stored. The stored ones not yet full are generated.
			Map<Long, CompoundNBT> before = chunks(OVERWORLD, -272, -272, -249, -249);
			Set<Long> missing = new HashSet<>(square(-260, -260, 12));
			missing.removeAll(before.keySet());
			Set<Long> unfinished = new HashSet<>(before.keySet());
			// Stored chunks that are not yet full.
			unfinished.removeAll(at(before, "full"));
			recorder.generated.clear();
			recorder.asked.clear();
			runToEnd("pregen start gen radius g5ev2 SQUARE -260 -260 12 minecraft:overworld POST_GEN", "g5ev2");
			// The predicate saw exactly the chunks with no stored data.
			assertEquals(missing, recorder.asked);
			assertEquals(unfinished, new HashSet<>(recorder.generated));

			// A stopped task keeps its minimap, one file per region with chunks of its Generated
			// events (full chunks, and the terrain pass's chunks before); removing the task
			// removes the map.
			recorder.generated.clear();
			recorder.reached.clear();
			recorder.taskEvents.clear();
			run("pregen start gen radius g5ev3 SQUARE -300 -260 8");
			UUID id3 = onServer(() -> TaskStorage.getGenStorage().getTask("g5ev3").getTaskId());
			// Waits for at least 20 full chunks before stopping, so there is map data to write.
			assertTrue(waitFor(() -> recorder.generated.size() >= 20, 30000));
			run("pregen stop g5ev3");
			// A plain stop raises only Stopped, with no Removed.
			assertEquals(Arrays.asList(id3), recorder.taskEvents);
			File maps = new File(worldFolder(), "pregen/maps/" + id3);
			// A region spans 32 by 32 chunks, so shifting a chunk coordinate right by 5 gives its
			// region: chunk -300 gives -10.
			Set<String> regions = new HashSet<>(recorder.reached).stream().map(pos -> "r." + (ChunkPos.func_212578_a(pos) >> 5) + "." + (ChunkPos.func_212579_b(pos) >> 5) + ".dat").collect(Collectors.toSet());
			// The map folder must hold one file for each region with a reached chunk, no more and
			// no fewer.
			assertTrue(waitFor(() -> maps.isDirectory() && new HashSet<>(Arrays.asList(maps.list())).equals(regions), 10000), regions + " " + Arrays.toString(maps.list()));
			run("pregen stop g5ev3 true");
			// The removal adds the task name after the id that the earlier stop recorded.
			assertEquals(Arrays.asList(id3, "g5ev3"), recorder.taskEvents);
			assertTrue(waitFor(() -> !maps.exists(), 10000));
			run("pregen start gen radius g5ev4 SQUARE -300 -220 8");
			assertTrue(waitFor(() -> running("g5ev4"), 10000));
			run("pregen clear");
			// Only the last event is checked; the clear may raise other events before it.
			assertEquals("cleared", recorder.taskEvents.get(recorder.taskEvents.size() - 1));
		}
		finally {
			MinecraftForge.EVENT_BUS.unregister(recorder);
			// Clears any task a failed assertion left behind.
			run("pregen clear");
		}

		// The structure cache holds the starts of the saved chunks.
		onServer(() -> {
			world(OVERWORLD).func_217445_a(null, true, false);
			return null;
		});
		// Chunks whose saved Structures/Starts compound is not empty.
		Set<Long> starts = chunks(OVERWORLD, -272, -272, -249, -249).entrySet().stream().filter(entry -> !new CompoundNBT().equals(entry.getValue().func_74775_l("Structures").func_74775_l("Starts"))).map(Map.Entry::getKey).collect(Collectors.toSet());
		Set<Long> cached = new HashSet<>();
		// Tag type 10 is compound and type 11 is int array in NBT; each reference holds a chunk x
		// and z.
		ListNBT trackers = CompressedStreamTools.func_244263_a(new File(worldFolder(), "data/pregen_structure_cache.dat")).func_74775_l("data").func_150295_c("data", 10);
		for(int i = 0; i < trackers.size(); i++) {
			ListNBT references = trackers.func_150305_b(i).func_150295_c("references", 11);
			for(int j = 0; j < references.size(); j++) {
				int[] ref = references.func_150306_c(j);
				// Keeps only references inside the same box that was scanned for starts.
				if(ref[0] >= -272 && ref[0] <= -249 && ref[1] >= -272 && ref[1] <= -249)
					cached.add(ChunkPos.func_77272_a(ref[0], ref[1]));
			}
		}
		// An empty set on both sides would pass without testing anything, so the starts must not
		// be empty.
		assertFalse(starts.isEmpty());
		assertEquals(starts, cached);
	}

	@SuppressWarnings("unchecked")
	@Test
	void poiAndRegionFileHousekeepingKeepsTheHostWorking(@TempDir Path dir) throws Exception {
		TestServer.start();
		ServerChunkProvider provider = world(OVERWORLD).func_72863_F();
		// Reaches through the chunk loader, its worker and its storage to the region file cache,
		// which the mod replaces with a synchronized map.
		Long2ObjectLinkedOpenHashMap<RegionFile> cache = ((RegionFileCacheMixin) ((IOWorkerMixin) ((ChunkLoaderMixin) provider.field_217237_a).getWorker()).getStorage()).getRegionCache();
		assertTrue(cache instanceof SynchronizedLong2ObjectLinkedOpenHashMap);
		// The current speeds line is saved so the finally block can write it back.
		java.util.regex.Matcher speeds = java.util.regex.Pattern.compile("(?m)^pregen-speeds=(.*)$").matcher(read(GAME.resolve("config/pregen/base.cfg")));
		assertTrue(speeds.find());
		setConfig("pregen-speeds", "[minecraft:overworld;1234.5]");
		// Sets a known value so that the test below can tell when the task has stored a new speed.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.mappedSpeedConfig.get(OVERWORLD).getSpeed() == 1234.5F, 10000));
		// Radius 16 gives 1,024 chunks, enough for the task to still be running during the checks
		// below.
		run("pregen start gen radius g5hk SQUARE 272 368 16");
		assertTrue(waitFor(() -> running("g5hk"), 10000));
		ChunkProcessor processor = onServer(() -> processor());
		// The original counter is kept so the finally block can put it back.
		IntCounter counter = processor.light_speed;
		List<RegionFile> files = new ArrayList<>();
		try {
			// Paused, the task still keeps the points of interest under the limit and the open
			// region files at 50, dropping the oldest.
			run("pregen pause g5hk");
			int limit = PregenConfig.INSTANCE.poiLimit.get();
			Long2ObjectMap<Optional<PointOfInterestData>> pois = onServer(() -> ((RegionSectionCacheMixin<PointOfInterestData>) provider.func_217231_i()).getStorage());
			assertTrue(pois instanceof Long2ObjectCustomMap);
			for(int i = 0; i < 60; i++)
				files.add(new RegionFile(dir.resolve("r." + i + ".0.mca").toFile(), dir.toFile(), false));
			onServer(() -> {
				// Adds empty sections, 16 per column, at far coordinates until the map holds 500
				// more than the limit.
				for(int i = 0; pois.size() < limit + 500; i++)
					pois.put(SectionPos.func_218166_b(20000 + i / 16, i % 16, 20000), Optional.empty());
				for(int i = 0; i < files.size(); i++)
					cache.put(ChunkPos.func_77272_a(20000 + i, 20000), files.get(i));
				return null;
			});
			assertTrue(waitFor(() -> onServer(() -> pois.size() <= limit && cache.size() <= 50), 15000), pois.size() + " " + cache.size());
			assertFalse(onServer(() -> cache.containsKey(ChunkPos.func_77272_a(20059, 20000))));

			// The light speed is stored once its counter is full (a window of 10 ticks here).
			onServer(() -> processor.light_speed = new IntCounter(10));
			run("pregen resume g5hk");
			// Stops waiting either once the counter was full or once the task has no process left.
			assertTrue(waitFor(() -> onServer(() -> processor.process == null || processor.wasFull), 30000));
			float speed = PregenConfig.INSTANCE.mappedSpeedConfig.get(OVERWORLD).getSpeed();
			// The new speed must differ from the value set before, and it is written to the file
			// as well.
			assertTrue(speed > 0 && speed != 1234.5F, String.valueOf(speed));
			assertTrue(read(GAME.resolve("config/pregen/base.cfg")).contains("pregen-speeds=[minecraft:overworld;" + speed + "]"));
			assertTrue(waitFor(() -> !stored("g5hk"), 60000));
			assertEquals(square(272, 368, 16), at(OVERWORLD, "full", 272, 368, 18));
			assertFalse(onServer(() -> ((RegionSectionCacheMixin<PointOfInterestData>) provider.func_217231_i()).getStorage()) instanceof Long2ObjectCustomMap);
		}
		finally {
			// The files still cached are closed here, the others the trimming closed.
			List<RegionFile> left = onServer(() -> {
				// Restores the original counter before the cached files are handed back.
				processor.light_speed = counter;
				List<RegionFile> cached = new ArrayList<>();
				for(int i = 0; i < 60; i++)
					if(cache.containsKey(ChunkPos.func_77272_a(20000 + i, 20000)))
						cached.add(cache.remove(ChunkPos.func_77272_a(20000 + i, 20000)));
				return cached;
			});
			for(RegionFile file : left)
				file.close();
			// Writes back the speeds line saved at the start.
			setConfig("pregen-speeds", speeds.group(1));
		}
	}

	/**
	 * A task whose chunks stop moving (here its world leaves the server's ticked worlds for a while)
	 * is noticed by the stuck check, which restarts its entries and clears its counter (a window of
	 * 20 ticks here); the task then finishes.
	 */
	@Test
	void aStalledTaskIsNoticedByTheStuckCheck() throws Exception {
		TestServer.start();
		// Radius 24 gives 48 by 48 = 2,304 nether chunks, enough for the task to still be running
		// when its world is taken away.
		run("pregen start gen radius g5sk SQUARE 300 -420 24 minecraft:the_nether");
		// Waits until the main queue is working, so that the stall hits a task in progress.
		assertTrue(waitFor(() -> onServer(() -> netherProcessor() != null && netherProcessor().process != null && !netherProcessor().mainQueue.isNotWorking()), 10000));
		ChunkProcessor processor = onServer(() -> netherProcessor());
		ServerWorld nether = world(NETHER);
		AtomicInteger clears = new AtomicInteger();
		onServer(() -> {
			// A 20-tick counter whose clear also counts calls, so the test sees when the stuck
			// check has acted.
			processor.timeout = new IntCounter(20) {
				@Override
				public void clear() {
					clears.incrementAndGet();
					super.clear();
				}
			};
			// With the nether out of the world map, and the worlds marked dirty, the server stops
			// ticking it.
			TestServer.server.forgeGetWorldMap().remove(NETHER);
			TestServer.server.markWorldsDirty();
			return null;
		});
		try {
			assertTrue(waitFor(() -> clears.get() > 0, 15000));
		}
		finally {
			onServer(() -> {
				// Puts the nether back in a finally block, so a failed wait does not leave the
				// world detached.
				TestServer.server.forgeGetWorldMap().put(NETHER, nether);
				TestServer.server.markWorldsDirty();
				return null;
			});
		}
		assertTrue(waitFor(() -> !stored("g5sk"), 60000));
		assertEquals(square(300, -420, 24), at(NETHER, "full", 300, -420, 26));
	}

	static ChunkProcessor netherProcessor() {
		return (ChunkProcessor) ServerManager.INSTANCE.processor.get(NETHER);
	}

	@Test
	void theThreadingRuleAndTheSchedulerAreHonoured(@TempDir Path dir) throws Exception {
		TestServer.start();
		// The scheduler: split terrain and light passes, or one pass feeding the light queue.
		setConfig("advanced-thread-scheduler", "false");
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.threadScheduler.get(), 10000));
		run("pregen start gen radius g5ts1 SQUARE 300 -380 4");
		assertTrue(waitFor(() -> running("g5ts1"), 10000));
		// With the scheduler off, the processor is not multithreaded.
		assertFalse(onServer(() -> processor().isMultithreaded()));
		assertTrue(waitFor(() -> !stored("g5ts1"), 30000));
		setConfig("advanced-thread-scheduler", "true");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.threadScheduler.get(), 10000));
		run("pregen start gen radius g5ts2 SQUARE 340 -380 4");
		assertTrue(waitFor(() -> running("g5ts2"), 10000));
		assertTrue(onServer(() -> processor().isMultithreaded()));
		assertTrue(waitFor(() -> !stored("g5ts2"), 30000));
		List<String> console = TestServer.server.getConsoleOutput();
		// The one-pass task shows a "[Done: " section while the split one shows "[Terrain: ",
		// which tells the two schedulers apart in the log.
		assertTrue(console.stream().anyMatch(line -> line.contains("[Task: g5ts1]") && line.contains("[Done: ")));
		assertTrue(console.stream().anyMatch(line -> line.contains("[Task: g5ts2]") && line.contains("[Terrain: ")));
		assertEquals(square(300, -380, 4), at(OVERWORLD, "full", 300, -380, 6));
		assertEquals(square(340, -380, 4), at(OVERWORLD, "full", 340, -380, 6));

		// The threading rule, read when the mod loads: 1 gives a processor per two cores, so
		// with 4 cores two dimensions generate and the third waits for a free processor.
		Path game = dir.resolve("game");
		Files.createDirectories(game.resolve("config/pregen"));
		// A separate game folder, with the current config but threading rule 1, since the rule is
		// read only when the mod loads.
		Files.write(game.resolve("config/pregen/base.cfg"), read(GAME.resolve("config/pregen/base.cfg")).replaceAll("(?m)^threading-rule=.*$", "threading-rule=1").getBytes(StandardCharsets.UTF_8));
		// A second server process that reports four cores, so rule 1 gives two usable processors.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-XX:ActiveProcessorCount=4", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", game.toString());
		Path log = dir.resolve("out.txt");
		Process process = builder.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try {
			OutputStream in = process.getOutputStream();
			// Three tasks, one per dimension, sent as console input after the processor listing.
			in.write(("pregen processors\npregen start gen radius g5th1 SQUARE 300 300 3\npregen start gen radius g5th2 SQUARE 300 300 3 minecraft:the_nether\npregen start gen radius g5th3 SQUARE 300 300 3 minecraft:the_end\n").getBytes(StandardCharsets.UTF_8));
			in.flush();
			// Splitting with a limit of -1 gives one more piece than matches, so 4 pieces means
			// all three tasks finished.
			assertTrue(waitFor(() -> text(log).split("Task finished after", -1).length == 4, 60000), text(log));
			in.write("stop\n".getBytes(StandardCharsets.UTF_8));
			in.flush();
			assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		}
		finally {
			// Kills the process even when a wait failed, so no server is left running.
			process.destroyForcibly();
		}
		String text = text(log);
		assertTrue(text.contains("Processors: 4, usable for tasks: 2"), text);
		assertTrue(text.contains("Starting task g5th1") && text.contains("Starting task g5th2") && text.contains("Starting task g5th3"), text);
		// A task was stored for lack of a processor before the first task finished.
		assertTrue(text.indexOf("No processors are available, the task was stored") < text.indexOf("Task finished after"), text);
		// The third task started only after a finish freed a processor.
		assertTrue(text.indexOf("Task finished after") < text.indexOf("Starting task g5th3"), text);
	}

	static String text(Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		}
		catch(java.io.IOException e) {
			// An unreadable or missing log reads as empty, so the waits above keep polling instead
			// of failing.
			return "";
		}
	}
}
