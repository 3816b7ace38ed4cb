package velrifen.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.clickText;
import static velrifen.TestClient.menu;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.server.TicketType;

import velrifen.TestClient;
import velrifen.base.api.TextUtil;
import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;
import velrifen.common.networking.packets.ChunkPacket;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;
import velrifen.common.tracker.types.IWorldEntry;

/**
 * From the client start, on the loaded chunks around the player at chunk -700,-700: the entity,
 * block and chunk viewers with their deletions and teleports, and the disk viewer.
 */
class WorldScreensTest {
	static final Pattern DRAWN = Pattern.compile("\\s*(.*) @(-?\\d+),(-?\\d+)");

	/** Each test starts with the player on chunk -700,-700 of the overworld and only its 9x9 chunks loaded. */
	@BeforeEach
	void home() {
		goTo(World.field_234918_g_, -700, -700);
		// Waits up to 200 ticks for exactly 81 tracked overworld chunks, each within 4 chunks of
		// -700 on both axes, so the counts below come from that 9x9 area only.
		assertTrue(tickUntil(() -> TestClient.start().onServer(() -> ServerTracker.INSTANCE.getWorldTracker(World.field_234918_g_).getChunks().stream().allMatch(chunk -> Math.abs(chunk.func_76632_l().field_77276_a + 700) <= 4 && Math.abs(chunk.func_76632_l().field_77275_b + 700) <= 4) && ServerTracker.INSTANCE.getWorldTracker(World.field_234918_g_).getChunks().size() == 81), 200));
	}

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	static ServerWorld world(RegistryKey<World> key) {
		return TestClient.start().getServer().func_71218_a(key);
	}

	/** Puts the player at the centre of a chunk of a dimension, as the chunk screen's teleport does. */
	static void goTo(RegistryKey<World> key, int x, int z) {
		TestClient.start().onServer(() -> {
			ChunkPacket.TPAction.teleportEntity(TestClient.start().getServerPlayer(), world(key), new BlockPos(x * 16 + 8, 70, z * 16 + 8), Direction.UP);
			return null;
		});
		// One tick lets the client follow the server's move.
		run("tick");
	}

	/** The blocks of a kind in the 9x9 loaded chunks around chunk -700,-700. */
	static int blocks(Block block) {
		return TestClient.start().onServer(() -> {
			int count = 0;
			// -704 to -696 are the 9 chunks per axis around -700, the area home() waits for.
			for(int x = -704; x <= -696; x++)
				for(int z = -704; z <= -696; z++)
					for(ChunkSection section : ((Chunk) world(World.field_234918_g_).func_217353_a(x, z, ChunkStatus.field_222617_m, false)).func_76587_i())
						for(int i = 0; section != null && i < 4096; i++)
							if(section.func_177485_a(i & 15, i >> 8, i >> 4 & 15).func_177230_c() == block)
								count++;
			return count;
		});
	}

	static int pigs() {
		// Counts every pig in the overworld, not only those in the 9x9 area.
		return TestClient.start().onServer(() -> world(World.field_234918_g_).func_217482_a(EntityType.PIG, entity -> true).size());
	}

	/** The text drawn some lines after the first drawing of a text (the count under a viewer's name: 2). */
	static String after(List<String> screen, String text, int lines) {
		for(int i = 0; i < screen.size(); i++) {
			Matcher match = DRAWN.matcher(screen.get(i));
			if(match.matches() && match.group(1).equals(text)) {
				// Throws if the text is drawn fewer than the given number of lines before the end
				// of the screen.
				Matcher next = DRAWN.matcher(screen.get(i + lines));
				assertTrue(next.matches(), screen.get(i + lines));
				return next.group(1);
			}
		}
		throw new IllegalStateException(text + " is not drawn: " + screen);
	}

	static boolean drawn(String text) {
		return at(run("screen"), text) != null;
	}

	/** The position of the first drawing of a text that starts so. */
	static int[] first(List<String> screen, String start) {
		for(String line : screen) {
			Matcher match = DRAWN.matcher(line);
			if(match.matches() && match.group(1).startsWith(start))
				return new int[] {Integer.parseInt(match.group(2)), Integer.parseInt(match.group(3))};
		}
		// null when no drawn text starts so; callers then fail on pos[0].
		return null;
	}

