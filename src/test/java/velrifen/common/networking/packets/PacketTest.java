/*
 * Tests the mod's network channel by swapping SimpleChannel's transport for a lambda that captures
 * the bytes a send would put on the wire. encode turns each sample packet into its index byte plus
 * payload; the round-trip test reads the payload into a fresh instance and writes it again,
 * requiring the same bytes and the exact index set 1 to 50. process runs a packet's server side on
 * the server thread, keeps only the bytes addressed to the given player and decodes them by
 * matching their index byte against the samples. The transport is static state, so every helper
 * and each test's end set it back to null.
 */
package velrifen.common.networking.packets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2BooleanLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2FloatLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.common.MiniMapStorage;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.Regions;
import velrifen.common.deleter.tasks.DeletionCircle;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ChunkEntry;
import velrifen.common.tracker.DiskTracker;
import velrifen.common.tracker.types.BiomeEntry;
import velrifen.common.tracker.types.BlockEntry;
import velrifen.common.tracker.types.EntityEntry;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.tracker.types.TileEntry;
import velrifen.common.utils.config.networking.carbon.ConfigAnswerPacket;
import velrifen.common.utils.config.networking.carbon.ConfigRequestPacket;
import velrifen.common.utils.config.networking.carbon.SaveConfigPacket;
import velrifen.common.utils.config.networking.snyc.BulkSyncPacket;
import velrifen.common.utils.config.networking.snyc.SyncPacket;
import velrifen.common.utils.misc.PregenAction;

/**
 * The mod's channel: every registered packet reads back what it wrote, and the server side of the
 * menu's and task screens' packets refuses a player without the permission.
 */
class PacketTest {
	/**
	 * Fixed UUIDs, so packets that carry them encode identically on every call.
	 */
	static final UUID A = UUID.fromString("00000000-0000-0007-0000-00000000000a"), B = UUID.fromString("00000000-0000-0007-0000-00000000000b");
	/**
	 * Raw replies captured by process for its player; cleared at the start of every call.
	 */
	final List<byte[]> sent = new ArrayList<>();

	@AfterAll
	static void stop() throws Exception {
		// Clears the permission rule the menu test grants before the server stops.
		TestServer.setConfig("player-permissions", "[]");
		TestServer.stop();
	}

	@AfterEach
	void noTransport() {
		// Runs even after a failed assertion, so no capturing lambda stays installed for the next
		// test.
		SimpleChannel.setTransport(null);
	}

	static <T> Int2ObjectMap<T> map(int key, T value) {
		Int2ObjectMap<T> map = new Int2ObjectLinkedOpenHashMap<>();
		map.put(key, value);
		return map;
	}

