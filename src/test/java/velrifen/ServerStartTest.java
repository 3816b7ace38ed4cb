/*
 * Drives the mod's dedicated-server start through the shared TestServer. The tests edit the mod's
 * config file and server.properties on disk, then poll PregenConfig until the running server shows
 * each change. Commands are checked through three helpers that run a line as the console or as a
 * source of a chosen permission level, and return either the messages sent or the dispatcher's
 * integer result. All tests share one server and one game folder, so several set changed values
 * back before ending. The watchdog test stops and restarts the server to see what only a start
 * applies.
 */
package velrifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.GAME;
import static velrifen.TestServer.edit;
import static velrifen.TestServer.read;
import static velrifen.TestServer.run;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.command.CommandSource;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.ServerProperties;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

import velrifen.base.mixins.common.server.DedicatedServerMixin;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.Lod;
import velrifen.common.utils.misc.PregenAction;

/**
 * The dedicated server start with the mod: its config, the watchdog and disk settings, the
 * commands a server owner types, permission rules and plugins.
 */
class ServerStartTest {
	/**
	 * Relative to TestServer.GAME, as edit and setConfig resolve it.
	 */
	static final String CONFIG = "config/pregen/base.cfg";

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	static ServerProperties properties(DedicatedServer server) {
		// Reads the properties the server holds in memory, so a test can compare what it applied
		// with what the file says.
		return ((DedicatedServerMixin) server).getSettingsProvider().func_219034_a();
	}

	/** Runs a line as a source of the given level and returns everything it was sent. */
	static List<ITextComponent> runAs(int level, String command) {
		// The source stands at the console's position with no entity, so it is no player.
		return TestServer.runAs(level, null, TestServer.start().func_195573_aM().func_197036_d(), command);
	}

	/** Runs a console line and returns the dispatcher's result: 0 for a refused line. */
	static int result(String command) {
		DedicatedServer server = TestServer.start();
		// Goes through the dispatcher on the server thread instead of runConsoleCommand, so the
		// integer result is visible rather than printed text.
		return TestServer.onServer(() -> server.func_195571_aL().func_197059_a(server.func_195573_aM(), command));
	}

	/** The same for a source of the given level. */
	static int result(int level, String command) {
		DedicatedServer server = TestServer.start();
		// The server itself receives the replies, so they are not collected; only the level
		// differs from the console.
		return TestServer.onServer(() -> server.func_195571_aL().func_197059_a(new CommandSource(server, server.func_195573_aM().func_197036_d(), server.func_241755_D_(), level, "Someone", new StringTextComponent("Someone"), server, null), command));
	}