	static void shiftClick(String text) {
		int[] pos = first(run("screen"), text);
		run("key SHIFT down", "click " + (pos[0] + 2) + " " + (pos[1] + 2), "key SHIFT up");
	}

	/** Clicks the TP button of the chunk screen's row whose text starts so (drawn just before it). */
	static void teleport(String row) {
		List<String> screen = run("screen");
		// Starts at 1 because the TP button is sought only in the line just before the row.
		for(int i = 1; i < screen.size(); i++)
			if(screen.get(i).trim().startsWith(row)) {
				int[] tp = at(screen.subList(i - 1, i), "TP");
				run("click " + (tp[0] + 2) + " " + (tp[1] + 2));
				return;
			}
		throw new IllegalStateException(row + " is not drawn: " + screen);
	}

	static String position(ServerPlayerEntity player) {
		return TestClient.start().onServer(() -> player.func_213303_ch().field_72450_a + " " + player.func_213303_ch().field_72448_b + " " + player.func_213303_ch().field_72449_c);
	}

	@Test
	void theEntityAndBlockViewersCountFilterAndDeleteEntries() {
		menu("Server Data", "World Data");
		run("click 122 77");
		assertTrue(tickUntil(() -> drawn("Pig"), 40));
		int pigs = pigs();
		assertTrue(pigs > 0);
		// The count is drawn two lines under the name.
		assertEquals(String.valueOf(pigs), after(run("screen"), "Pig", 2));
		// A shift-click asks first; confirmed, the entity type leaves the world and the list.
		shiftClick("Pig");
		assertTrue(run("screen").get(0).endsWith("ConfirmScreen"));
		clickText("Yes");
		// The message carries the count taken before deleting.
		assertTrue(tickUntil(() -> chatted("Deleted " + pigs + " entries of Pig"), 20));
		assertEquals(0, pigs());
		assertFalse(drawn("Pig"));

		run("key ESCAPE");
		run("click 122 93");
		assertTrue(tickUntil(() -> drawn("Coal Ore") && drawn("Stone") && drawn("Dirt"), 40), run("screen").toString());
		// Counts are drawn with grouping commas in the root locale: 123456 as "123,456".
		assertEquals(String.format(Locale.ROOT, "%,d", blocks(Blocks.COAL_ORE)), after(run("screen"), "Coal Ore", 2));
		// Right of the first row's six cells (x 48 to 378) no entry is hit, so a shift-click there
		// asks nothing about the next row's first entry.
		run("key SHIFT down", "click 378 80", "key SHIFT up");
		assertTrue(run("screen").get(0).endsWith("DimensionScreen"));
		// The search keeps the entries with a word of the id starting with the text.
		run("click 150 48", "type ore");
		List<String> screen = run("screen");
		assertTrue(at(screen, "Coal Ore") != null && at(screen, "Iron Ore") != null && at(screen, "Gold Ore") != null);
		assertTrue(at(screen, "Stone") == null && at(screen, "Dirt") == null);
		int iron = blocks(Blocks.IRON_ORE);
		shiftClick("Iron Ore");
		clickText("Yes");
		assertTrue(tickUntil(() -> chatted("Deleted " + iron + " entries of Iron Ore"), 20));
		assertEquals(0, blocks(Blocks.IRON_ORE));
		// Coal ore is still there, so only the iron ore was deleted.
		assertTrue(blocks(Blocks.COAL_ORE) > 0);
		run("key ESCAPE");
	}

	/** An entry of a mod, as the server's TypePacket brings it. */
	static IWorldEntry entry(String id) {
		return new IWorldEntry() {
			public ITextComponent getName() { return TextUtil.literal(id); }
			public ResourceLocation getKey() { return new ResourceLocation(id); }
			public int getCount() { return 1; }
			public void write(PacketBuffer buffer) {}
			public boolean canDelete(boolean chunk) { return false; }
			public int deleteWorld(WorldTracker tracker, PlayerEntity player) { return 0; }
			public int deleteChunk(WorldTracker tracker, long position) { return 0; }
		};
	}

