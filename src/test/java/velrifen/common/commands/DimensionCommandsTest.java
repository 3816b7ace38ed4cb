/*
 * Runs the pregen dimension utility commands on the test server and checks their console replies
 * against which worlds the server has loaded. The first test disables The End, restarts, and
 * expects it to stay unloaded until it is enabled again, with pregen_dimensions.dat present in the
 * world data; its finally block re-enables The End so later restarts find it loaded. The second
 * test generates a Nether area and cleans its points of interest twice.
 */
package velrifen.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.GAME;
import static velrifen.TestServer.run;
import static velrifen.common.deleter.Regions.join;
import static velrifen.common.deleter.Regions.leave;
import static velrifen.common.deleter.Regions.runToEnd;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;

import velrifen.TestServer;

/** The dimension utilities from the console: disabling and enabling a world (kept over restarts) and cleaning the points of interest. */
class DimensionCommandsTest {
	/**
	 * Short name for The End's key, used by every command and check below.
	 */
	static final RegistryKey<World> END = World.field_234920_i_;

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	static boolean loaded(RegistryKey<World> dimension) {
		// Starts the server if needed and checks for a loaded world.
		return TestServer.start().func_71218_a(dimension) != null;
	}

	@Test
	void aDisabledDimensionStaysUnloadedOverRestartsUntilEnabled() throws Exception {
		assertEquals(Arrays.asList("The overworld cannot be unloaded"), run("pregen utils dimensions disable minecraft:overworld"));
		// A player standing in The End blocks disabling it; leave() runs in finally so the next
		// attempt can succeed.
		ServerPlayerEntity player = join(END, -300, -300);
		try {
			assertEquals(Arrays.asList("The dimension cannot be unloaded while players are in it"), run("pregen utils dimensions disable minecraft:the_end"));
		}
		finally {
			leave(player, END, -300, -300);
		}
		try {
			assertEquals(Arrays.asList("Unloading The End", "Unloaded The End"), run("pregen utils dimensions disable minecraft:the_end"));
			assertNull(TestServer.start().func_71218_a(END));
			// Once disabled, The End is reported as missing.
			assertEquals(Arrays.asList("The End does not exist"), run("pregen utils dimensions disable minecraft:the_end"));
			TestServer.restart();
			assertNull(TestServer.start().func_71218_a(END));
			// The disabled state lives in this file and survives the restart.
			assertTrue(Files.exists(GAME.resolve("world/data/pregen_dimensions.dat")));
			assertEquals(Arrays.asList("Loading The End", "Loaded The End"), run("pregen utils dimensions enable minecraft:the_end"));
			assertNotNull(TestServer.start().func_71218_a(END));
		}
		finally {
			// Re-enabled only when an assertion failed and left The End unloaded.
			if(!loaded(END))
				run("pregen utils dimensions enable minecraft:the_end");
		}
		assertEquals(Arrays.asList("The End is already loaded"), run("pregen utils dimensions enable minecraft:the_end"));
		TestServer.restart();
		assertTrue(loaded(END));
	}

	@Test
	void cleanPoisDropsTheCachedSectionsOfChunksThatAreNotLoaded() throws Exception {
		// Each chunk that joined the world brought its 16 sections into the cache.
		runToEnd("pregen start gen radius d6p0 SQUARE -300 -300 2 minecraft:the_nether", "d6p0");
		List<String> out = run("pregen utils cleanpois minecraft:the_nether");
		assertEquals(Arrays.asList("Cleaning points of interest", "Saved the points of interest"), out.subList(0, 2));
		assertTrue(out.get(2).matches("Deleted [\\d,]+ points of interest"), out.toString());
		// Radius 2 is 16 chunks with 16 sections each, so at least 16 × 16 = 256; non-digits (the
		// commas) are stripped before parsing.
		assertTrue(Integer.parseInt(out.get(2).replaceAll("\\D", "")) >= 16 * 16, out.toString());
		// A second clean finds nothing left to delete.
		assertEquals(Arrays.asList("Cleaning points of interest", "Saved the points of interest", "Deleted 0 points of interest"), run("pregen utils cleanpois minecraft:the_nether"));
	}
}