	@Test
	void configIsWrittenWithCommentsAndFollowsEditsWhileRunning() throws Exception {
		// Starting first makes sure the config file has been written before it is read.
		TestServer.start();
		String text = read(GAME.resolve(CONFIG));
		assertTrue(text.contains("# Define if the velrifen should be paused if the player amount is reached"), text);
		assertTrue(text.contains("player-limit=-1"), text);
		UUID player = UUID.randomUUID();
		// Each edit rewrites the file while the server runs; nothing is reloaded by hand, the test
		// only waits.
		edit(CONFIG, "player-limit=-1", "player-limit=7");
		edit(CONFIG, "poi-limit=100000", "poi-limit=10");
		// Action names are read in any case; unknown ones are skipped.
		edit(CONFIG, "player-permissions=[]", "player-permissions=[" + player + ";chunk_tp;NOPE]");
		edit(CONFIG, "minecraft:the_nether;1.0", "minecraft:the_nether;3.5");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == 7, 10000));
		// A poi-limit of 10 is not kept as written: 50000 is expected in its place.
		assertEquals(50000, PregenConfig.INSTANCE.poiLimit.get());
		assertTrue(PregenConfig.INSTANCE.permissionRules.get(player).hasAction(PregenAction.CHUNK_TP));
		// The nether's speed line, edited to 3.5, is read back as a float.
		assertEquals(3.5F, PregenConfig.INSTANCE.mappedSpeedConfig.get(World.field_234919_h_).getSpeed());
		// setConfig replaces the whole line by key, so it works whatever the value is now.
		setConfig("player-limit", "-1");
		setConfig("poi-limit", "100000");
		setConfig("player-permissions", "[]");
		// An empty list removes the player's rule, so the lookup finds none.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == -1 && PregenConfig.INSTANCE.permissionRules.get(player) == null, 10000));
	}

	@Test
	void watchdogIsRaisedAndChunkWritesUnsyncedUnlessTheConfigSaysNo() throws Exception {
		TestServer.start();
		// The server must be down while server.properties is edited, so the next start reads the
		// edited file.
		TestServer.stop();
		edit("server.properties", "max-tick-time=600000", "max-tick-time=1000");
		DedicatedServer server = TestServer.start();
		// With the override on, the 1000 is written back as 600000 and used.
		assertTrue(read(GAME.resolve("server.properties")).contains("max-tick-time=600000"));
		assertEquals(600000, properties(server).field_218998_K);
		// Chunk writes stay unsynced while disk protection is not disabled.
		assertFalse(properties(server).isSyncChunkWrites());

		edit(CONFIG, "disable-watchdog-override=false", "disable-watchdog-override=true");
		edit(CONFIG, "disable-disk-protection=false", "disable-disk-protection=true");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.disableDiskProtection.get() && PregenConfig.INSTANCE.disableWatchDogOverride.get(), 10000));
		TestServer.stop();
		// With both flags now on, the same 1000 is kept and chunk writes become synced.
		edit("server.properties", "max-tick-time=600000", "max-tick-time=1000");
		server = TestServer.start();
		assertTrue(read(GAME.resolve("server.properties")).contains("max-tick-time=1000"));
		assertTrue(properties(server).isSyncChunkWrites());
		edit(CONFIG, "disable-watchdog-override=true", "disable-watchdog-override=false");
		edit(CONFIG, "disable-disk-protection=true", "disable-disk-protection=false");
		// The flags go back for the other tests; only disk protection is awaited.
		assertTrue(waitFor(() -> !PregenConfig.INSTANCE.disableDiskProtection.get(), 10000));
	}

	@Test
	void pregenAnswersOperatorsAndPregenInfoTheOthers() {
		List<ITextComponent> doc = runAs(3, "pregen");
		assertEquals("Documentation: [Click here]", doc.get(0).getString());
		// The JSON form shows that the link text carries a click event that opens a URL.
		assertTrue(ITextComponent.Serializer.func_150696_a(doc.get(0)).contains("\"open_url\""));
		// As the console, pregen_info yields 0, while a level 2 source is told it lacks
		// permission; pregen processors is refused at level 2 though the console runs it below.
		assertEquals(0, result("pregen_info"));

		assertEquals("You do not have permission to use this command", runAs(2, "pregen_info").get(0).getString());
		assertEquals(0, result(2, "pregen processors"));
	}

	@Test
	void utilityCommands() throws Exception {
		int processors = Runtime.getRuntime().availableProcessors();
		// Compares the machine's cores with the count ServerManager allows for tasks.
		assertEquals(Arrays.asList("Processors: " + processors + ", usable for tasks: " + ServerManager.INSTANCE.getProcessors()), run("pregen processors"));
		assertEquals(Arrays.asList("Starting garbage collection", "Garbage collection finished"), run("pregen utils gc"));

		// Toggling the profiler writes the new value into the config file; a repeated disable only
		// reports the current state.
		assertEquals(Arrays.asList("Tracker disabled"), run("pregen utils profiler disable"));
		assertTrue(read(GAME.resolve(CONFIG)).contains("enable-profiler=false"));
		assertEquals(Arrays.asList("The tracker is already disabled"), run("pregen utils profiler disable"));
		assertEquals(Arrays.asList("Tracker enabled"), run("pregen utils profiler enable"));
		assertTrue(read(GAME.resolve(CONFIG)).contains("enable-profiler=true"));

		assertEquals(Arrays.asList("Use enable or disable with a dimension to enable or disable it"), run("pregen utils dimensions info"));
	}

	@Test
	void listeningCommands() {
		// Resetting first makes the next enable report a change whatever an earlier test left.
		run("pregen info autolisten reset");
		assertEquals(Arrays.asList("Server now listens to tasks automatically"), run("pregen info autolisten enable"));
		assertEquals(Arrays.asList("Server already listens to tasks automatically"), run("pregen info autolisten enable"));
		assertEquals(Arrays.asList("Server listens to tasks automatically"), run("pregen info autolisten"));
		assertEquals(Arrays.asList("Server now ignores tasks automatically"), run("pregen info autolisten disable"));
		run("pregen info listen");
		// The console's listen state is read with isListening(null).
		assertTrue(ServerManager.INSTANCE.isListening(null));
		run("pregen info unlisten");
		assertFalse(ServerManager.INSTANCE.isListening(null));
	}

	@Test
	void pluginsFromTheScanDataLoadOnlyWhereTheyCan() throws Exception {
		// The start runs the plugin scan before the checks.
		TestServer.start();
		// The JourneyMap plugin is found, but can't load on a dedicated server: no toggle, no module.
		assertNull(ChunkVelrifen.PLUGINS.getModule("journey"));
		assertFalse(read(GAME.resolve(CONFIG)).contains("journey="));
	}

	@Test
	void badArgumentsAreRefusedAndStartNoTask() {
		// The last argument "ten" is no number, so the line is refused and no task named t is
		// stored; the storage is read on the server thread.
		assertEquals(0, result("pregen start gen radius t SQUARE 0 0 ten"));
		assertNull(TestServer.onServer(() -> TaskStorage.getGenStorage().getTask("t")));
		assertEquals(0, result("pregen nothing"));
	}

	@Test
	void unreadableConfigValuesFallBackToTheirDefaults() throws Exception {
		TestServer.start();
		// Valid values come first, so the later fallback is seen as a change.
		setConfig("poi-limit", "60000");
		setConfig("minimap-lod", "MAX");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.poiLimit.get() == 60000 && PregenConfig.INSTANCE.miniMapLod.get() == Lod.MAX, 10000));
		// Neither "many" nor SMALL is accepted, so both values fall back to the defaults 100000
		// and AUTO.
		setConfig("poi-limit", "many");
		setConfig("minimap-lod", "SMALL");
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.poiLimit.get() == 100000 && PregenConfig.INSTANCE.miniMapLod.get() == Lod.AUTO, 10000));
		// Writes the defaults back into the file for the other tests.
		setConfig("poi-limit", "100000");
		setConfig("minimap-lod", "AUTO");
	}
}