	@Test
	void theModSortGroupsEntriesByModAndThenByName() {
		List<String> ids = TestClient.onClient(() -> {
			// Sorter value 2 is the mod sort; the entries are given out of order so the sort
			// shows.
			DimensionScreen screen = new DimensionScreen(3, null);
			screen.sorter.setValue(2);
			screen.acceptWorldData(3, Arrays.asList(entry("b:apple"), entry("a:pear"), entry("a:apple")));
			return screen.elements.getNodes().stream().map(node -> node.getId().toString()).collect(Collectors.toList());
		});
		assertEquals(Arrays.asList("a:apple", "a:pear", "b:apple"), ids);
	}

	/** Shift-clicks Stone in the open block viewer and confirms: the server's task starts and its progress screen opens. */
	static ProgressScreen deleteStone(int stone) {
		assertTrue(tickUntil(() -> drawn("Stone"), 40));
		shiftClick("Stone");
		clickText("Yes");
		List<String> screen = run("screen");
		// The server's task may already have moved the bar when the screen is drawn.
		assertTrue(at(screen, "Deleting Blocks") != null && screen.stream().anyMatch(line -> line.trim().matches("[\\d,]+ / " + String.format(Locale.ROOT, "%,d", stone) + " @.*")), screen.toString());
		assertTrue(chatted("Deleted " + String.format(Locale.ROOT, "%,d", stone) + " entries of Stone"));
		return TestClient.onClient(() -> (ProgressScreen) TestClient.start().getMinecraft().field_71462_r);
	}

	@Test
	void aBlockDeletionOf100000OrMoreRunsAsATaskWithAProgressScreenThatCancels() {
		menu("Server Data", "World Data");
		run("click 122 93");
		// 100000 or more stone is needed so the deletion runs as a task.
		int stone = blocks(Blocks.field_150348_b);
		assertTrue(stone >= 100000);
		deleteStone(stone);
		assertTrue(TestClient.start().getMinecraft().field_71454_w);
		// Cancel interrupts the server's task, whose Complete closes the screen.
		clickText("Cancel");
		assertTrue(tickUntil(() -> TestClient.start().getMinecraft().field_71462_r instanceof DimensionScreen, 20));
		assertFalse(TestClient.start().getMinecraft().field_71454_w);
		// What the cancelled task left. Ten more ticks must not change it, so the task has
		// stopped.
		int left = blocks(Blocks.field_150348_b);
		run("tick 10");
		// Still 100000 or more, so the second deletion also runs as a task.
		assertTrue(left >= 100000);
		assertEquals(left, blocks(Blocks.field_150348_b));

		// Left alone, the task's updates move the bar to the end and its Complete closes the screen.
		ProgressScreen progress = deleteStone(left);
		// Up to 400 ticks for the whole deletion.
		assertTrue(tickUntil(() -> TestClient.start().getMinecraft().field_71462_r instanceof DimensionScreen, 400));
		// The bar ended at the full count.
		assertEquals(left, progress.current);
		assertEquals(0, blocks(Blocks.field_150348_b));
		assertTrue(tickUntil(() -> !drawn("Stone"), 20));
		run("key ESCAPE");
	}