	/**
	 * One instance of every packet type, 50 in all, each filled with non-default values; linked
	 * maps and sets keep a fixed iteration order, so a packet writes the same bytes each time it
	 * is encoded.
	 */
	static List<IPregenPacket> samples() {
		ResourceLocation feature = new ResourceLocation("c7", "ore");
		Int2ObjectMap<List<IWorldEntry>> entries = new Int2ObjectLinkedOpenHashMap<>();
		entries.put(0, Arrays.asList(new TileEntry(3, 4, 5, true)));
		entries.put(1, Arrays.asList(new EntityEntry(6, 7), new EntityEntry(8, 9)));
		entries.put(2, Arrays.asList(new BiomeEntry(10, 11)));
		// An empty entry list, so an empty group has to round-trip too.
		entries.put(3, Collections.emptyList());
		ChunkEntry chunk = new ChunkEntry(ChunkPos.func_77272_a(700, -700), entries, 12);
		DiskTracker.DiskEntry disk = new DiskTracker.DiskEntry(new StringTextComponent("world"), new DiskTracker.Summary(2, 8192));
		disk.addChild(new DiskTracker.DiskEntry(new StringTextComponent("region"), new DiskTracker.Summary(1, 4096)));
		// One byte short of MiniMapStorage.BYTE_OFFSET; 140 does not fit a signed byte, so the
		// first colour is stored with its sign bit set and must come back unchanged.
		byte[] colours = new byte[MiniMapStorage.BYTE_OFFSET - 1];
		colours[0] = (byte) 140;
		colours[335] = 7;
		Object2LongLinkedOpenHashMap<UUID> times = new Object2LongLinkedOpenHashMap<>();
		times.put(A, 77L);
		LongLinkedOpenHashSet regions = new LongLinkedOpenHashSet(new long[] {ChunkPos.func_77272_a(21, -22), ChunkPos.func_77272_a(-3, 4)});
		Object2BooleanLinkedOpenHashMap<UUID> active = new Object2BooleanLinkedOpenHashMap<>();
		active.put(A, true);
		Object2FloatLinkedOpenHashMap<net.minecraft.util.RegistryKey<World>> speeds = new Object2FloatLinkedOpenHashMap<>();
		speeds.put(World.field_234918_g_, 2.5F);
		speeds.put(World.field_234920_i_, 0.25F);
		java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
		values.put("common.player-limit", "3");
		values.put("client.tooltip-delay", "150");
		ITextComponent message = new StringTextComponent("c7 deleting");
		return Arrays.asList(
				new OverlayPacket.Request(), new OverlayPacket.Answer(new byte[] {1, 2, 3}),
				new RetrogenPacket.Request(), new RetrogenPacket.Answer(Collections.singleton(feature), Collections.singletonMap("c7", Collections.singletonMap("ores", Arrays.asList(feature, new ResourceLocation("c7", "gem"))))),
				new RetrogenPacket.Change(feature, true), new RetrogenPacket.Sync(feature, false),
				new MemoryPacket.RequestFree(), new MemoryPacket.RequestUsed(World.field_234919_h_), new MemoryPacket.Answer(World.field_234919_h_, 123456789L, true),
				new ProgressPacket.Start(100000L, A, message), new ProgressPacket.Update(500L, 100000L), new ProgressPacket.Complete(), new ProgressPacket.Cancel(B),
				new TaskPacket.RequestTasks(), new TaskPacket.AnswerTasks(Arrays.asList(new SquareTask("c7rt", World.field_234918_g_, 2, new ChunkPos(700, 710), 5)), Arrays.asList(new DeletionCircle("c7rtd", World.field_234919_h_, new ChunkPos(-720, 730), 3)), active),
				new TaskPacket.Action(3, "c7rt"), new TaskPacket.RequestSpeeds(), new TaskPacket.AnswerSpeeds(speeds),
				new CommandPacket.Request(), new CommandPacket.Answer(1, true, 5, 3, 1), new CommandPacket.Action(7),
				new CommandPacket.GenTask(new SquareTask("c7gt", World.field_234920_i_, 1, new ChunkPos(-700, 600), 9)), new CommandPacket.DeletionTask(new DeletionCircle("c7dt", World.field_234918_g_, new ChunkPos(650, -650), 4)),
				new CommandPacket.RequestPerms(), new CommandPacket.AnswerPerms(Arrays.asList(PregenAction.COMMANDS, PregenAction.DISK_SCAN)),
				new TrackerPacket.Request(World.field_234920_i_), new TrackerPacket.Answer(new byte[] {9, 8, 7, 6}),
				new MiniMapPacket.InfoRequest(), new MiniMapPacket.InfoAnswer(-42, Arrays.asList(new MiniMapPacket.MapTask(A, ChunkPos.func_77272_a(700, 700), 30), new MiniMapPacket.MapTask(B, ChunkPos.func_77272_a(-5, 6), 1000))),
				new MiniMapPacket.UpdateRequest(A, ChunkPos.func_77272_a(21, 22)), new MiniMapPacket.UpdateAnswer(A, 9000L, Arrays.asList(new MiniMapStorage.CompressedChunk(700, 701, colours, false), new MiniMapStorage.CompressedChunk(-1, 33, new byte[] {1, 4}, true))),
				new MiniMapPacket.RevalidationRequest(Collections.singleton(B), times), new MiniMapPacket.RevalidationAnswer(Collections.singleton(A)), new MiniMapPacket.RevalidationSync(B, regions),
				new TypePacket.Request(3, World.field_234918_g_), new TypePacket.Answer(1, Arrays.asList(new EntityEntry(1, 2), new EntityEntry(3, 400))), new TypePacket.DeleteAction(3, World.field_234919_h_, new BlockEntry(5, 100000)),
				new ChunkPacket.Request(World.field_234919_h_), new ChunkPacket.Answer(World.field_234918_g_, Arrays.asList(chunk, chunk)), new ChunkPacket.SingleAnswer(World.field_234918_g_, chunk),
				new ChunkPacket.RemoveAction(World.field_234918_g_, ChunkPos.func_77272_a(700, -700), 0, new TileEntry(3, 4, 5, false)), new ChunkPacket.TPAction(World.field_234920_i_, ChunkPos.func_77272_a(-700, 700)),
				new DiskPacket.Request(), new DiskPacket.Answer(disk),
				new SyncPacket("base", "common.player-limit", "3"), new BulkSyncPacket("base", values), new ConfigRequestPacket("base"), new ConfigAnswerPacket("base", values), new SaveConfigPacket("base", values),
				new SyncStatePacket());
	}

