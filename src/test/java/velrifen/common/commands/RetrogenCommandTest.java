/*
 * Checks the retrogen console commands against the configured-feature registry, and the RETROGEN
 * generation type against chunks read back from the overworld's region files. sections() saves the
 * overworld and lists which sections hold a given block. This lets the decoration test compare
 * coal ore after normal generation, after an undecorated BLOCK_POST pass, and after a RETROGEN
 * pass with only coal enabled. The listing test expects four features and uses a player limit of 0
 * to hold a generation task while changes are refused. Both tests undo what they enable in finally
 * blocks, and stop() restores the player limit before the server stops.
 */
package velrifen.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestServer.run;
import static velrifen.TestServer.setConfig;
import static velrifen.TestServer.waitFor;
import static velrifen.common.deleter.Regions.OVERWORLD;
import static velrifen.common.deleter.Regions.folder;
import static velrifen.common.deleter.Regions.runToEnd;
import static velrifen.common.deleter.Regions.save;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.common.deleter.Regions;
import velrifen.common.generator.RetrogenManager;

/**
 * Retrogen from the console: the feature lists over the configured-feature registry, enabling and
 * disabling features, and the RETROGEN generation type on chunks stored without their ores.
 */
class RetrogenCommandTest {
	@AfterAll
	static void stop() throws Exception {
		// Restores the unlimited setting in case a failing test left the limit at 0.
		setConfig("player-limit", "-1");
		TestServer.stop();
	}

	/** The sections (chunk x, chunk z, section y) of the 4x4 chunks around -232 -232 whose palette holds the block. */
	static Set<String> sections(String block) {
		// Saves first, so the region files hold the chunks as the server has them now.
		save(OVERWORLD);
		Set<String> result = new HashSet<>();
		// Chunks -234 to -231 on both axes: the 4x4 square that radius 2 around -232 covers.
		for(Map.Entry<Long, CompoundNBT> chunk : Regions.levels(folder(OVERWORLD, "region"), -234, -234, -231, -231).entrySet()) {
			// Every chunk read must be fully generated, or the ore comparison would mean nothing.
			assertEquals("full", chunk.getValue().func_74779_i("Status"));
			// Type 10 is the NBT compound tag, the element type of the sections and palette lists.
			ListNBT sections = chunk.getValue().func_150295_c("Sections", 10);
			for(int i = 0; i < sections.size(); i++) {
				ListNBT palette = sections.func_150305_b(i).func_150295_c("Palette", 10);
				for(int j = 0; j < palette.size(); j++)
					if(block.equals(palette.func_150305_b(j).func_74779_i("Name")))
						result.add(ChunkPos.func_212578_a(chunk.getKey()) + " " + ChunkPos.func_212579_b(chunk.getKey()) + " " + sections.func_150305_b(i).func_74771_c("Y"));
			}
		}
		return result;
	}

	@Test
	void retrogenDecoratesStoredChunksWithTheActiveFeaturesAsGenerationWould() throws Exception {
		runToEnd("pregen start gen radius d6o SQUARE -232 -232 2", "d6o");
		Set<String> coal = sections("minecraft:coal_ore");
		// The normal pass gives the baseline: where coal and iron ore sit.
		assertFalse(coal.isEmpty());
		assertFalse(sections("minecraft:iron_ore").isEmpty());
		runToEnd("pregen start delete radius d6od SQUARE -232 -232 2", "d6od");
		// BLOCK_POST stores the chunks full without decorating them.
		runToEnd("pregen start gen radius d6ob SQUARE -232 -232 2 minecraft:overworld BLOCK_POST", "d6ob");
		// The BLOCK_POST regeneration leaves no coal ore anywhere.
		assertTrue(sections("minecraft:coal_ore").isEmpty());
		try {
			assertEquals(Arrays.asList("Enabled minecraft:ore_coal for retrogen"), run("pregen retrogen add minecraft:ore_coal"));
			runToEnd("pregen start gen radius d6or SQUARE -232 -232 2 minecraft:overworld RETROGEN", "d6or");
			// With only coal enabled, RETROGEN places coal in exactly the sections the normal pass
			// did, and adds no iron or gold.
			assertEquals(coal, sections("minecraft:coal_ore"));
			assertTrue(sections("minecraft:iron_ore").isEmpty());
			assertTrue(sections("minecraft:gold_ore").isEmpty());
		}
		finally {
			// Removed in finally, because the listing test expects no features enabled.
			run("pregen retrogen remove minecraft:ore_coal");
		}
	}

