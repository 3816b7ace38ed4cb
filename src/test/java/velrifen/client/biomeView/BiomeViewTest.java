/*
 * Checks the biome viewer on a running client against what the server world generates. The tests
 * are ordered. The first opens the viewer from the menu over the open world and moves its spawn.
 * The second computes one region through ExistingWorldProvider and GridEntry and compares its
 * biomes, slime chunks and structure starts with real chunks, then with what SavingQueue writes
 * and GridEntry loads back. The third runs last: it opens the viewer from the create-world screen
 * and ends with the integrated server replaced by a preview world. Helpers click widgets from the
 * screen dump, hover the map to read its tooltip, and fetch generated chunks with retries.
 */
package velrifen.client.biomeView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.clickText;
import static velrifen.TestClient.onClient;
import static velrifen.TestClient.run;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.main.Main;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.NoiseChunkGenerator;
import net.minecraft.world.server.ServerWorld;

import velrifen.TestClient;
import velrifen.base.api.TextUtil;
import velrifen.client.biomeView.manager.GridEntry;
import velrifen.client.biomeView.manager.SavingQueue;
import velrifen.client.biomeView.utils.ExistingWorldProvider;
import velrifen.client.biomeView.utils.NoWorldProvider;
import velrifen.client.gui.PregenMenu;
import velrifen.client.preview.PreviewScreen;
import velrifen.client.preview.world.WorldSeed;

