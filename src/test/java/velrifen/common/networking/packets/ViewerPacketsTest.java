/*
 * Drives the server side of the viewer and retrogen packets without a network. `process` swaps
 * SimpleChannel's transport for a lambda that records each sent payload and its target, runs the
 * packet on the server thread, then restores the transport. `answer` decodes the single recorded
 * payload into a blank packet of the expected type. Both tests share the static operator joined in
 * `join` and the two capture lists, which `process` clears on each call. The order annotations
 * matter: the refusal test needs the pigs and chests that the deletion test removes. It also
 * enables GOLD and sets a permission rule, which `stop` undoes.
 */
package velrifen.common.networking.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import io.netty.buffer.Unpooled;

import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import velrifen.PregenConfig;
import velrifen.TestServer;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ChunkEntry;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.types.IWorldEntry;

/**
 * The server side of the viewer and retrogen packets: each refuses a player without its action,
 * and a deletion clears an entry from the whole dimension or from one chunk only (after the
 * refusals, which look for the pigs still there).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewerPacketsTest {
	/**
	 * Retrogen feature toggled by the Change packets; the first test leaves it active, so `stop`
	 * disables it again.
	 */
	static final ResourceLocation GOLD = new ResourceLocation("examplemod", "ore_gold_extra");
	/**
	 * Ends in a newline because `messages` follows each chat line with one, so two refusals read
	 * as REFUSED + REFUSED.
	 */
	static final String REFUSED = "You do not have permission for this\n";
	/**
	 * Permission level 4, against the guest's 0; shared by both tests and removed from the player
	 * list in `stop`.
	 */
	static ServerPlayerEntity op;
	/**
	 * Targets in the order `process` records them; the test expects null where a packet went to
	 * every player.
	 */
	final List<Object> targets = new ArrayList<>();
	final List<byte[]> sent = new ArrayList<>();

	/** An operator on chunk -700,-700, whose 9x9 chunks load around it. */
	@BeforeAll
	static void join() throws Exception {
		TestServer.start();
		op = new ServerPlayerEntity(overworld(), UUID.randomUUID(), "v8op", 4);
		// Centre of chunk -700,-700: -700 * 16 + 8 = -11192 on both axes, at height 70.
		op.func_70107_b(-700 * 16 + 8, 70, -700 * 16 + 8);
		TestServer.server.func_184103_al().addPlayer(op);
		// Counts the tracker's chunks on the server thread and waits up to 30000 ms for all 81 to
		// be tracked.
		assertTrue(TestServer.waitFor(() -> TestServer.onServer(() -> ServerTracker.INSTANCE.getWorldTracker(World.field_234918_g_).getChunks().size()) == 81, 30000));
	}

	@AfterAll
	static void stop() throws Exception {
		TestServer.server.func_184103_al().func_72367_e(op);
		TestServer.onServer(() -> {
			// Runs on the server thread, like every other RetrogenManager access in this class.
			RetrogenManager.INSTANCE.disableFeature(GOLD);
			return null;
		});
		// Drops the guest's rule set in the first test, so no permission outlasts this class.
		TestServer.setConfig("player-permissions", "[]");
		TestServer.stop();
	}

	static ServerWorld overworld() {
		return TestServer.server.func_241755_D_();
	}

	/** Runs a packet's server side for a player and keeps what the server sent, and to whom. */
	void process(ServerPlayerEntity player, IPregenPacket packet) {
		// Cleared first so that `answer` and the assertions see only what this packet sent.
		sent.clear();
		targets.clear();
		SimpleChannel.setTransport((channel, target, data) -> {
			sent.add(data);
			targets.add(target.getArgument());
		});
		try {
			TestServer.onServer(() -> {
				packet.process(player);
				return null;
			});
		}
		finally {
			// In finally so that a packet that throws does not leave the recording transport
			// installed for later sends.
			SimpleChannel.setTransport(null);
		}
	}

	/** The only packet sent, read as the type given (checked by its channel index). */
	<T extends IPregenPacket> T answer(T into) {
		assertEquals(1, sent.size());
		// One-slot array because the lambda cannot assign a local; it receives the payload of the
		// blank packet.
		byte[][] index = new byte[1][];
		SimpleChannel.setTransport((channel, target, data) -> index[0] = data);
		// Sending the blank packet yields the leading byte its type is sent with, which must equal
		// the recorded payload's leading byte.
		NetworkManager.INSTANCE.sendToServer(into);
		SimpleChannel.setTransport(null);
		assertEquals(index[0][0], sent.get(0)[0]);
		// Skips that leading byte: a 12-byte payload is read as its last 11 bytes, starting at
		// offset 1.
		into.read(new PacketBuffer(Unpooled.wrappedBuffer(sent.get(0), 1, sent.get(0).length - 1)));
		return into;
	}

	static String messages(ServerPlayerEntity player) {
		StringBuilder text = new StringBuilder();
		player.getMessages().forEach(message -> text.append(message.getString()).append('\n'));
		// Clearing makes each call return only the messages received since the previous call.
		player.getMessages().clear();
		return text.toString();
	}

	static int pigs() {
		// Counts every pig the overworld holds, through a filter that accepts all of them.
		return TestServer.onServer(() -> overworld().func_217482_a(EntityType.PIG, entity -> true).size());
	}

	static int chests(ChunkPos pos) {
		// Counts the chunk's tile entities whose block is a chest; the tests expect 1 before a
		// deletion and 0 after.
		return TestServer.onServer(() -> (int) overworld().func_212866_a_(pos.field_77276_a, pos.field_77275_b).func_177434_r().values().stream().filter(tile -> overworld().func_180495_p(tile.func_174877_v()).func_177230_c() == Blocks.field_150486_ae).count());
	}

	IWorldEntry pigEntry() {
		process(op, new TypePacket.Request(1, World.field_234918_g_));
		// Null when the op's answer lists no pig, as after the deletion test has cleared them.
		return answer(new TypePacket.Answer(1)).list.stream().filter(entry -> entry.getKey().func_110623_a().equals("pig")).findFirst().orElse(null);
	}

	ChunkEntry chunkWithChest() {
		process(op, new ChunkPacket.Request(World.field_234918_g_));
		// Returns the first chunk with tile entities; `get` throws if no chunk in the answer has
		// any.
		return answer(new ChunkPacket.Answer(World.field_234918_g_)).data.stream().filter(chunk -> chunk.getTiles() > 0).findFirst().get();
	}

	@Test
	@Order(1)
	void eachPacketRefusesAPlayerWithoutItsAction() throws Exception {
		// Permission level 0; the test expects its x to stay 0, which shows the teleport was
		// refused.
		ServerPlayerEntity guest = new ServerPlayerEntity(overworld(), UUID.randomUUID(), "v8guest", 0);
		// Baselines are taken through the op first, so each refused action can be checked to
		// change nothing.
		IWorldEntry pig = pigEntry();
		ChunkEntry chunk = chunkWithChest();
		ChunkPos pos = new ChunkPos(chunk.getPos());
		int pigs = pigs();
		assertTrue(pigs > 0);

		// Asked for entries, the guest gets an empty answer, so its screen stops waiting.
		process(guest, new TypePacket.Request(1, World.field_234918_g_));
		assertTrue(answer(new TypePacket.Answer(1)).list.isEmpty());
		assertEquals(REFUSED, messages(guest));
		process(guest, new ChunkPacket.Request(World.field_234918_g_));
		assertTrue(answer(new ChunkPacket.Answer(World.field_234918_g_)).data.isEmpty());
		assertEquals(REFUSED, messages(guest));
		process(guest, new TypePacket.DeleteAction(1, World.field_234918_g_, pig));
		// Asks to remove the first entry the chunk lists at index 0, which is the chest the
		// deletion test later removes.
		process(guest, new ChunkPacket.RemoveAction(World.field_234918_g_, chunk.getPos(), 0, chunk.get(0, IWorldEntry.class).get(0)));
		process(guest, new ChunkPacket.TPAction(World.field_234918_g_, chunk.getPos()));
		assertEquals(REFUSED + REFUSED + REFUSED, messages(guest));
		assertEquals(pigs, pigs());
		assertEquals(1, chests(pos));
		assertEquals(0D, guest.func_213303_ch().field_72450_a);
		// A refused retrogen change is answered with the true state, to that player only.
		process(guest, new RetrogenPacket.Change(GOLD, true));
		assertEquals(REFUSED, messages(guest));
		// The Sync is built with true, so reading false proves the value came from the server's
		// payload.
		assertFalse(answer(new RetrogenPacket.Sync(GOLD, true)).enable);
		assertEquals(guest, targets.get(0));
		assertFalse(RetrogenManager.INSTANCE.isActive(GOLD));

		// Scanning allowed, deleting still not.
		TestServer.setConfig("player-permissions", "[" + guest.func_110124_au() + ";ALL_SCANNING;CHUNK_SCANNING]");
		// Waits up to 10000 ms for the config reload to register the guest's rule.
		assertTrue(TestServer.waitFor(() -> PregenConfig.INSTANCE.permissionRules.get(guest.func_110124_au()) != null, 10000));
		process(guest, new TypePacket.Request(1, World.field_234918_g_));
		assertEquals(pigs, answer(new TypePacket.Answer(1)).list.stream().filter(entry -> entry.getKey().func_110623_a().equals("pig")).findFirst().get().getCount());
		process(guest, new ChunkPacket.Request(World.field_234918_g_));
		// All 81 loaded chunks now come back instead of an empty list.
		assertEquals(81, answer(new ChunkPacket.Answer(World.field_234918_g_)).data.size());
		process(guest, new TypePacket.DeleteAction(1, World.field_234918_g_, pig));
		assertEquals(REFUSED, messages(guest));
		assertEquals(pigs, pigs());

		// An operator's change is synced to every player.
		process(op, new RetrogenPacket.Change(GOLD, true));
		// Built with false, so true here can only come from the recorded payload.
		assertTrue(answer(new RetrogenPacket.Sync(GOLD, false)).enable);
		assertNull(targets.get(0));
		assertTrue(RetrogenManager.INSTANCE.isActive(GOLD));
	}

	@Test
	@Order(2)
	void aDeletionClearsAnEntryFromTheDimensionOrFromOneChunkOnly() {
		ChunkEntry chunk = chunkWithChest();
		ChunkPos pos = new ChunkPos(chunk.getPos());
		// A second chest chunk, to show that the removal stays within the chosen chunk.
		ChunkPos other = new ChunkPos(chunkWithChestBut(chunk.getPos()));
		IWorldEntry chest = chunk.get(0, IWorldEntry.class).get(0);
		// Empties the op's chat so the next assertion sees only the deletion message.
		messages(op);
		process(op, new ChunkPacket.RemoveAction(World.field_234918_g_, chunk.getPos(), 0, chest));
		assertEquals("Deleted 1 entries of Chest\n", messages(op));
		assertEquals(0, chests(pos));
		assertEquals(1, chests(other));
		// The server answers the removal with one SingleAnswer carrying the refreshed chunk.
		ChunkEntry updated = answer(new ChunkPacket.SingleAnswer(World.field_234918_g_, chunk)).entry;
		assertEquals(chunk.getPos(), updated.getPos());
		assertEquals(0, updated.getTiles());

		IWorldEntry pig = pigEntry();
		int pigs = pigs();
		process(op, new TypePacket.DeleteAction(1, World.field_234918_g_, pig));
		assertEquals("Deleted " + pigs + " entries of Pig\n", messages(op));
		assertEquals(0, pigs());
		// The dimension-wide deletion is answered with a fresh type list, now without pig.
		assertTrue(answer(new TypePacket.Answer(1)).list.stream().noneMatch(entry -> entry.getKey().func_110623_a().equals("pig")));
	}

	/**
	 * Works like `chunkWithChest` but skips the chunk at `pos`, compared by its packed long.
	 */
	long chunkWithChestBut(long pos) {
		process(op, new ChunkPacket.Request(World.field_234918_g_));
		return answer(new ChunkPacket.Answer(World.field_234918_g_)).data.stream().filter(chunk -> chunk.getTiles() > 0 && chunk.getPos() != pos).findFirst().get().getPos();
	}
}
