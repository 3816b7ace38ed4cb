/*
 * Drives the integrated server through TestClient chat lines and ticks. The first test shows that
 * a console source is refused the benchmark, that a player's start creates SingleBenchmarkTest and
 * that other starts, a second benchmark and pauses are refused until it is stopped, after which
 * its stored task is gone and a plain task can start. The second calls the benchmark tasks'
 * completion handlers on the server thread with fixed durations and chunk counts, then checks the
 * report the player gets on the next tick.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.run;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.command.CommandSource;
import net.minecraft.command.ICommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

import velrifen.TestClient;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.BenchmarkTask;
import velrifen.common.manager.BenchmarkManager;
import velrifen.common.manager.ServerManager;

/**
 * From the client start: the benchmark typed in chat (only a player may start it, it blocks other
 * starts while it runs) and its report when its tasks end.
 */
class BenchmarkTest {
	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	@Test
	void onlyAPlayerStartsTheBenchmarkWhichBlocksOtherStartsUntilStopped() {
		Main client = TestClient.start();
		assertTrue(run("chat /pregen start benchmark info").contains("[chat] The benchmark generates a test area in each dimension and reports the speed"));
		// The server's console is no player.
		List<String> console = new ArrayList<>();
		MinecraftServer server = client.getServer();
		// Collects the replies as text, shaped like the source in TestServer.runAs.
		ICommandSource receiver = new ICommandSource() {
			public void func_145747_a(ITextComponent message, UUID sender) { console.add(message.getString()); }
			public boolean func_195039_a() { return true; }
			public boolean func_195040_b() { return true; }
			public boolean func_195041_r_() { return false; }
		};
		// Full permission level 4 but no entity: refused because it is no player.
		client.onServer(() -> server.func_195571_aL().func_197059_a(new CommandSource(receiver, server.func_195573_aM().func_197036_d(), server.func_241755_D_(), 4, "Server", new StringTextComponent("Server"), server, null), "pregen start benchmark start_single minecraft:the_end"));
		assertEquals("[Only a player can start a benchmark]", console.toString());
		assertFalse(BenchmarkManager.INSTANCE.isBenchmarkRunning());

		try {
			// Two ticks let the server handle the chat command.
			List<String> out = run("chat /pregen start benchmark start_single minecraft:the_end", "tick 2");
			assertTrue(out.contains("[chat] Preparing task SingleBenchmarkTest"), out.toString());
			assertTrue(BenchmarkManager.INSTANCE.isBenchmarkRunning());
			// The name c7bench is started again below once the benchmark is gone.
			assertTrue(run("chat /pregen start gen radius c7bench SQUARE 700 700 1").contains("[chat] A benchmark is running, no other task can be started"));
			assertTrue(run("chat /pregen start benchmark start").contains("[chat] A benchmark is already running"));
			assertTrue(run("chat /pregen pause SingleBenchmarkTest").contains("[chat] A benchmark is running, tasks cannot be paused"));
			// The task list reaches the client as saved tasks: the small benchmark stays small.
			TestClient.menu("Commands", "Selectors");
			TestClient.clickText("View");
			// Ticks let the task list reach the client before it is expanded.
			run("tick 3");
			TestClient.clickText("+");
			List<String> screen = run("screen");
			// 40,000 chunks matches The End's total in the report of the next test.
			assertTrue(screen.stream().anyMatch(line -> line.trim().startsWith("40,000 chunks @")), screen.toString());
			run("key ESCAPE", "key ESCAPE");
		}
		finally {
			// Stopping in finally keeps a failed check from leaving a benchmark that blocks the
			// next test.
			run("chat /pregen stop SingleBenchmarkTest", "tick 2");
		}
		assertFalse(BenchmarkManager.INSTANCE.isBenchmarkRunning());
		// The stopped benchmark's task is gone, so it never runs later as a plain task.
		assertNull(client.onServer(() -> TaskStorage.getGenStorage().getTask("SingleBenchmarkTest")));
		// The same plain start that was refused now prepares its task.
		assertTrue(run("chat /pregen start gen radius c7bench SQUARE 700 700 1", "tick 2").contains("[chat] Preparing task c7bench"));
		// Stops the plain task again so it does not run on in later tests.
		run("chat /pregen stop c7bench true", "tick 2");
	}

	@Test
	void theResultsReachTheStartingPlayerWhenTheBenchmarkTasksHaveEnded() {
		Main client = TestClient.start();
		// The player's UUID marks who started the benchmark and gets the report.
		UUID player = client.getServerPlayer().func_110124_au();
		run("chat /pregen start benchmark info");
		List<String> out = new ArrayList<>();
		client.onServer(() -> {
			BenchmarkManager.INSTANCE.startBenchmark(player);
			// The End: 2000 chunks over 4 s is 500 per second.
			new BenchmarkTask("c7bench1", World.field_234920_i_, true).onCompletion(Duration.ofSeconds(4), Duration.ofSeconds(4), 2000);
			// The Nether: 5000 chunks over its light time of 5 s is 1000 per second.
			new BenchmarkTask("c7bench2", World.field_234919_h_, false).onCompletion(Duration.ofSeconds(3), Duration.ofSeconds(5), 5000);
			// The last benchmark task has ended and nothing else runs.
			ServerManager.INSTANCE.onTaskFinished(null);
			return null;
		});
		// One tick delivers the report to the player.
		out.addAll(run("tick"));
		// Both times run from the task's start, so a task took its light time.
		assertEquals("[[chat] Benchmark results:, [chat] The End: 2,000 of 40,000 chunks, generation 00:00:04, light 00:00:04, 500 chunks per second, [chat] The Nether: 5,000 of 250,000 chunks, generation 00:00:03, light 00:00:05, 1,000 chunks per second, [chat] Total: 7,000 chunks in 00:00:09, 777.78 chunks per second]", out.toString());
		// Reporting ends the benchmark.
		assertFalse(BenchmarkManager.INSTANCE.isBenchmarkRunning());
	}
}