	@Test
	void theChunkScreenRemovesAnEntryFromOneChunkAndTeleportsAlsoToAnotherDimension() throws Exception {
		menu("Server Data", "World Data");
		run("click 122 125");
		assertTrue(tickUntil(() -> drawn("Chunk -700, -700 (0 blocks away)"), 40));
		// The search finds the chunks with a chest; one chest is removed from the first of them.
		run("click 150 50", "type chest");
		List<String> screen = run("screen");
		// A chunk's row is drawn one line after its TP button.
		Matcher chunk = Pattern.compile("Chunk (-?\\d+), (-?\\d+) .*").matcher(after(screen, "TP", 1));
		assertTrue(chunk.matches());
		ChunkPos pos = new ChunkPos(Integer.parseInt(chunk.group(1)), Integer.parseInt(chunk.group(2)));
		int chests = blocks(Blocks.field_150486_ae);
		assertNotNull(at(screen, "Tile Entities: 1, 1 types"));
		shiftClick("Chest");
		clickText("Yes");
		assertTrue(tickUntil(() -> chatted("Deleted 1 entries of Chest"), 20));
		assertEquals(chests - 1, blocks(Blocks.field_150486_ae));
		assertTrue(TestClient.start().onServer(() -> world(World.field_234918_g_).func_212866_a_(pos.field_77276_a, pos.field_77275_b).func_177434_r().isEmpty()));

		// TP closes the screen and puts the player on that chunk's centre, a block above its height.
		run("click 150 50", "key END", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE");
		// Chunk -699 is the next one east, 16 blocks from the player's chunk.
		assertTrue(tickUntil(() -> first(run("screen"), "Chunk -699, -700 (16 blocks away)") != null, 20), run("screen").toString());
		ServerPlayerEntity player = TestClient.start().getServerPlayer();
		// -11191.5 is the centre of chunk -700: -700 * 16 + 8 + 0.5.
		assertEquals("-11191.5 71.0 -11191.5", position(player));
		teleport("Chunk -699, -700 ");
		assertEquals(null, TestClient.start().getMinecraft().field_71462_r);
		// -11175.5 is 16 blocks further east, the centre of chunk -699.
		assertEquals("-11175.5 72.0 -11191.5", position(player));

		// A chunk kept loaded in the nether (as a forced chunk is) is listed there, and TP takes the player over.
		ChunkPos nether = new ChunkPos(-700, -700);
		// The ticket compares chunks by their long key, so a ticket on the same chunk can be found
		// again.
		TicketType<ChunkPos> forced = TicketType.func_219484_a("v8forced", Comparator.comparingLong(ChunkPos::func_201841_a));
		TestClient.start().onServer(() -> {
			((ServerChunkProviderMixin) world(World.field_234919_h_).func_72863_F()).getTicketManager().func_219356_a(forced, nether, 33, nether);
			return null;
		});
		// The finally removes the same ticket with the same arguments, so the nether chunk is
		// released even when an assertion fails.
		try {
			assertTrue(tickUntil(() -> TestClient.start().onServer(() -> ServerTracker.INSTANCE.getWorldTracker(World.field_234919_h_).getChunks().stream().anyMatch(loaded -> loaded.func_76632_l().func_201841_a() == nether.func_201841_a())), 100));
			menu("Server Data", "World Data");
			run("click 122 125");
			// Switches the dimension up to three times until The Nether is drawn.
			for(int i = 0; i < 3 && !drawn("The Nether"); i++)
				run("click 250 28");
			assertTrue(tickUntil(() -> first(run("screen"), "Chunk -700, -700 ") != null, 20), run("screen").toString());
			teleport("Chunk -700, -700 ");
			assertTrue(tickUntil(() -> TestClient.start().getMinecraft().field_71441_e.func_234923_W_() == World.field_234919_h_, 20));
			assertEquals(world(World.field_234919_h_), player.field_70170_p);
			assertEquals("-11191.5 73.0 -11191.5", position(player));
			// The player has also left the overworld's player list.
			assertFalse(TestClient.start().onServer(() -> world(World.field_234918_g_).func_217369_A().contains(player)));
		}
		finally {
			TestClient.start().onServer(() -> {
				((ServerChunkProviderMixin) world(World.field_234919_h_).func_72863_F()).getTicketManager().func_219345_b(forced, nether, 33, nether);
				return null;
			});
		}
	}

	@Test
	void theDiskScreenShowsTheWorldFolderAsATree() throws Exception {
		TestClient.start().onServer(() -> {
			TestClient.start().getServer().func_212370_w().forEach(world -> world.func_217445_a(null, true, false));
			return null;
		});
		menu("Server Data", "Misc");
		run("click 134 77");
		assertTrue(tickUntil(() -> drawn("World"), 20));
		Path save = TestClient.GAME.resolve("saves/New World");
		long files;
		// The walk must be closed; only regular files are counted, not folders.
		try(Stream<Path> walk = Files.walk(save)) {
			files = walk.filter(Files::isRegularFile).count();
		}
		assertEquals(files + " files", after(run("screen"), "World", 2));
		clickText("+");
		List<String> screen = run("screen");
		assertEquals("100% of the world", after(screen, "World", 4));
		assertNotNull(at(screen, "Dimensions"));
		assertNotNull(at(screen, "Players"));
		int[] dimensions = at(screen, "Dimensions");
		// Clicks 11 pixels left of the Dimensions text, where its expand button is drawn.
		run("click " + (dimensions[0] - 11) + " " + (dimensions[1] + 1));
		screen = run("screen");
		assertTrue(at(screen, "Overworld") != null && at(screen, "The Nether") != null && at(screen, "The End") != null);
		run("key ESCAPE");
	}
}