	/** The packet as the channel sends it: its index byte, then its payload. */
	static byte[] encode(IPregenPacket packet) {
		// One-slot array because the lambda may only capture effectively final locals; the lambda
		// replaces the slot's content with the sent bytes.
		byte[][] data = new byte[1][];
		SimpleChannel.setTransport((channel, target, bytes) -> data[0] = bytes);
		// With the transport replaced, the channel hands the encoded bytes to the lambda instead
		// of sending them.
		NetworkManager.INSTANCE.sendToServer(packet);
		SimpleChannel.setTransport(null);
		return data[0];
	}

	/**
	 * Copies every readable byte, which advances the buffer's reader index to its end.
	 */
	static byte[] bytes(PacketBuffer buffer) {
		byte[] data = new byte[buffer.readableBytes()];
		buffer.readBytes(data);
		return data;
	}

	@Test
	void everyPacketReadsBackWhatItWrote() throws Exception {
		TestServer.start();
		Set<Integer> indices = new TreeSet<>();
		for(IPregenPacket packet : samples()) {
			String name = packet.getClass().getName();
			byte[] sent = encode(packet);
			// The index byte is read unsigned, so an index above 127 still lands in the 1 to 50
			// range check.
			indices.add(sent[0] & 0xFF);
			// Skips the index byte; only the payload goes to the packet's read.
			PacketBuffer buffer = new PacketBuffer(Unpooled.wrappedBuffer(sent, 1, sent.length - 1));
			// Each packet class needs a public no-argument constructor, the same one process uses
			// to decode replies.
			IPregenPacket read = packet.getClass().getDeclaredConstructor().newInstance();
			read.read(buffer);
			// A byte left over means the packet writes a field its read never consumes.
			assertEquals(0, buffer.readableBytes(), name + " left bytes unread");
			PacketBuffer again = new PacketBuffer(Unpooled.buffer());
			read.write(again);
			// Comparing rewritten bytes instead of objects catches a field read into the wrong
			// place even where a packet has no equals.
			assertArrayEquals(Arrays.copyOfRange(sent, 1, sent.length), bytes(again), name);
		}
		Set<Integer> all = new TreeSet<>();
		// 50 samples must give the indices 1 to 50 exactly, so no two packet types share an index
		// and none is left untested.
		for(int i = 1; i <= 50; i++)
			all.add(i);
		assertEquals(all, indices);
	}

