/*
 * Checks ServerManager's per-tick handlers. The first test uses the shared in-JVM server: with a
 * player limit of 0 and no players a started task stays running and the status line gets an ETA
 * prefix; once the limit is lifted the task ends, the MOTD returns and the console reports the
 * chunk count. The second test starts child server processes on a temporary folder, because the
 * memory protector ends the process: with a low free-memory requirement the task finishes and the
 * server stays up, with an impossible one it saves and exits with code 0.
 */
package velrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.run;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.World;

import velrifen.common.manager.ServerManager;

/**
 * The server tick handlers of ServerManager while a task runs: the player limit, the status line
 * and the memory protector.
 */
class ServerTickHandlersTest {
	@AfterAll
	static void stop() throws Exception {
		// Lifts the limit before stopping, so the shared config never holds tasks in later starts.
		setConfig("player-limit", "-1");
		TestServer.stop();
	}

	@Test
	void playerLimitPausesAndTheStatusLineShowsTheEtaWhileATaskRuns() throws Exception {
		DedicatedServer server = TestServer.start();
		// The MOTD is taken before the task starts; without a description the default text is
		// expected.
		String motd = server.func_147134_at().func_151317_a() == null ? "A Minecraft Server" : server.func_147134_at().func_151317_a().getString();
		setConfig("player-limit", "0");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == 0, 10000));
		// Remembers the console length so only lines from this task are searched later.
		int before = server.getConsoleOutput().size();
		run("pregen start gen radius ticks SQUARE 100 100 2");
		assertTrue(waitFor(() -> ServerManager.INSTANCE.isRunning(World.field_234918_g_), 10000));
		// Gives an unheld task time to end, which the next check rules out.
		Thread.sleep(1500);
		// No players and a limit of 0: the task is held, so nothing finishes.
		assertTrue(ServerManager.INSTANCE.isRunning(World.field_234918_g_));
		assertTrue(server.func_147134_at().func_151317_a().getString().startsWith("Pregeneration Active! ETA: ~"));
		// The ETA line comes first, then a newline, then the unchanged MOTD.
		assertTrue(server.func_147134_at().func_151317_a().getString().endsWith("\n" + motd));

		setConfig("player-limit", "-1");
		assertTrue(waitFor(() -> !ServerManager.INSTANCE.isRunning(World.field_234918_g_), 60000));
		// Once the task ends the status line goes back to the MOTD alone.
		assertTrue(waitFor(() -> motd.equals(server.func_147134_at().func_151317_a().getString()), 5000));
		// Only lines printed since the start count; the radius of 2 is expected to report 16
		// chunks.
		java.util.List<String> lines = server.getConsoleOutput().subList(before, server.getConsoleOutput().size()); assertTrue(lines.stream().anyMatch(line -> line.startsWith("Task finished after") && line.endsWith(", 16 chunks")), lines.toString());
	}

	/** The protector ends the process, so it runs in a server of its own. */
	static Process startChild(Path game, String... lines) throws Exception {
		// The child runs the server main class with this JVM's Java and classpath, on its own game
		// folder.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", game.toString());
		// redirectOutput to a file truncates it, so each child's out.txt holds only its own
		// output.
		builder.redirectErrorStream(true).redirectOutput(game.resolveSibling("out.txt").toFile());
		Process process = builder.start();
		OutputStream in = process.getOutputStream();
		for(String line : lines)
			in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		// Each line becomes a console command; the stream stays open so more lines can follow.
		in.flush();
		return process;
	}

	static String output(Path dir) {
		try {
			return new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		}
		catch(java.io.IOException e) {
			// Before the child has written anything the file may be missing; an empty result keeps
			// waitFor polling.
			return "";
		}
	}

	@Test
	void memoryProtectorSavesAndExitsOnlyWhenTheAverageFreeMemoryIsTooLow(@TempDir Path dir) throws Exception {
		Path game = dir.resolve("game");
		// This run only writes the default config and stops.
		Process first = startChild(game, "stop");
		assertTrue(first.waitFor(60, TimeUnit.SECONDS));
		Path config = game.resolve("config/pregen/base.cfg");
		String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);

		// Free memory is far above 32 MB: the protector keeps quiet and the task ends normally.
		Files.write(config, text.replace("required-free-memory=384", "required-free-memory=32").getBytes(StandardCharsets.UTF_8));
		Process calm = startChild(game, "pregen start gen radius calm SQUARE 0 0 1");
		assertTrue(waitFor(() -> output(dir).contains("Task finished after"), 60000), output(dir));
		// Still alive means the protector did not end the process.
		assertTrue(calm.isAlive());
		calm.getOutputStream().write("stop\n".getBytes(StandardCharsets.UTF_8));
		calm.getOutputStream().flush();
		assertTrue(calm.waitFor(60, TimeUnit.SECONDS));
		assertFalse(output(dir).contains("Memory Protector"), output(dir));

		// Replaces from the generated text, so only the memory setting differs; 2000000000 MB is
		// more than any machine frees.
		Files.write(config, text.replace("required-free-memory=384", "required-free-memory=2000000000").getBytes(StandardCharsets.UTF_8));
		// No stop line is sent: the process must end on its own within 60 seconds.
		Process low = startChild(game, "pregen start gen radius low SQUARE 0 0 30");
		assertTrue(low.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, low.exitValue());
		String out = output(dir);
		assertTrue(out.contains("is below the suggested safe value [2000000000MB]"), out);
		assertTrue(out.contains("The Worlds and Pregen Progress have been saved!"), out);
		// The stopped task is kept for the next start, which resumes it (auto-restart).
		assertTrue(Files.exists(game.resolve("world/data/pregen_storage.dat")));
	}
}
