/*
 * Drives the HUD overlays of a running client through TestClient. Tasks are started with chat
 * commands, drawn text is found in the screen dump with drawn and at, and clicks go through
 * clickText and clickFor. The last test skips the network. parse feeds a ServerManager.sendData
 * payload straight to a ProcessorRenderer on the client thread and collects the strings the font
 * drew. After each test, the screen is closed and all tasks are stopped and cleared, so the next
 * test starts with no task drawn. Tests that change overlay settings restore them in finally
 * blocks, because PregenConfig and base.cfg are shared.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.clickFor;
import static velrifen.TestClient.clickText;
import static velrifen.TestClient.onClient;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.main.Main;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import velrifen.PregenConfig;
import velrifen.TestClient;
import velrifen.TestServer;
import velrifen.base.api.Align;
import velrifen.common.manager.ServerManager;

/**
 * From the client start: the processor overlay's panels and their buttons (clickable while the
 * chat is open), the tracker overlay and its poll delay, and how the overlay reads
 * ServerManager.sendData.
 */
class OverlayTest {
	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	/**
	 * Runs after each test, pass or fail: it closes the screen, stops and clears every task, and
	 * ticks twice so the commands take effect.
	 */
	@AfterEach
	void stopTasks() {
		run("key ESCAPE", "chat /pregen stop", "chat /pregen clear", "tick 2");
	}

	/**
	 * True if any dump line, with leading spaces trimmed, begins with this text. Lines read as the
	 * text followed by " @" and its position, so a prefix matches the drawn string.
	 */
	static boolean drawn(String start) {
		return run("screen").stream().anyMatch(line -> line.trim().startsWith(start));
	}

	/**
	 * base.cfg read as UTF-8, fresh on each call.
	 */
	static String config() throws Exception {
		String text = new String(Files.readAllBytes(TestClient.GAME.resolve("config/pregen/base.cfg")), StandardCharsets.UTF_8);
		return text;
	}

	/** The HUD text a renderer draws from one sendData payload. */
	static List<String> parse(ProcessorRenderer renderer, byte[] data) {
		// Both calls run on the client thread through onClient. The overlay render event draws the
		// panels from the packet just given, and takeDrawn hands back the lines the font recorded.
		return onClient(() -> {
			renderer.onInfoPacketReceived(data);
			renderer.onUIRenderer(new RenderGameOverlayEvent.Post(new MatrixStack(), RenderGameOverlayEvent.ElementType.ALL));
			List<String> texts = new ArrayList<>();
			for(String line : TestClient.start().getMinecraft().field_71466_p.takeDrawn())
				texts.add(line.substring(0, line.lastIndexOf(" @")));
			return texts;
		});
	}

	@Test
	void theProcessorPanelsButtonsWorkWhileTheChatIsOpen() throws Exception {
		run("chat /pregen start gen radius c7ov SQUARE 640 640 40");
		// Waits until both the task header and the expanded panel's Terrain line are drawn.
		assertTrue(tickUntil(() -> drawn("Task: c7ov") && drawn("Terrain: "), 100));
		// With no chat open the HUD takes no clicks.
		clickText("Pause");
		assertFalse(chatted("Paused c7ov"));

		// Opening the chat makes the panel's buttons clickable.
		run("key T");
		assertTrue(clickFor("Pause", "Paused c7ov"), TestClient.chat());
		// After Pause the panel shows Paused and offers Resume.
		assertTrue(tickUntil(() -> drawn("Paused") && drawn("Resume"), 5));
		assertTrue(clickFor("Resume", "Resumed c7ov"), TestClient.chat());
		assertTrue(tickUntil(() -> drawn("Terrain: "), 5));
		// Minimised at the next packet: the header and the footer stay.
		clickText("_");
		assertTrue(tickUntil(() -> drawn("Task: c7ov") && !drawn("Terrain: "), 5));
		clickText("_");
		assertTrue(tickUntil(() -> drawn("Terrain: "), 5));

		// X turns the processor overlay off. The asserts check both PregenConfig and the saved
		// [client.pregen-overlay] section.
		clickText("X");
		assertFalse(PregenConfig.INSTANCE.pregenOverlay.isEnabled());
		String text = config();
		assertTrue(text.substring(text.indexOf("[client.pregen-overlay]")).contains("enabled=false"));
		assertFalse(drawn("Task: c7ov"));
		// The overlay is turned back on and saved on the client thread. Two ticks later the panel
		// is drawn again with its Stop button.
		onClient(() -> {
			PregenConfig.INSTANCE.pregenOverlay.setEnabled(true);
			PregenConfig.INSTANCE.save();
			return null;
		});
		run("tick 2");
		// A stopped task leaves the panel. continue brings it back with a Remove button, and
		// removing it leaves nothing for the cleanup.
		assertTrue(clickFor("Stop", "Stopped c7ov"), TestClient.chat());
		assertTrue(tickUntil(() -> !drawn("Task: c7ov"), 5));
		run("chat /pregen continue c7ov");
		assertTrue(tickUntil(() -> drawn("Remove"), 40));
		assertTrue(clickFor("Remove", "Removed 1 tasks"), TestClient.chat());
	}

	@Test
	void aLightSpeedOfZeroReadsAsNoTimeLeft() {
		run("chat /pregen start gen radius c7eta SQUARE 800 800 40");
		assertTrue(tickUntil(() -> drawn("ETA: "), 100));
		List<String> screen = run("screen");
		// With the light speed at zero, the light part of the ETA line must read 00:00:00.
		assertTrue(screen.stream().anyMatch(line -> line.trim().startsWith("ETA: ") && line.contains("light 00:00:00")), screen.toString());
	}