/**
 * From the client start, the biome viewer over the open world (the menu's biome previewer) and
 * over a new seed (the create-world screen's Preview button), and the region data its workers
 * compute and cache.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BiomeViewTest {
	static Main client;

	@BeforeAll
	static void start() {
		client = TestClient.start();
	}

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	static Minecraft mc() {
		return client.getMinecraft();
	}

	static BlockPos spawn() {
		// The server world's spawn position, read on the server thread through onServer.
		return client.onServer(() -> client.getServer().func_241755_D_().func_241135_u_());
	}

	/** Clicks the middle of the widget with this text (labels wider than their button scroll, so the drawn text can lie outside it). */
	static void clickButton(String label) {
		// A labelled widget line splits on quotes into three parts, the third holding position and
		// size. For example, PregenButton "Apply" 104,72 60x14 inactive is clicked at 134,79.
		for(String line : run("screen")) {
			String[] parts = line.trim().split("\"");
			if(parts.length == 3 && parts[1].equals(label)) {
				String[] place = parts[2].trim().split(" ");
				String[] xy = place[0].split(","), size = place[1].split("x");
				run("click " + (Integer.parseInt(xy[0]) + Integer.parseInt(size[0]) / 2) + " " + (Integer.parseInt(xy[1]) + Integer.parseInt(size[1]) / 2));
				return;
			}
		}
		// A label that no widget carries fails the test at once.
		throw new IllegalStateException("no widget " + label);
	}

	/** The tooltip at a point of the map, after the tooltip delay. */
	static List<String> hover(int x, int y) throws InterruptedException {
		// The click puts the mouse on the point, and the 300 ms sleep waits out the tooltip delay
		// before the dump.
		run("click " + x + " " + y);
		Thread.sleep(300);
		return run("screen");
	}

	@Test
	@Order(1)
	void theMenusBiomePreviewerShowsTheOpenWorldAndMovesItsSpawn() throws Exception {
		Path cache = TestClient.GAME.resolve("saves/New World/pregen/biome");
		// A cache of another version is dropped when the viewer opens.
		Files.createDirectories(cache.resolve("overworld"));
		Files.write(cache.resolve("version.txt"), "99".getBytes(StandardCharsets.UTF_8));
		Files.write(cache.resolve("overworld/r.0.0.dat"), new byte[] {1});
		run("key I");
		clickText("Server Data");
		clickText("Misc");
		int[] viewer = at(run("screen"), "Biome Viewer");
		run("click 120 " + (viewer[1] + 2));
		assertTrue(onClient(() -> mc().field_71462_r) instanceof BiomeViewScreen);
		// Opening the viewer rewrote version.txt as 100 and removed the stale region file.
		assertEquals("100", new String(Files.readAllBytes(cache.resolve("version.txt")), StandardCharsets.UTF_8));
		assertFalse(Files.exists(cache.resolve("overworld/r.0.0.dat")));
		List<String> screen = run("screen");
		// Apply starts inactive over the open world.
		assertTrue(screen.stream().anyMatch(line -> line.contains("PregenButton \"Apply\"") && line.endsWith("inactive")));
		long seed = client.onServer(() -> client.getServer().func_241755_D_().func_72905_C());
		// The seed is drawn as a line of its own, compared against the server world's seed.
		assertTrue(screen.stream().anyMatch(line -> line.trim().startsWith(seed + " @")));

		// The map centre shows the spawn: setting it there keeps it.
		BlockPos spawn = spawn();
		clickButton("Set Spawn");
		// Setting the spawn keeps x and z and puts y at 0.
		assertEquals(new BlockPos(spawn.func_177958_n(), 0, spawn.func_177952_p()), spawn());
		// Dragged 10 pixels left at zoom 0.02, the centre is 500 blocks east.
		onClient(() -> mc().field_71462_r.func_231045_a_(300, 120, 0, -10, 0));
		clickButton("Set Spawn");
		assertEquals(new BlockPos(spawn.func_177958_n() + 500, 0, spawn.func_177952_p()), spawn());
		// A 20-pixel drag moves the view off the new spawn, and Go to Spawn must recentre on it.
		// The tooltip at 288,120 then names the new spawn's position.
		onClient(() -> mc().field_71462_r.func_231045_a_(300, 120, 0, 20, 0));
		clickButton("Go to Spawn");
		List<String> tooltip = hover(288, 120);
		assertTrue(tooltip.stream().anyMatch(line -> line.trim().startsWith("Position: " + (spawn.func_177958_n() + 500) + ", " + spawn.func_177952_p() + " @")), tooltip.toString());
		// The ticks compute the regions in view: the point shows the generator's biome.
		assertGeneratorsBiome(client.getServer().func_241755_D_().func_72863_F().func_201711_g().func_202090_b());
		// Close returns to the menu the viewer was opened from.
		clickButton("Close");
		assertTrue(onClient(() -> mc().field_71462_r) instanceof PregenMenu);
		run("key ESCAPE");
	}

	@Test
	@Order(2)
	void aRegionsBiomesSlimeChunksAndStructuresMatchTheWorldAndComeBackFromTheCache() throws Exception {
		// The provider over the running server is built on the client thread.
		ExistingWorldProvider provider = onClient(() -> new ExistingWorldProvider(client.getServer(), null));
		GridEntry entry = new GridEntry(ChunkPos.func_77272_a(0, 0), 0);
		// update is called directly on this thread, so the region is computed by the time it
		// returns.
		entry.update(provider);
		assertTrue(entry.isGenerated());
		ServerWorld world = client.getServer().func_241755_D_();
		Registry<Biome> biomes = client.getServer().func_244267_aX().func_243612_b(Registry.field_239720_u_);
		LongSet starts = new LongOpenHashSet();
		// The 6 by 6 chunks at the region's corner cover blocks 0 to 95, the range the predicted
		// starts are filtered to below.
		for(int chunkX = 0; chunkX < 6; chunkX++) {
			for(int chunkZ = 0; chunkZ < 6; chunkZ++) {
				IChunk chunk = chunk(world, chunkX, chunkZ);
				// Each 4x4 cell shows the biome the chunk was generated with at y 64.
				for(int cell = 0; cell < 16; cell++) {
					// Bits 0-1 of the cell give x in steps of 4, and bits 2-3 give z. For example,
					// cell 6 in chunk 1,0 is x = 16 + 2*4 = 24 and z = 1*4 = 4.
					int x = chunkX * 16 + (cell & 3) * 4, z = chunkZ * 16 + (cell >> 2) * 4;
					// The chunk's biomes are read in quarter coordinates, so x 24 reads index 6.
					assertEquals(biomes.func_148757_b(chunk.func_225549_i_().func_225526_b_(x >> 2, 16, z >> 2)), entry.getBiomeId(x, z));
				}
				if(chunk.func_201609_c().values().stream().anyMatch(start -> !start.func_186161_c().isEmpty())) starts.add(ChunkPos.func_77272_a(chunkX, chunkZ));
			}
		}
		// The predicted starts in those chunks are the ones generation placed.
		LongSet predicted = new LongOpenHashSet();
		for(GridEntry.PositionedStructure structure : entry.getStructures()) {
			// Offsets are in blocks within the region. Keeping those under 96 matches the 6 by 6
			// chunks, and >> 4 gives the chunk, so offset 40,70 is chunk 2,4.
			if(structure.getXOffset() < 96 && structure.getZOffset() < 96) predicted.add(ChunkPos.func_77272_a(structure.getXOffset() >> 4, structure.getZOffset() >> 4));
		}
		// Without at least one start, the equality below would pass with nothing compared.
		assertFalse(starts.isEmpty());
		assertEquals(starts, predicted);
		LongSet slime = new LongOpenHashSet();
		// i walks the region's 32 by 32 chunks, with x = i & 31 and z = i >> 5, so i = 70 is chunk
		// 6,2. A chunk counts as slime when a random seeded from its position, the world seed and
		// the constant gives nextInt(10) == 0.
		for(int i = 0; i < 1024; i++) {
			if(SharedSeedRandom.func_205190_a(i & 31, i >> 5, world.func_72905_C(), 987234911L).nextInt(10) == 0) slime.add(ChunkPos.func_77272_a(i & 31, i >> 5));
		}
		assertEquals(slime, new LongOpenHashSet(entry.getSlimeChunks()));

		// Saved in the background to pregen/biome/overworld/r.0.0.dat, readable until written.
		Path file = provider.getBasePath().resolve("overworld/r.0.0.dat");
		// Deleted first, so the read below sees only what this saver wrote.
		Files.deleteIfExists(file);
		SavingQueue saver = new SavingQueue();
		saver.enqueue(provider.getBasePath(), World.field_234918_g_, provider.getStructures(), entry);
		// Polls every 20 ms, at most 100 times, while getIfSaving still returns the pending entry.
		// close then shuts the queue before the file is read.
		for(int i = 0; i < 100 && saver.getIfSaving(World.field_234918_g_, entry.getRegionFile()) != null; i++) Thread.sleep(20);
		saver.close();
		assertNull(saver.getIfSaving(World.field_234918_g_, entry.getRegionFile()));
		byte[] data = Files.readAllBytes(file);
		try(DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
			// 1024 chunks of 16 biome ids, chunk z * 32 + x, cell (z / 4) * 4 + x / 4.
			in.skipBytes(((1 * 32 + 2) * 16 + 5) * 4);
			assertEquals(entry.getBiomeId(2 * 16 + 4, 1 * 16 + 4), in.readInt());
		}
		// A new entry for the same region file, loaded from the saved bytes, must match the
		// computed one at every 4-block cell of the 512 by 512 region, and in its slime chunks and
		// structures.
		GridEntry loaded = new GridEntry(entry.getRegionFile(), 0);
		loaded.load(provider, provider.getStructures(), data);
		assertTrue(loaded.isGenerated());
		for(int z = 0; z < 512; z += 4) {
			for(int x = 0; x < 512; x += 4) {
				assertEquals(entry.getBiomeId(x, z), loaded.getBiomeId(x, z));
			}
		}
		assertEquals(entry.getSlimeChunks(), loaded.getSlimeChunks());
		assertEquals(structures(entry), structures(loaded));
	}

	@Test
	@Order(3)
	void theCreateWorldBiomePreviewTakesANewSeedAndBecomesThePreviewWorld() throws Exception {
		// Opens the create-world screen, clicks the field at 120,115 and types 4242, which the
		// provider then reports as its seed.
		run("open createworld", "click 120 115", "type 4242");
		clickText("Preview");
		run("key ESCAPE");
		BiomeViewScreen screen = (BiomeViewScreen) onClient(() -> mc().field_71462_r);
		NoWorldProvider provider = (NoWorldProvider) screen.provider;
		assertEquals(4242L, provider.getSeed());
		assertEquals(3, provider.getDimensions().size());
		// A generator built here for seed 4242 must give the biome the map shows.
		assertGeneratorsBiome(new NoiseChunkGenerator(4242L, NoiseChunkGenerator.Kind.OVERWORLD).func_202090_b());
		clickButton("Random Seed");
		// Random Seed only fills the text field, and Apply Seed makes the provider use it.
		String seed = onClient(() -> screen.seed.getValue());
		assertNotEquals("4242", seed);
		clickButton("Apply Seed");
		assertEquals(Long.parseLong(seed), provider.getSeed());
		// The create-world screen takes the seed.
		assertEquals(seed, provider.getWorldSeed().getSeedString());
		// Clicking the dimension button switches the provider to the next dimension, and the label
		// then cycles through The Nether and The End.
		clickButton("Overworld");
		assertEquals(World.field_234919_h_, provider.getDimension());
		clickButton("The Nether");
		clickButton("The End");
		// The spawn of a new seed is only the view's.
		onClient(() -> screen.func_231045_a_(300, 120, 0, -10, 0));
		BlockPos spawn = provider.getSpawnPoint();
		clickButton("Set Spawn");
		// The same 10-pixel drag as in the first test moves the spawn 500 blocks east, here only
		// on the provider.
		assertEquals(spawn.func_177958_n() + 500, provider.getSpawnPoint().func_177958_n());

		// Apply: the biome preview's folder becomes saves/Preview, opened by the world preview.
		client.getServer().func_71263_m(true);
		clickButton("Apply");
		assertTrue(onClient(() -> mc().field_71462_r) instanceof ConfirmScreen);
		clickText("Open Preview");
		assertTrue(onClient(() -> mc().field_71462_r) instanceof PreviewScreen);
		assertFalse(Files.exists(TestClient.GAME.resolve("saves/BiomePreview")));
		assertTrue(Files.exists(TestClient.GAME.resolve("saves/Preview/pregen/biome")));
		// Ticks every 50 ms, up to 600 times, until func_71401_C stops returning the old server.
		// The new server's world must then carry the applied seed.
		for(int i = 0; i < 600 && client.getMinecraft().func_71401_C() == client.getServer(); i++) {
			run("tick");
			Thread.sleep(50);
		}
		assertEquals(Long.parseLong(seed), client.getMinecraft().func_71401_C().func_241755_D_().func_72905_C());
		clickText("Back");
		// Back is awaited the same way until the create-world screen shows. The preview folder
		// must then be gone.
		for(int i = 0; i < 600 && !(onClient(() -> mc().field_71462_r) instanceof CreateWorldScreen); i++) {
			run("tick");
			Thread.sleep(50);
		}
		assertFalse(Files.exists(WorldSeed.getPreviewFolder().toPath()));
	}

	/** Ticks until the map's point 288,120 is computed; its biome is the generator's at the position the tooltip names. */
	static void assertGeneratorsBiome(BiomeProvider generator) throws InterruptedException {
		List<String> tooltip = hover(288, 120);
		// Hovers again every 5 ticks, up to 300 times, until the tooltip has a Biome line, which
		// means the region under the point is computed.
		for(int i = 0; i < 300 && tooltip.stream().noneMatch(line -> line.trim().startsWith("Biome: ")); i++) {
			run("tick 5");
			tooltip = hover(288, 120);
		}
		// "Position: 536, 120 @..." splits on colons, commas, spaces and @, so parts 1 and 2 are
		// the block x and z.
		String[] position = tooltip.stream().filter(line -> line.trim().startsWith("Position: ")).findFirst().get().trim().split("[:, @]+");
		// x and z become quarter coordinates with >> 2, so 536 gives 134.
		Biome biome = generator.func_225526_b_(Integer.parseInt(position[1]) >> 2, 64, Integer.parseInt(position[2]) >> 2);
		// The biome's registry name is turned into display text with TextUtil, and a tooltip line
		// must begin with "Biome: " and that text.
		String name = TextUtil.biome(biome.getRegistryName()).getString();
		assertTrue(tooltip.stream().anyMatch(line -> line.trim().startsWith("Biome: " + name + " @")), tooltip.toString());
	}

	static IChunk chunk(ServerWorld world, int x, int z) throws InterruptedException {
		for(int i = 0; i < 200; i++) {
			// Retries every 50 ms, up to 200 times, until the server's chunk call returns a chunk
			// instead of null.
			IChunk chunk = client.onServer(() -> world.func_72863_F().func_212849_a_(x, z, ChunkStatus.field_222617_m, true));
			if(chunk != null) return chunk;
			Thread.sleep(50);
		}
		throw new IllegalStateException("chunk " + x + ", " + z + " not generated");
	}

	/**
	 * Flattens the structure list to "x,z structure;" text, so two entries compare as equal
	 * strings in the same order.
	 */
	static String structures(GridEntry entry) {
		StringBuilder text = new StringBuilder();
		for(GridEntry.PositionedStructure structure : entry.getStructures()) text.append(structure.getXOffset()).append(',').append(structure.getZOffset()).append(' ').append(structure.getStructure()).append(';');
		return text.toString();
	}
}
