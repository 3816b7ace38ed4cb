/*
 * Drives one world-preview session through the client, from the create-world screen to Keep World,
 * in nine tests that run in @Order sequence, so each test starts from the screen, server and
 * settings the previous one left. Input goes through TestClient.run commands (clicks at screen
 * coordinates, keys, ticks and "screen" dumps of drawn text). State is read on the client thread
 * through onClient and preview(), which casts the open screen. After each Start the tests wait on
 * generated(n). They then compare the preview's WorldData with pixels read from its render
 * texture, with screenshot files under SHOTS and with folders under saves.
 */
package velrifen.client.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.clickText;
import static velrifen.TestClient.onClient;
import static velrifen.TestClient.run;
import static velrifen.client.preview.PreviewTestSupport.SAVES;
import static velrifen.client.preview.PreviewTestSupport.drawn;
import static velrifen.client.preview.PreviewTestSupport.line;
import static velrifen.client.preview.PreviewTestSupport.mc;
import static velrifen.client.preview.PreviewTestSupport.pixel;
import static velrifen.client.preview.PreviewTestSupport.screen;
import static velrifen.client.preview.PreviewTestSupport.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.TestClient;
import velrifen.client.biomeView.BiomeViewScreen;
import velrifen.client.preview.data.ChunkData;
import velrifen.client.preview.world.CustomServer;
import velrifen.client.preview.world.WorldData;
import velrifen.common.manager.ServerManager;
import velrifen.common.structures.StructureRef;