	/** Runs a packet's server side for the player and returns the packets the server sent back to it. */
	List<IPregenPacket> process(ServerPlayerEntity player, IPregenPacket packet) {
		sent.clear();
		SimpleChannel.setTransport((channel, target, data) -> {
			// Compared by identity, so bytes sent to any other player are ignored.
			if(target.getArgument() == player)
				sent.add(data);
		});
		// The packet's server side runs on the server thread; the null only satisfies onServer's
		// need for a returned value.
		TestServer.onServer(() -> {
			packet.process(player);
			return null;
		});
		SimpleChannel.setTransport(null);
		List<IPregenPacket> answers = new ArrayList<>();
		for(byte[] data : new ArrayList<>(sent))
			for(IPregenPacket sample : samples())
				if(encode(sample)[0] == data[0]) {
					try {
						IPregenPacket answer = sample.getClass().getDeclaredConstructor().newInstance();
						answer.read(new PacketBuffer(Unpooled.wrappedBuffer(data, 1, data.length - 1)));
						answers.add(answer);
					}
					catch(ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
		return answers;
	}

	@Test
	void theDiskStatisticsCloseTheFoldersTheyListAndLeaveOutAMissingDimension() throws Exception {
		TestServer.start();
		ServerPlayerEntity player = new ServerPlayerEntity(TestServer.server.func_241755_D_(), UUID.randomUUID(), "c7disk", 4);
		Path world = Regions.folder(World.field_234918_g_, "region").toPath().getParent();
		// Handles open under the world folder before the requests; ten requests must not each
		// leave one open, so the count has to stay below open + 10.
		long open = Regions.openHandles(world);
		for(int i = 0; i < 10; i++)
			process(player, new DiskPacket.Request());
		assertTrue(Regions.openHandles(world) < open + 10);
		// A save without an end folder (as one with the nether disabled) still has its statistics.
		Path end = Regions.folder(World.field_234920_i_, "region").toPath().getParent(), aside = end.resolveSibling("c7end");
		// The end folder is moved aside only while the server handles this request and moved back
		// in finally, even when handling throws.
		DiskTracker.DiskEntry root = ((DiskPacket.Answer) process(player, new DiskPacket.Request() {
			@Override
			public void process(PlayerEntity ctx) {
				try {
					Files.move(end, aside);
					try {
						super.process(ctx);
					}
					finally {
						Files.move(aside, end);
					}
				}
				catch(IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}).get(0)).entry;
		assertEquals("World", root.getName().getString());
		// Only the overworld and the nether are listed once the end folder is missing, in that
		// order.
		assertEquals(Arrays.asList("Overworld", "The Nether"), root.getChildren().get(0).getChildren().stream().map(entry -> entry.getName().getString()).collect(Collectors.toList()));
	}

	/**
	 * Joins the player's messages one per line and clears them, so each check sees only what the
	 * last packet caused.
	 */
	static String messages(ServerPlayerEntity player) {
		StringBuilder text = new StringBuilder();
		for(ITextComponent message : player.getMessages())
			text.append(message.getString()).append('\n');
		player.getMessages().clear();
		return text.toString();
	}

	@Test
	void theMenusPacketsRefuseAPlayerWithoutCommandsOnTheServer() throws Exception {
		TestServer.start();
		// Radius 30 keeps the task running long enough to pause it and check the counts while it
		// exists.
		TestServer.run("pregen start gen radius c7gate SQUARE 780 -780 30");
		// Paused once it has started (a pause while it prepares does not hold).
		assertTrue(TestServer.waitFor(() -> TestServer.server.getConsoleOutput().contains("Starting task c7gate"), 10000));
		assertTrue(TestServer.run("pregen pause c7gate").contains("Paused c7gate"));
		UUID id = UUID.randomUUID();
		ServerPlayerEntity player = new ServerPlayerEntity(TestServer.server.func_241755_D_(), id, "c7guest", 2);
		try {
			String refused = "You do not have permission for this\n";
			// A refused action sends no reply, only the permission message.
			assertTrue(process(player, new CommandPacket.Action(1)).isEmpty());
			assertEquals(refused, messages(player));
			// The counts request is still answered, but the player without permission sees all
			// three counts as 0.
			CommandPacket.Answer counts = (CommandPacket.Answer) process(player, new CommandPacket.Request()).get(0);
			assertEquals("0 0 0", counts.totalTasks + " " + counts.runningTasks + " " + counts.pausedTasks);
			// Task starts are dropped without a word.
			assertTrue(process(player, new CommandPacket.GenTask(new SquareTask("c7gate2", World.field_234920_i_, 0, new ChunkPos(700, 700), 2))).isEmpty());
			assertTrue(process(player, new CommandPacket.DeletionTask(new DeletionCircle("c7gate3", World.field_234920_i_, new ChunkPos(700, 700), 2))).isEmpty());
			assertNull(TaskStorage.getGenStorage().getTask("c7gate2"));
			assertEquals("", messages(player));
			for(IPregenPacket packet : Arrays.asList(new TaskPacket.RequestTasks(), new TaskPacket.RequestSpeeds(), new TaskPacket.Action(4, "c7gate"))) {
				assertTrue(process(player, packet).isEmpty());
				assertEquals(refused, messages(player), packet.getClass().getName());
			}
			// The permission list is answered and empty.
			assertTrue(((CommandPacket.AnswerPerms) process(player, new CommandPacket.RequestPerms()).get(0)).perms.isEmpty());
			// Listening is the player's own business.
			process(player, new CommandPacket.Action(5));
			// Auto-listening is set for the player even without any permission.
			assertTrue(TaskStorage.getListeners().isAutoListening(id));

			// Grants COMMANDS through the config, then waits until the reloaded rule for this UUID
			// is present.
			TestServer.setConfig("player-permissions", "[" + id + ";COMMANDS]");
			assertTrue(TestServer.waitFor(() -> PregenConfig.INSTANCE.permissionRules.get(id) != null, 10000));
			assertEquals(Arrays.asList(PregenAction.COMMANDS), ((CommandPacket.AnswerPerms) process(player, new CommandPacket.RequestPerms()).get(0)).perms);
			counts = (CommandPacket.Answer) process(player, new CommandPacket.Request()).get(0);
			// With the permission the same request now reports the paused task.
			assertEquals("1 1 1", counts.totalTasks + " " + counts.runningTasks + " " + counts.pausedTasks);
			assertTrue(((TaskPacket.AnswerTasks) process(player, new TaskPacket.RequestTasks()).get(0)).tasks.stream().anyMatch(task -> task.getName().equals("c7gate")));
			assertTrue(process(player, new TaskPacket.RequestSpeeds()).get(0) instanceof TaskPacket.AnswerSpeeds);
			// Action 1 on the paused task resumes it and tells the player.
			process(player, new TaskPacket.Action(1, "c7gate"));
			assertEquals("Resumed c7gate\n", messages(player));
			// Action 4 is answered and removes the task from the generation storage.
			assertFalse(process(player, new TaskPacket.Action(4, "c7gate")).isEmpty());
			assertNull(TaskStorage.getGenStorage().getTask("c7gate"));
		}
		finally {
			// Stops the task and removes the listener even when an assertion failed, so neither
			// remains for later tests.
			TestServer.run("pregen stop c7gate true");
			TestServer.onServer(() -> TaskStorage.getListeners().remove(id));
		}
	}
}
