/*
 * Drives a running game client through the TestClient helpers and checks the result on the server
 * side. Each test sends scripted steps with run (chat, key, click, tick, screen) or opens a menu
 * page with menu. It then checks state in NetworkManager, TaskStorage, ServerManager and
 * PregenConfig, or in base.cfg on disk. The tests share the client and its config file, so they
 * put back what they change: overlay defaults, permission rules, operator level 4 and closed
 * screens. Config edits rewrite base.cfg and then poll PregenConfig until the reload shows, and
 * the @AfterAll stops the client once the class is done.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.clickFor;
import static velrifen.TestClient.menu;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

import velrifen.PregenConfig;
import velrifen.TestClient;
import velrifen.TestServer;
import velrifen.client.gui.PregenMenu;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.NetworkManager;

/**
 * From the client start: the mod handshake at login and logout, key I and the menu's tabs
 * (overlay settings, chat listening, the task actions) and its permission greying.
 */
class MenuTest {
	/**
	 * The client's base config under TestClient.GAME, read and rewritten by the two helpers below.
	 */
	static final Path CONFIG = TestClient.GAME.resolve("config/pregen/base.cfg");

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	/**
	 * Replaces the value on every line that starts with key=. The (?m) flag makes ^ and $ match at
	 * each line, and quote and quoteReplacement keep brackets, dots and $ literal, which a value
	 * like [uuid;COMMANDS] needs. A key with no matching line writes the text back unchanged. The
	 * game sees the change only after its config reload, so callers poll PregenConfig afterwards.
	 */
	static void setConfig(String key, String value) throws Exception {
		String text = new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8).replaceAll("(?m)^" + java.util.regex.Pattern.quote(key) + "=.*$", java.util.regex.Matcher.quoteReplacement(key + "=" + value));
		Files.write(CONFIG, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the whole file fresh on each call, so assertions see what the last save wrote.
	 */
	static String config() throws Exception {
		return new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8);
	}

	@Test
	void theHandshakeMarksBothSidesAtLoginAndForgetsThemAtLogout() {
		Main client = TestClient.start();
		// The UUID is kept so the client-side check can be repeated after the stop and the restart
		// below.
		UUID id = client.getServerPlayer().func_110124_au();
		assertTrue(NetworkManager.INSTANCE.isInstalledOnServer());
		assertTrue(NetworkManager.INSTANCE.isInstalledOnClient(id));
		// A player with the mod is sent the translatable text, not the server's flattening of it.
		run("chat /pregen start gen radius c7hand SQUARE 640 640 1", "tick 20");
		List<ITextComponent> messages = client.getServerPlayer().getMessages();
		assertTrue(messages.stream().anyMatch(message -> message instanceof TranslationTextComponent && ((TranslationTextComponent) message).func_150268_i().equals("queue.chunk_pregen.preparing")), messages.toString());

		// Stopping the client must clear both sides' flags, and a new start must set them again
		// for the same UUID.
		TestClient.stop();
		assertFalse(NetworkManager.INSTANCE.isInstalledOnServer());
		assertFalse(NetworkManager.INSTANCE.isInstalledOnClient(id));
		TestClient.start();
		assertTrue(NetworkManager.INSTANCE.isInstalledOnServer());
		assertTrue(NetworkManager.INSTANCE.isInstalledOnClient(id));
	}

	@Test
	void keyIOpensTheMenuOnlyWithNoScreenOpen() {
		run("key ESCAPE", "key T", "key I");
		assertTrue(run("screen").get(0).endsWith("ChatScreen"));
		run("key ESCAPE", "key I");
		assertEquals("screen: " + PregenMenu.class.getName(), run("screen").get(0));
		run("key ESCAPE");
		// After ESCAPE no screen is left open for the next test.
		assertNull(TestClient.start().getMinecraft().field_71462_r);
	}

	@Test
	void overlaySettingsAreSavedToTheConfigFile() throws Exception {
		// Each dump line gives a widget's type, label, x,y, size and state. The checkbox at 180,72
		// starts unchecked, which is the default this test leaves behind.
		List<String> screen = menu("Info", "Tracker Overlay");
		assertTrue(screen.contains("  PregenCheckBox \"\" 180,72 14x14 active unchecked"), screen.toString());
		// 186,78 lies inside the 14x14 checkbox at 180,72 and turns the overlay on. 193,92 then
		// picks the poll delay of 20 checked below.
		run("click 186 78", "click 193 92");
		assertTrue(PregenConfig.INSTANCE.trackerOverlay.isEnabled());
		assertEquals(20, PregenConfig.INSTANCE.trackerOverlay.getPollDelay());
		String text = config();
		// Searching from the section header skips the enabled= keys of earlier sections. The order
		// check ties this enabled=true to the poll-rate that follows it.
		String section = text.substring(text.indexOf("[client.tracker-overlay]"));
		assertTrue(section.contains("enabled=true") && section.indexOf("enabled=true") < section.indexOf("poll-rate=20"), section);
		// Back to the defaults: off, every tick.
		run("click 186 78", "click 134 92");
		assertFalse(PregenConfig.INSTANCE.trackerOverlay.isEnabled());
		assertEquals(1, PregenConfig.INSTANCE.trackerOverlay.getPollDelay());
	}