/**
 * From the client start, the create-world screen's Preview button and the world preview: its
 * server, generation into the preview data and texture, views, tooltip, radius, shape, pan and
 * zoom, screenshots, the floor under the Nether's roof, Stop, a new seed, Back and Keep World. One
 * preview runs through the ordered tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreviewJobsTest {
	/**
	 * Typed into the create-world screen in the first test and part of the screenshot folder; the
	 * seventh test replaces it on the server with a random seed.
	 */
	static final long SEED = 9009L;
	/**
	 * The folder the screenshot test lists; because it is keyed by SEED, files from another seed
	 * are not counted.
	 */
	static final Path SHOTS = TestClient.GAME.resolve("screenshots/preview/" + SEED);

	@BeforeAll
	static void start() {
		// One client serves every test, and nothing resets between them, so the order annotations
		// carry the state along.
		TestClient.start();
	}

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	/** The open preview screen (read directly, so conditions on the client thread can use it). */
	static PreviewScreen preview() {
		// The cast throws ClassCastException on any other screen, which is why the Back and Keep
		// World tests wait on the raw screen field when leaving the preview.
		return (PreviewScreen) mc().field_71462_r;
	}

	static WorldData data() {
		// Data is fetched on the client thread; callers then read the returned object from the
		// test thread.
		return onClient(() -> preview().getCurrentData());
	}

	@Test
	@Order(1)
	void thePreviewButtonAsksForTheWorldPreviewOrTheBiomePreview() {
		// Types SEED after a click at 120 115, so both previews below are expected to show that
		// seed.
		run("open createworld", "click 120 115", "type " + SEED);
		clickText("Preview");
		// Preview does not open a preview directly; it first asks with a ConfirmScreen.
		assertTrue(screen() instanceof ConfirmScreen);
		// Esc and the second answer open the biome preview of the screen's seed.
		run("key ESCAPE");
		assertTrue(screen() instanceof BiomeViewScreen);
		// The seed appears in the biome screen's drawn text, which shows the typed value reached
		// it.
		assertTrue(drawn(run("screen"), Long.toString(SEED)));
		clickText("Close");
		// Close returns to the create-world screen, so Preview can be asked again with the other
		// answer.
		assertTrue(screen() instanceof CreateWorldScreen);
		clickText("Preview");
		clickText("Biome Preview");
		assertTrue(screen() instanceof BiomeViewScreen);
		clickText("Close");
		clickText("Preview");
		clickText("World Preview");
		// This preview screen stays open through the seventh test.
		assertTrue(screen() instanceof PreviewScreen);
	}

	@Test
	@Order(2)
	void thePreviewServerStartsInSavesPreviewWithTheScreensSettings() {
		// Ready means the screen holds a server and no longer awaits one; world creation gets up
		// to 30 seconds.
		assertTrue(waitFor(() -> preview().server != null && preview().awaitedServer == null, 30000));
		run("tick");
		CustomServer server = onClient(() -> preview().server);
		assertTrue(server.func_71200_ad());
		// The preview server is the one Forge's lifecycle hooks and the client both report as
		// current.
		assertEquals(server, ServerLifecycleHooks.getCurrentServer());
		assertEquals(server, mc().func_71401_C());
		// The seed read back from the server's world is the one typed on the create-world screen.
		assertEquals(SEED, server.func_241755_D_().func_72905_C());
		// The Back test expects this folder removed and the Keep World test expects it moved.
		assertTrue(Files.exists(SAVES.resolve("Preview/level.dat")));
		// The dimension cycle now holds the server's worlds.
		assertEquals(3, (int)onClient(() -> preview().dimension.getValues().size()));
		// Each click moves the cycle one step: Overworld to The Nether, then The End, then around
		// to the overworld, as the assertion after three clicks shows.
		clickText("Overworld");
		assertTrue(drawn(run("screen"), "The Nether"));
		clickText("The Nether");
		clickText("The End");
		assertEquals(World.field_234918_g_, onClient(() -> preview().getDimension()));
	}

	@Test
	@Order(3)
	void startGeneratesThePreviewDataAndItsViewsTooltipShapePanAndZoom() throws Exception {
		// Radius 3 from the slider's left end and two steps; the texture is 32 pixels per radius chunk.
		run("click 45 80");
		// Two steps right from the slider's left end give radius 3.
		clickText(">");
		clickText(">");
		run("tick");
		clickText("Apply Size");
		// Worked number: 3 × 32 = 96, so the texture width confirms the applied radius.
		assertEquals(96, (int)onClient(() -> preview().renderTexture.getWidth()));
		clickText("Start");
		boolean progress = false;
		// Polls for up to 60 seconds, 50 ms apart; 36 is the square of the diameter, (2 × 3)² =
		// 36.
		for(long end = System.currentTimeMillis() + 60000; !onClient(() -> generated(36)) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			// The flag is OR-ed, so a single frame showing the progress line anywhere in the loop
			// is enough.
			progress |= run("tick", "screen").stream().anyMatch(line -> line.trim().matches("Dimension: \\d+ / 36 generated @.*"));
		}
		// Checked again after the loop, because the loop also ends on timeout.
		assertTrue(onClient(() -> generated(36)));
		assertTrue(progress, "the progress bar counts the task's chunks");
		WorldData data = data();
		long slime = data.getChunks().stream().filter(pos -> data.getData(ChunkPos.func_212578_a(pos), ChunkPos.func_212579_b(pos)).isSlimeChunk()).count();
		// The per-chunk slime flags and the slime chunk set agree in count.
		assertEquals(slime, data.getSlimeChunks().size());
		// These two rest on SEED: its 36 chunks hold at least one slime chunk and one structure.
		assertTrue(slime > 0);
		assertFalse(data.getStructures().isEmpty());

		// Block 0, 0 sits at the texture centre; each view draws its own colour there.
		ChunkData origin = data.getData(0, 0);
		// 48, 48 is half of 96; the first index of getColor picks the view, 0 for the starting
		// view and again after Heights.
		assertTrue(waitFor(() -> pixelAt(48, 48) == origin.getColor(0, 0), 10000));
		// pixel() returns 0 where nothing was drawn, so a zero colour could not tell a drawn map
		// from an empty one.
		assertNotEquals(0, origin.getColor(0, 0));
		clickText("Blocks");
		assertTrue(waitFor(() -> pixelAt(48, 48) == origin.getColor(1, 0), 10000));
		clickText("Biomes");
		assertTrue(waitFor(() -> pixelAt(48, 48) == origin.getColor(2, 0), 10000));
		clickText("Progress");
		// With Progress on, the centre shows the lit colour instead of the view; the next click
		// turns it off before Heights.
		assertTrue(waitFor(() -> pixelAt(48, 48) == ChunkData.LIT_COLOR, 10000));
		clickText("Progress");
		clickText("Heights");
		assertTrue(waitFor(() -> pixelAt(48, 48) == origin.getColor(0, 0), 10000));

		// The tooltip tells the hovered block's data.
		run("click 326 144");
		Thread.sleep(300);
		List<String> screen = run("tick", "screen");
		// String.valueOf turns a missing line into "null", so the assertion fails with the screen
		// dump rather than a NullPointerException.
		Matcher position = Pattern.compile("Position: (-?\\d+), (\\d+), (-?\\d+)").matcher(String.valueOf(line(screen, "Position: ")));
		assertTrue(position.matches(), screen.toString());
		int x = Integer.parseInt(position.group(1)), z = Integer.parseInt(position.group(3));
		ChunkData hovered = data.getData(x >> 4, z >> 4);
		// The heights array is row-major by z: index (z & 15) × 16 + (x & 15); for example x = -3
		// gives chunk -1 and local column 13.
		assertEquals(hovered.getHeights()[(z & 15) * 16 + (x & 15)], Integer.parseInt(position.group(2)));
		assertTrue(drawn(screen, "Chunk: " + (x >> 4) + ", " + (z >> 4)));
		assertTrue(line(screen, "Biome: ") != null);
		assertEquals(hovered.isSlimeChunk(), drawn(screen, "Slime Chunk"));
		// A structure's name shows near its centre.
		StructureRef structure = onClient(() -> data.getStructures().get(0));
		int[] bounds = structure.getBounds();
		// Bounds are read as minimum x, z at indices 0 and 2 and maximum x, z at 3 and 5; the
		// centre lies halfway between them.
		int centerX = bounds[0] + (bounds[3] - bounds[0]) / 2, centerZ = bounds[2] + (bounds[5] - bounds[2]) / 2;
		// Block to screen at scale 0.2: a centre at 0, 0 clicks round(283 + 42.6) = 326 and
		// round(120 + 24) = 144.
		run("click " + Math.round(283 + 0.2F * (213 + centerX)) + " " + Math.round(120 + 0.2F * (120 + centerZ)));
		Thread.sleep(300);
		assertTrue(drawn(run("tick", "screen"), structure.getDisplayName().getString()));

		// A circle leaves out the corner chunks.
		clickText("Shape: Square");
		assertTrue(drawn(run("screen"), "Shape: Circle"));
		// In a circle, the corner pixel 0, 0 is left empty while the centre stays drawn; the
		// second click restores the square, with the corner drawn.
		assertTrue(waitFor(() -> pixelAt(0, 0) == 0 && pixelAt(48, 48) != 0, 10000));
		clickText("Shape: Circle");
		assertTrue(waitFor(() -> pixelAt(0, 0) != 0, 10000));

		// D held pans the map by a screen pixel a frame; the wheel zooms by a tenth.
		float before = onClient(() -> preview().renderTexture.getX());
		run("key D down", "tick", "key D up");
		// Holding D lowers the texture's x, moving the map left.
		assertTrue(onClient(() -> preview().renderTexture.getX()) < before);
		run("scroll 300 100 1");
		// One wheel step from 0.2 gives 0.2 × 1.1 = 0.22.
		assertEquals(0.22F, onClient(() -> preview().scale), 0.0001F);
	}

	@Test
	@Order(4)
	void screenshotsWriteTheChosenViewsAndOverlays() throws Exception {
		// With the slime overlay on, the first file name carries "overlays"; the overlay is turned
		// off again at the end of this test.
		clickText("Slime Chunks");
		clickText("Screenshot");
		// The count of completed screenshot tasks is cumulative: 1 here, 3 after the choice below
		// adds two more.
		assertTrue(waitFor(() -> preview().screenShotService.getCompletedTaskCount() == 1, 10000));
		assertEquals(1, shots().size());
		File first = shots().get(0);
		assertTrue(first.getName().startsWith("minecraft_overworld_blocks_overlays_"), first.getName());
		// The image has the texture's width of 96.
		assertEquals(96, ImageIO.read(first).getWidth());

		// Shift opens the choice: the current view comes checked, heights is added without overlays.
		run("tick", "key SHIFT down");
		clickText("Screenshot");
		run("key SHIFT up");
		assertTrue(screen() instanceof ScreenshotScreen);
		List<String> screen = run("screen");
		// Each option row draws a "Create @x,y" line; the third is taken as the heights row.
		List<String> creates = screen.stream().filter(line -> line.trim().startsWith("Create @")).collect(Collectors.toList());
		String[] heights = creates.get(2).trim().substring("Create @".length()).split(",");
		// Clicks 10 pixels left of and 3 below that row's text to check it.
		run("click " + (Integer.parseInt(heights[0]) - 10) + " " + (Integer.parseInt(heights[1]) + 3));
		clickText("Create");
		assertTrue(screen() instanceof PreviewScreen);
		assertTrue(waitFor(() -> preview().screenShotService.getCompletedTaskCount() == 3, 10000));
		// Three files: the first shot, plus blocks (checked as the current view) and heights.
		assertEquals(3, shots().size());
		List<String> names = shots().stream().map(File::getName).collect(Collectors.toList());
		// A "_2" straight after the view name means these new names lack the "overlays" part the
		// first one had.
		assertTrue(names.stream().anyMatch(name -> name.startsWith("minecraft_overworld_heights_2")), names.toString());
		assertTrue(names.stream().anyMatch(name -> name.startsWith("minecraft_overworld_blocks_2")), names.toString());
		clickText("Slime Chunks");
	}

	@Test
	@Order(5)
	void underTheNethersCeilingThePreviewHeightIsTheFloorBelowTheRoof() throws Exception {
		// One click from the overworld reaches The Nether.
		clickText("Overworld");
		assertEquals(World.field_234919_h_, onClient(() -> preview().getDimension()));
		clickText("Start");
		// The radius of 3 is still applied, so the Nether task also ends at 36 chunks.
		assertTrue(waitFor(() -> generated(36), 60000));
		WorldData data = data();
		CustomServer server = onClient(() -> preview().server);
		int open = 0;
		for(long pos : data.getChunks()) {
			int chunkX = ChunkPos.func_212578_a(pos), chunkZ = ChunkPos.func_212579_b(pos);
			// supplyAsync with the server as executor runs the chunk lookup on the server thread,
			// and join blocks the test until it returns.
			IChunk chunk = CompletableFuture.supplyAsync(() -> server.func_71218_a(World.field_234919_h_).func_72863_F().func_212849_a_(chunkX, chunkZ, ChunkStatus.field_222617_m, true), server).join();
			Heightmap surface = chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE);
			int[] heights = data.getData(chunkX, chunkZ).getHeights();
			for(int i = 0; i < 256; i++) {
				// Columns use the same row-major order as the tooltip check: x = i & 15, z = i >>
				// 4.
				int x = chunkX * 16 + (i & 15), z = chunkZ * 16 + (i >> 4);
				// A column without open space under the roof keeps the roof's height.
				if(heights[i] == surface.func_202273_a(i & 15, i >> 4)) continue;
				open++;
				// Where the heights differ, the preview height lies below the surface height, with
				// a non-air block beneath it and air at it.
				assertTrue(heights[i] < surface.func_202273_a(i & 15, i >> 4));
				assertFalse(chunk.func_180495_p(new BlockPos(x, heights[i] - 1, z)).func_196958_f());
				assertTrue(chunk.func_180495_p(new BlockPos(x, heights[i], z)).func_196958_f());
			}
		}
		// At least one column had open space, so the checks above ran at least once.
		assertTrue(open > 0);
		// Back to the overworld through The End; a tick makes its buttons active again.
		clickText("The Nether");
		clickText("The End");
		assertEquals(World.field_234918_g_, onClient(() -> preview().getDimension()));
		run("tick");
	}

	@Test
	@Order(6)
	void stopEndsTheRunningPreviewTask() {
		// Radius 33 from the slider, far more than a few seconds of generation.
		run("click 52 80");
		run("tick");
		clickText("Apply Size");
		// Same formula as the 36 chunks above: (2r)²; radius 33 gives 66² = 4356.
		int total = (int)Math.pow(onClient(() -> preview().radius.get()) * 2, 2);
		clickText("Start");
		// Waits past 100 chunks so that Stop hits a task that is still running.
		assertTrue(waitFor(() -> preview().getCurrentData().getChunks().size() > 100, 60000));
		clickText("Stop");
		assertTrue(waitFor(() -> !ServerManager.INSTANCE.isRunning(World.field_234918_g_), 10000));
		// Fewer chunks than the full square shows the task ended early.
		assertTrue(data().getChunks().size() < total);
		// Start becomes active again and Stop inactive once the task is gone.
		assertTrue(waitFor(() -> preview().start.field_230693_o_ && !preview().stop.field_230693_o_, 5000));
	}

	@Test
	@Order(7)
	void aNewSeedStartsANewServerAndClearsTheOldData() {
		// Kept to check that the old server has stopped once the new one is up.
		CustomServer old = onClient(() -> preview().server);
		clickText("Random Seed");
		String text = onClient(() -> preview().seedText.getValue());
		assertNotEquals(Long.toString(SEED), text);
		run("tick");
		clickText("Set Seed");
		// The new server must be a different instance, fully started.
		assertTrue(waitFor(() -> preview().server != null && preview().server != old && preview().awaitedServer == null, 30000));
		assertTrue(old.func_71241_aa());
		assertEquals(Long.parseLong(text), onClient(() -> preview().server.func_241755_D_().func_72905_C()));
		// The create-world screen takes the seed.
		assertEquals(text, onClient(() -> preview().seed.getSeedString()));
		// The old seed's chunks and slime chunks are dropped from the current data.
		assertTrue(waitFor(() -> preview().getCurrentData().getChunks().isEmpty() && preview().getCurrentData().getSlimeChunks().isEmpty(), 10000));
	}

	@Test
	@Order(8)
	void backStopsTheServerAndRemovesSavesPreview() {
		CustomServer server = onClient(() -> preview().server);
		clickText("Back");
		// Waits on the raw screen field, because preview() would throw once the screen changes.
		assertTrue(waitFor(() -> mc().field_71462_r instanceof CreateWorldScreen, 30000));
		assertTrue(server.func_71241_aa());
		// The preview save folder is deleted on Back.
		assertFalse(Files.exists(SAVES.resolve("Preview")));
	}

	@Test
	@Order(9)
	void keepWorldMovesThePreviewWorldIntoSaves() throws Exception {
		clickText("Preview");
		clickText("World Preview");
		// Same entry path as the first two tests, with a new server in a fresh saves/Preview.
		assertTrue(waitFor(() -> preview().server != null && preview().awaitedServer == null, 30000));
		// The slider's left end alone gives radius 1, so generated(4) expects (2 × 1)² = 4 chunks.
		run("tick", "click 45 80");
		run("tick");
		clickText("Apply Size");
		clickText("Start");
		assertTrue(waitFor(() -> generated(4), 30000));
		String name = onClient(() -> preview().seed.getMapName());
		// The expected map name, taken from the create-world screen's settings.
		assertEquals("New World (1)", name);
		run("tick");
		clickText("Keep World");
		assertTrue(waitFor(() -> mc().field_71462_r instanceof MainMenuScreen, 30000));
		assertFalse(Files.exists(SAVES.resolve("Preview")));
		// The world is kept under the map name with level.dat and the region file for region 0, 0.
		assertTrue(Files.exists(SAVES.resolve(name).resolve("level.dat")));
		assertTrue(Files.exists(SAVES.resolve(name).resolve("region/r.0.0.mca")));
		// The preview's own data folder is not carried into the kept world.
		assertFalse(Files.exists(SAVES.resolve(name).resolve("previewData")));
	}

	/** Client thread: all chunks of the preview task arrived, lit, and the task ended. */
	static boolean generated(int chunks) {
		WorldData data = preview().getCurrentData();
		// Null data gives false instead of throwing; the task must also have stopped running for
		// the preview's current dimension.
		return data != null && data.getChunks().size() == chunks && data.getCache().isFullyFinished() && !ServerManager.INSTANCE.isRunning(preview().getDimension());
	}

	static int pixelAt(int x, int y) {
		try {
			// Wraps the reflective exceptions so BooleanSupplier lambdas can call it.
			return pixel(preview().renderTexture, x, y);
		}
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<File> shots() {
		// try-with-resources closes the directory stream; a missing folder counts as no shots, and
		// only .png files are listed.
		try(Stream<Path> files = Files.exists(SHOTS) ? Files.list(SHOTS) : Stream.empty()) {
			return files.map(Path::toFile).filter(file -> file.getName().endsWith(".png")).collect(Collectors.toList());
		}
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
