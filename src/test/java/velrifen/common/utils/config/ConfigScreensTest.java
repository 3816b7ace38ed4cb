/*
 * Drives a running client through TestClient's text commands. `run` sends clicks, keys and typing,
 * and returns the screen as lines of widget descriptions. `at` finds a text on the screen and
 * gives its position, or null when the text is absent. `tickUntil` polls a condition up to a
 * limit. Each test opens the config screen from the menu, edits widgets by their coordinates,
 * saves, and checks both the config file and PregenConfig. `defaults` closes screens and writes
 * the overlay values back after every test, so no test depends on another's edits; the task
 * started in the first test keeps running until `stop` ends it.
 */
package velrifen.common.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.menu;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import velrifen.PregenConfig;
import velrifen.TestClient;

/**
 * From the client start: the menu's config buttons open the config screen at the client
 * sections and over the whole config; an edit saved there reaches the file and the overlay, and
 * the server's copy travels to the screen and back through the config packets.
 */
class ConfigScreensTest {
	/**
	 * The client's config file, read back to see what a save wrote.
	 */
	static final Path CONFIG = TestClient.GAME.resolve("config/pregen/base.cfg");
	/**
	 * Prefix of the Save button's line; tests append its state, active or inactive. Its box spans
	 * x 128-208 and y 210-230, so clicks at 156,216 hit it.
	 */
	static final String SAVE = "PregenButton \"Save\" 128,210 80x20 ";

	@AfterEach
	void defaults() {
		// Two escapes close any screen a failed test left open before the values are reset.
		run("key ESCAPE", "key ESCAPE");
		Map<String, String> defaults = new LinkedHashMap<>();
		defaults.put("client.pregen-overlay.horizontal-alignment", "START");
		defaults.put("client.pregen-overlay.vertical-alignment", "START");
		defaults.put("client.pregen-overlay.poll-rate", "1");
		defaults.put("client.pregen-overlay.scale", "1.0");
		// Applying and then saving resets both PregenConfig and the file, which later tests read.
		PregenConfig.INSTANCE.getHandler().applyValues(defaults);
		PregenConfig.INSTANCE.getHandler().save();
	}

	@AfterAll
	static void stop() {
		// Stops the v8ov task that the first test started and paused.
		run("chat /pregen stop v8ov true");
		TestClient.stop();
	}

