/*
 * Drives the menu's task creator screens and task list on a running client, then checks the effect
 * on the server. Chunks are checked through stored, and tasks through TaskStorage and
 * ServerManager. fill types a task's centre, radius and name by clicking fixed points and returns
 * the screen dump. Each widget line in the dump gives type, label, position, size and active
 * state, and the first line names the open screen's class. The client is stopped once after all
 * tests.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.clickFor;
import static velrifen.TestClient.clickText;
import static velrifen.TestClient.menu;
import static velrifen.TestClient.run;
import static velrifen.TestClient.stored;
import static velrifen.TestClient.tickUntil;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.world.World;

import velrifen.TestClient;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;

/**
 * From the client start: the menu's task creators (GenCommandScreen, DeleteCommandScreen) and the
 * task list (TaskScreen), each reaching the server's tasks through its packets.
 */
class TaskScreensTest {
	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	/**
	 * True while ServerManager runs a task in that one world.
	 */
	static boolean running() {
		return ServerManager.INSTANCE.isRunning(World.field_234918_g_);
	}

	/** Fills the creator's center, radius and name fields (the two number fields at 123 and 212, the radius below, the name at the bottom). */
	static List<String> fill(int x, int z, int radius, String name) {
		// Each field is clicked, cleared with backspaces and typed into: x and z take one
		// backspace and the radius three. The fields' starting text must be no longer than that.
		// Two ticks pass before the dump is taken.
		run("click 170 75", "key BACKSPACE", "type " + x, "click 260 75", "key BACKSPACE", "type " + z);
		run("click 170 100", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type " + radius);
		run("click 130 152", "type " + name, "tick 2");
		return run("screen");
	}

	static boolean drawnStartingWith(List<String> screen, String start) {
		return screen.stream().anyMatch(line -> line.trim().startsWith(start));
	}

	@Test
	void theGenerationCreatorEstimatesAndStartsATask() throws Exception {
		menu("Commands", "Task Creators");
		// 135,76 is the generation creator's entry on the Task Creators page.
		List<String> screen = run("click 135 76", "tick 2", "screen");
		assertTrue(screen.get(0).endsWith("GenCommandScreen"), screen.toString());
		// No name yet: Start stays off.
		assertTrue(screen.contains("  PregenButton \"Start\" 123,213 80x12 inactive"), screen.toString());
		// A centre of 700,700, a radius of 3 and a name turn Start on.
		screen = fill(700, 700, 3, "c7gen");
		assertTrue(screen.contains("  PregenButton \"Start\" 123,213 80x12 active"), screen.toString());
		// The disk figures of MemoryPacket and the speed of the dimension from RequestSpeeds.
		assertTrue(screen.stream().anyMatch(line -> line.matches(" *Uses about [0-9.]+KB, [0-9.]+[MGT]B free @.*")), screen.toString());
		assertTrue(screen.stream().anyMatch(line -> line.matches(" *ETA: [0-9:]+ at [0-9.,]+ chunks per tick @.*")), screen.toString());

		// 130,217 lies inside the Start button at 123,213 (80x12). Starting the task leaves no
		// screen open.
		run("click 130 217");
		assertTrue(TestClient.start().getMinecraft().field_71462_r == null);
		assertTrue(tickUntil(() -> chatted("Preparing task c7gen"), 100));
		assertTrue(tickUntil(() -> !running(), 400));
		assertTrue(stored("", 697, 697) && stored("", 702, 702));
	}

	@Test
	void theDeletionCreatorShowsTheFreedSpaceAndDeletes() throws Exception {
		// A small generation first fills the area the deletion will clear. The wait also needs the
		// finished task to be gone from the gen storage.
		run("chat /pregen start gen radius c7fill SQUARE 740 740 4");
		assertTrue(tickUntil(() -> !running() && TaskStorage.getGenStorage().getTask("c7fill") == null, 400));
		assertTrue(stored("", 740, 740));
		menu("Commands", "Task Creators");
		// 135,92, one row below the generation entry, opens the deletion creator.
		run("click 135 92", "tick 2");
		List<String> screen = fill(740, 740, 2, "c7del");
		assertTrue(screen.get(0).endsWith("DeleteCommandScreen"), screen.toString());
		// What the task frees out of the dimension's used space (MemoryPacket.RequestUsed).
		assertTrue(drawnStartingWith(screen, "Frees about ") && screen.stream().anyMatch(line -> line.matches(".*Frees about [0-9.]+KB of [0-9.]+[KM]B @.*")), screen.toString());

		run("click 130 217");
		assertTrue(tickUntil(() -> chatted("Preparing task c7del"), 100));
		assertTrue(tickUntil(() -> !running() && !stored("", 740, 740), 400));
		// The deletion clears a smaller square than the generation filled: 738 is gone, while 737
		// and 743 remain.
		assertTrue(!stored("", 738, 738) && stored("", 737, 737) && stored("", 743, 743));
	}

	@Test
	void theTaskListShowsStoredTasksTheirSpeedsAndActsOnThem() {
		run("chat /pregen start gen radius c7list SQUARE 780 780 40");
		assertTrue(tickUntil(() -> chatted("Starting task c7list"), 40));
		// Paused, so the task stays stored for the list to show and act on.
		assertTrue(run("chat /pregen pause c7list").contains("[chat] Paused c7list"));
		menu("Commands", "Selectors");
		clickText("View");
		List<String> screen = run("tick 3", "screen");
		assertTrue(screen.get(0).endsWith("TaskScreen"), screen.toString());
		assertTrue(drawnStartingWith(screen, "Tasks: 1"), screen.toString());
		// + expands the task's entry, and the click lands 2 pixels inside the label's position.
		int[] expand = at(screen, "+");
		run("click " + (expand[0] + 2) + " " + (expand[1] + 2));
		screen = run("screen");
		// Centre 780 with radius 40 gives bounds 740 to 820, and 80 by 80 chunks gives the 6,400
		// shown next.
		assertTrue(drawnStartingWith(screen, "Name: c7list") && drawnStartingWith(screen, "From: 740, 740") && drawnStartingWith(screen, "To: 820, 820"), screen.toString());
		assertTrue(drawnStartingWith(screen, "6,400 chunks") && screen.stream().anyMatch(line -> line.matches(" *ETA: .* at [0-9.,]+ chunks per tick @.*")), screen.toString());

		assertTrue(clickFor("Resume", "Resumed c7list"), TestClient.chat());
		assertTrue(clickFor("Stop", "Stopped c7list"), TestClient.chat());
		assertFalse(running());
		run("tick 2");
		// Two ticks pass after the stop before Delete removes the stored task.
		assertTrue(clickFor("Delete", "Removed 1 tasks"), TestClient.chat());
		assertTrue(TaskStorage.getGenStorage().getTask("c7list") == null);
		run("key ESCAPE", "key ESCAPE");
	}
}
