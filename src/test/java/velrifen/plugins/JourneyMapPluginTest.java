package velrifen.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.run;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import journeymap.client.JourneymapClient;
import journeymap.client.model.MapType;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;

import velrifen.ChunkVelrifen;
import velrifen.TestClient;
import velrifen.TestServer;
import velrifen.common.manager.ServerManager;
import velrifen.plugins.journeyplugin.JourneyMapPlugin;

/**
 * From the client start, with the stand-in JourneyMap loaded: the plugin loads, and the chunks a
 * task generates in the player's dimension are rendered into every map layer.
 */
class JourneyMapPluginTest {
	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	static Map<MapType, List<ChunkPos>> rendered() {
		return JourneymapClient.getInstance().getChunkRenderController().getRendered();
	}

	@Test
	void chunksGeneratedInThePlayersDimensionAreRenderedIntoEveryMapLayer() throws Exception {
		TestClient.start();
		assertTrue(ChunkVelrifen.PLUGINS.getModule("journey") instanceof JourneyMapPlugin);
		assertTrue(new String(Files.readAllBytes(TestClient.GAME.resolve("config/pregen/base.cfg")), StandardCharsets.UTF_8).contains("journey=true"));
		// A task of 2 chunks around -700,-700 covers 4x4 chunks; each is rendered into every layer.
		run("chat /pregen start gen radius v8jm SQUARE -700 -700 2");
		// 5 layers of 16 chunks; each list goes through a HashSet, so a chunk rendered twice into
		// a layer counts once. Waits up to 20 s.
		assertTrue(TestServer.waitFor(() -> rendered().size() == 5 && rendered().values().stream().allMatch(chunks -> new HashSet<>(chunks).size() == 16), 20000), rendered().toString());
		assertEquals(Arrays.asList("day", "night", "underground", "biome", "topo"), rendered().keySet().stream().map(type -> type.name).collect(Collectors.toList()));
		assertTrue(rendered().get(MapType.day(World.field_234918_g_)).stream().allMatch(pos -> Math.abs(pos.field_77276_a + 700) <= 2 && Math.abs(pos.field_77275_b + 700) <= 2));
		// Chunks of another dimension than the player's are left out.
		run("chat /pregen start gen radius v8jmn SQUARE -650 -650 2 minecraft:the_nether");
		// Waits for the nether task to start, then up to 400 ticks for it to end.
		assertTrue(TestClient.tickUntil(() -> ServerManager.INSTANCE.isRunning(World.field_234919_h_), 40));
		assertTrue(TestClient.tickUntil(() -> !ServerManager.INSTANCE.isRunning(World.field_234919_h_), 400));
		// Gives a late render from the nether task time to arrive before the counts are read
		// again.
		Thread.sleep(500);
		assertEquals(5, rendered().size());
		assertTrue(rendered().values().stream().allMatch(chunks -> new HashSet<>(chunks).size() == 16));
	}
}