	static String config() throws Exception {
		return new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8);
	}

	static boolean shows(String widget) {
		// Widget lines are indented by two spaces, so the prefix avoids matching other text.
		return run("screen").contains("  " + widget);
	}

	@Test
	void theMenusButtonsOpenTheSectionsAndASavedEditMovesTheOverlay() throws Exception {
		// Paused so the task's line stays on the overlay while its position is checked.
		run("chat /pregen start gen radius v8ov SQUARE -700 -700 30", "chat /pregen pause v8ov");
		assertTrue(tickUntil(() -> {
			int[] task = at(run("screen"), "Task: v8ov");
			// With horizontal alignment START, the task's line begins at x 5.
			return task != null && task[0] == 5;
		}, 40));
		menu("Info", "Pregen Overlay");
		run("click 136 106");
		List<String> screen = run("screen");
		assertTrue(screen.contains("  chunkpregen - pregen/base / client.pregen-overlay @66,12"), screen.toString());
		// Save stays inactive until a value differs from the saved one.
		assertTrue(screen.contains("  CycleButton \"START\" 223,74 150x20 active") && screen.contains("  " + SAVE + "inactive"), screen.toString());
		// The click lands inside the cycle button (x 223-373, y 74-94) and moves START to CENTER.
		run("click 290 80");
		assertTrue(shows("CycleButton \"CENTER\" 223,74 150x20 active") && shows(SAVE + "active"));
		run("click 156 216");
		assertTrue(config().contains("horizontal-alignment=CENTER"));
		// Closing both screens and ticking once lets the overlay redraw with the new alignment.
		run("key ESCAPE", "key ESCAPE", "tick");
		int[] task = at(run("screen"), "Task: v8ov");
		// Centred, the line starts past x 100 instead of at 5.
		assertTrue(task[0] > 100, String.valueOf(task[0]));

		menu("Info", "Pregen Overlay");
		run("click 136 122");
		assertTrue(at(run("screen"), "pregen_expansion - pregen/base / client.minimap") != null);
		menu("Info", "Tracker Overlay");
		run("click 136 122");
		assertTrue(at(run("screen"), "pregen_expansion - pregen/base / client.tracker-overlay") != null);
		menu("Info", "Misc");
		run("click 154 109");
		screen = run("screen");
		// The Misc button opens the whole config, with both section buttons at its root.
		assertTrue(at(screen, "chunkpregen - pregen/base") != null && at(screen, "common >") != null && at(screen, "client >") != null, screen.toString());
		TestClient.clickText("Plugins >");
		assertTrue(at(run("screen"), "journey") != null);
		run("key ESCAPE");
	}

	@Test
	void textThatDoesNotParseIsNotKeptAndTypingTheSavedValueBackLeavesNothingToSave() throws Exception {
		menu("Info", "Pregen Overlay");
		run("click 136 106");
		// The text field spans x 223-373 and y 55-69; END and then 5 turn the default 1 into 15.
		run("click 300 58", "key END", "type 5");
		assertTrue(shows(SAVE + "active"));
		// "15a" is no number: the screen keeps 15.
		run("type a");
		assertTrue(shows("PregenText \"15a\" 223,55 150x14 active"));
		run("click 156 216");
		// The saved value is the last one that parsed, 15, not the typed 15a.
		assertTrue(config().contains("poll-rate=15"));
		assertEquals(15, PregenConfig.INSTANCE.pregenOverlay.getPollDelay());
		assertTrue(shows("PregenText \"15\" 223,55 150x14 active") && shows(SAVE + "inactive"));
		// Removing the 5 leaves 1, which differs from the saved 15 and so enables Save.
		run("click 300 58", "key END", "key BACKSPACE");
		assertTrue(shows(SAVE + "active"));
		run("type 5");
		assertTrue(shows(SAVE + "inactive"));
		// Past the range 1-20 the value is held at its end.
		run("type 0", "click 156 216");
		assertTrue(config().contains("poll-rate=20"));
		assertEquals(20, PregenConfig.INSTANCE.pregenOverlay.getPollDelay());
	}

	@Test
	void theServersValuesComeToTheScreenAndItsEditsGoBack() throws Exception {
		menu("Info", "Pregen Overlay");
		run("click 136 106");
		run("click 305 216");
		// The title gains (Server) once the server's copy has arrived.
		assertTrue(tickUntil(() -> at(run("screen"), "chunkpregen - pregen/base / client.pregen-overlay (Server)") != null, 20));
		// In the server view, the vertical alignment row sits at y 96.
		assertTrue(shows("CycleButton \"START\" 223,96 150x20 active"));
		run("click 290 102", "click 156 216");
		// The edit goes to the server and comes back, so PregenConfig changes only after some
		// ticks.
		assertTrue(tickUntil(() -> PregenConfig.INSTANCE.pregenOverlay.vAlign().name().equals("CENTER"), 20));
		assertTrue(config().contains("vertical-alignment=CENTER"));
		assertTrue(shows("CycleButton \"CENTER\" 223,96 150x20 active") && shows(SAVE + "inactive"));
		// A change of the file on the server's side reaches the open screen.
		String text = config();
		// Rewrites the file directly, changing vertical alignment to END and scale to 2.0.
		Files.write(CONFIG, text.replace("vertical-alignment=CENTER", "vertical-alignment=END").replace("scale=1.0", "scale=2.0").getBytes(StandardCharsets.UTF_8));
		// Waits for the reloaded values to appear in the screen that is still open.
		assertTrue(tickUntil(() -> shows("CycleButton \"END\" 223,96 150x20 active") && shows("PregenText \"2.0\" 223,121 150x14 active"), 200), run("screen").toString());
		run("key ESCAPE");
	}
}