	/** Sets the overlays' vertical alignment in the config file and waits for its reload. */
	static void alignVertically(Align align) throws Exception {
		// Rewrites each vertical-alignment= line, whichever section it sits in, and then waits
		// only on the processor overlay's alignment.
		Files.write(TestClient.GAME.resolve("config/pregen/base.cfg"), config().replaceAll("(?m)^vertical-alignment=.*$", "vertical-alignment=" + align.name()).getBytes(StandardCharsets.UTF_8));
		assertTrue(TestServer.waitFor(() -> PregenConfig.INSTANCE.pregenOverlay.vAlign() == align, 10000));
	}

	@Test
	void theScanPanelsStopButtonInterruptsTheScan() throws Exception {
		run("chat /pregen start gen radius c7scan SQUARE 760 760 8");
		// Waits, bounded by 400, until no generation runs in that world, so the scan starts alone.
		assertTrue(tickUntil(() -> !ServerManager.INSTANCE.isRunning(World.field_234918_g_), 400));
		// The alignment changes before the scan starts. The finally block puts it back to START
		// for later tests.
		alignVertically(Align.END);
		try {
			run("chat /pregen scan worldage minecraft:overworld", "tick");
			assertTrue(drawn("Age Scan"));
			// Aligned to the bottom, the scan's panel ends above the screen's lower edge.
			int[] stop = at(run("screen"), "Stop");
			assertTrue(stop[1] < 240, "Stop at y " + stop[1]);
			run("key T");
			// With the chat open the click reaches the scan. Twenty ticks later its panel is gone
			// and no completion message was sent.
			clickText("Stop");
			run("tick 20");
			assertFalse(drawn("Age Scan"));
			assertFalse(chatted("Age scan completed"));
		}
		finally {
			alignVertically(Align.START);
		}
	}

	@Test
	void theTrackerOverlayAsksAtItsPollDelay() {
		// The poll delay of 20 and the enabled flag are set on the client thread without saving.
		// The finally block sets 1 and off again and saves, so the file also ends at the defaults.
		onClient(() -> {
			PregenConfig.INSTANCE.trackerOverlay.setPollRate(20);
			PregenConfig.INSTANCE.trackerOverlay.setEnabled(true);
			return null;
		});
		try {
			// After 10 ticks the tracker must not have drawn yet, and within 20 more its first
			// answer must appear.
			run("tick 10");
			assertFalse(drawn("Server Tracker"));
			assertTrue(tickUntil(() -> drawn("Server Tracker"), 20));
			List<String> screen = run("screen");
			assertTrue(screen.stream().anyMatch(line -> line.trim().startsWith("TPS: ")) && screen.stream().anyMatch(line -> line.trim().startsWith("Overworld: ")), screen.toString());
			// at returns a label's x,y, or null when the label is not drawn, so Details marks the
			// expanded panel.
			assertNotNull(at(screen, "Details"));

			run("key T");
			int[] minimize = at(run("screen"), "_");
			// Clicks just inside the _ label and waits 21 ticks, one more than the poll delay of
			// 20, so the next answer redraws the panel minimised.
			run("click " + (minimize[0] + 1) + " " + (minimize[1] + 2), "tick 21");
			assertNull(at(run("screen"), "Details"));
			clickText("X");
			assertFalse(PregenConfig.INSTANCE.trackerOverlay.isEnabled());
			assertFalse(drawn("Server Tracker"));
		}
		finally {
			onClient(() -> {
				PregenConfig.INSTANCE.trackerOverlay.setPollRate(1);
				PregenConfig.INSTANCE.trackerOverlay.setEnabled(false);
				PregenConfig.INSTANCE.save();
				return null;
			});
			run("key ESCAPE");
		}
	}

	@Test
	void theOverlayReadsAPanelPerProcessFromSendData() {
		Main client = TestClient.start();
		run("chat /pregen start gen radius c7pg SQUARE 680 680 40");
		assertTrue(tickUntil(() -> chatted("Starting task c7pg"), 40));
		// Pausing makes the generation panel in the payload read Paused.
		assertTrue(run("chat /pregen pause c7pg").contains("[chat] Paused c7pg"));
		// A deletion in another dimension, read while it prepares.
		byte[] data = client.onServer(() -> {
			// Runs the command through the server's dispatcher and reads sendData in the same
			// server-thread call, before another tick can run.
			client.getServer().func_195571_aL().func_197059_a(client.getServer().func_195573_aM(), "pregen start delete radius c7pd SQUARE 720 720 4 minecraft:the_nether");
			return ServerManager.INSTANCE.sendData();
		});
		// One renderer is reused for all three payloads, so each parse also shows that a new
		// payload replaces the previous panels.
		ProcessorRenderer renderer = new ProcessorRenderer();
		List<String> drawn = parse(renderer, data);
		assertTrue(drawn.contains("Generation") && drawn.contains("Task: c7pg") && drawn.contains("Paused"), drawn.toString());
		assertTrue(drawn.contains("Deletion") && drawn.contains("Task: c7pd") && drawn.contains("Dimension: The Nether"), drawn.toString());

		// Waits until nothing runs in the second world, then reads again: only the generation
		// panel is left.
		assertTrue(tickUntil(() -> !ServerManager.INSTANCE.isRunning(World.field_234919_h_), 100));
		drawn = parse(renderer, client.onServer(ServerManager.INSTANCE::sendData));
		assertTrue(drawn.contains("Task: c7pg") && !drawn.contains("Deletion"), drawn.toString());
		run("chat /pregen stop c7pg true", "tick 2");
		// With every task stopped, sendData returns an empty array, and the renderer draws nothing
		// from it.
		byte[] none = client.onServer(ServerManager.INSTANCE::sendData);
		assertEquals(0, none.length);
		assertTrue(parse(renderer, none).isEmpty());
	}
}