	@Test
	void chatListeningStatesReachTheServer() {
		Main client = TestClient.start();
		UUID id = client.getServerPlayer().func_110124_au();
		// The overlay is on, so joining asked to be ignored (action 6).
		assertTrue(TaskStorage.getListeners().isIgnoring(id));
		// On the Misc page the button at 140,76 cycles the server's state for this player:
		// ignoring, then none, then auto-listening, then ignoring again, so three clicks end where
		// the test began.
		menu("Info", "Misc");
		run("click 140 76");
		assertFalse(TaskStorage.getListeners().contains(id));
		run("click 140 76");
		assertTrue(TaskStorage.getListeners().isAutoListening(id));
		run("click 140 76");
		assertTrue(TaskStorage.getListeners().isIgnoring(id));

		// The second button toggles ServerManager's listening flag. Its starting value is read
		// rather than assumed, so two clicks must first invert it and then restore it.
		boolean listening = ServerManager.INSTANCE.isListening(id);
		run("click 140 92");
		assertEquals(!listening, ServerManager.INSTANCE.isListening(id));
		run("click 140 92");
		assertEquals(listening, ServerManager.INSTANCE.isListening(id));
	}

	@Test
	void taskActionsApplyToEveryTaskAndAnswerInChat() {
		run("chat /pregen start gen radius c7act SQUARE 660 660 40");
		// tickUntil waits, bounded by 40, until the start message shows in chat, so the actions
		// find a running task.
		assertTrue(tickUntil(() -> chatted("Starting task c7act"), 40));
		menu("Commands", "Actions");
		// clickFor clicks the labelled button and reports whether the text then shows in chat, and
		// the chat log is the failure message. The order matters, because each action needs the
		// state the previous one left: pause before resume, stop before remove.
		assertTrue(clickFor("Pause All", "Paused c7act"), TestClient.chat());
		assertTrue(clickFor("Resume All", "Resumed c7act"), TestClient.chat());
		assertTrue(clickFor("Stop All", "Stopped c7act"), TestClient.chat());
		assertTrue(clickFor("Remove All", "Removed 1 tasks"), TestClient.chat());
		// After Remove All, ServerManager reports nothing running in that world.
		assertFalse(ServerManager.INSTANCE.isRunning(net.minecraft.world.World.field_234918_g_));
		run("key ESCAPE");
	}

	/** The server's refusal of the packets the buttons send is tested in PacketTest. */
	@Test
	void aPlayerBelowLevel4IsGreyedUnlessARuleAllowsIt() throws Exception {
		Main client = TestClient.start();
		ServerPlayerEntity player = client.getServerPlayer();
		try {
			// Level 0 drops the player's operator level, so the menu greys the command buttons.
			// The finally block restores level 4 whatever fails.
			run("level 0");
			List<String> screen = menu("Commands", "Actions");
			assertTrue(screen.contains("  PregenButton \"Pause All\" 129,72 90x14 inactive"), screen.toString());

			// Adds a rule granting this player's UUID the COMMANDS group. waitFor polls
			// PregenConfig until the reload holds the rule, so the menu is reopened only after it.
			setConfig("player-permissions", "[" + player.func_110124_au() + ";COMMANDS]");
			assertTrue(TestServer.waitFor(() -> PregenConfig.INSTANCE.permissionRules.get(player.func_110124_au()) != null, 10000));
			// Reopened, so the buttons are drawn again under the new rule.
			screen = menu("Commands", "Actions");
			assertTrue(screen.contains("  PregenButton \"Pause All\" 129,72 90x14 active"), screen.toString());
			// The rule does not reach what it does not name.
			screen = menu("Server Data", "World Data");
			assertTrue(screen.contains("  PregenButton \"Open\" 104,72 60x14 inactive"), screen.toString());
		}
		finally {
			// An empty list removes the rule again.
			setConfig("player-permissions", "[]");
			// Reloaded before the next test changes a value the reload would set back.
			assertTrue(TestServer.waitFor(() -> PregenConfig.INSTANCE.permissionRules.get(player.func_110124_au()) == null, 10000));
			// Operator level 4 is what the other tests run at.
			run("level 4", "key ESCAPE");
		}
	}
}