	@Test
	void featuresAreListedByModAndCategoryAndChangeOnlyWhileNoGenerationRuns() throws Exception {
		assertEquals(Arrays.asList("No retrogen features are enabled"), run("pregen retrogen show"));
		// Four features in all, sorted by name, each with its mod's display name.
		assertEquals(Arrays.asList("4 features can be enabled:", "Ore Coal - Minecraft", "Ore Gold Extra - Unknown", "Ore Gold Nether - Minecraft", "Ore Iron - Minecraft"), run("pregen retrogen list"));
		assertEquals(Arrays.asList("Mod: Examplemod", "Mod: Minecraft"), run("pregen retrogen list sorted"));
		assertEquals(Arrays.asList("Category: Ore"), run("pregen retrogen list sorted minecraft"));
		assertEquals(Arrays.asList("3 features can be enabled:", "Ore Coal - Minecraft", "Ore Gold Nether - Minecraft", "Ore Iron - Minecraft"), run("pregen retrogen list sorted minecraft ore"));

		assertEquals(Arrays.asList("Enabled examplemod:ore_gold_extra for retrogen"), run("pregen retrogen add examplemod:ore_gold_extra"));
		assertEquals(Arrays.asList("1 features are enabled:", "examplemod:ore_gold_extra - Disable"), run("pregen retrogen show"));
		// Once its only ore is enabled, the examplemod listing has nothing left to offer.
		assertEquals(Arrays.asList("All features are already enabled"), run("pregen retrogen list sorted examplemod ore"));
		// An id the registry does not hold is ignored.
		assertEquals(Collections.emptyList(), run("pregen retrogen add examplemod:ore_nothing"));
		assertFalse(RetrogenManager.INSTANCE.isActive(new ResourceLocation("examplemod:ore_nothing")));

		// A generation task (even one held by the player limit) keeps the feature set as it is.
		setConfig("player-limit", "0");
		// The changed config is read asynchronously, so the test waits until the new limit is
		// seen.
		assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == 0, 10000));
		try {
			run("pregen start gen radius d6rb SQUARE -380 -240 1");
			// The start line in the console shows the task exists, even though the limit keeps it
			// from running.
			assertTrue(waitFor(() -> TestServer.server.getConsoleOutput().contains("Starting task d6rb"), 10000));
			assertEquals(Arrays.asList("Retrogen features cannot change while a generation task runs"), run("pregen retrogen add minecraft:ore_iron"));
			assertEquals(Arrays.asList("Retrogen features cannot change while a generation task runs"), run("pregen retrogen remove examplemod:ore_gold_extra"));
			// The refused removal left the feature active.
			assertTrue(RetrogenManager.INSTANCE.isActive(new ResourceLocation("examplemod:ore_gold_extra")));
		}
		finally {
			// Stopping with the flag as passed, then the limit is restored.
			run("pregen stop d6rb true");
			setConfig("player-limit", "-1");
			assertTrue(waitFor(() -> PregenConfig.INSTANCE.playerLimit.get() == -1, 10000));
		}
		// The command the show line offers to click.
		List<String> out = run("pregen retrogen remove examplemod:ore_gold_extra");
		assertEquals(Arrays.asList("Disabled examplemod:ore_gold_extra for retrogen"), out);
		// After removal no feature stays active.
		assertEquals(Collections.emptySet(), RetrogenManager.INSTANCE.getActiveFeatures());
	}
}
