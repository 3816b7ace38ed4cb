/*
 * Registers every packet type on one channel and routes writing, reading and handling through the
 * IPregenPacket methods. init must run before any send, since the channel is created there.
 * Handling resolves the acting player, either the sender on the server or the local player on the
 * client, and runs process on the main thread or directly. Join and leave calls keep track of mod
 * presence: on the server a set of player UUIDs, on the client a single flag. isInstalled chooses
 * between them by player type.
 */
package velrifen.common.networking;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import velrifen.common.networking.packets.ChunkPacket;
import velrifen.common.networking.packets.CommandPacket;
import velrifen.common.networking.packets.DiskPacket;
import velrifen.common.networking.packets.MemoryPacket;
import velrifen.common.networking.packets.MiniMapPacket;
import velrifen.common.networking.packets.OverlayPacket;
import velrifen.common.networking.packets.ProgressPacket;
import velrifen.common.networking.packets.RetrogenPacket;
import velrifen.common.networking.packets.SyncStatePacket;
import velrifen.common.networking.packets.TaskPacket;
import velrifen.common.networking.packets.TrackerPacket;
import velrifen.common.networking.packets.TypePacket;
import velrifen.common.utils.config.networking.carbon.ConfigAnswerPacket;
import velrifen.common.utils.config.networking.carbon.ConfigRequestPacket;
import velrifen.common.utils.config.networking.carbon.SaveConfigPacket;
import velrifen.common.utils.config.networking.snyc.BulkSyncPacket;
import velrifen.common.utils.config.networking.snyc.SyncPacket;

public class NetworkManager {
	public static final NetworkManager INSTANCE = new NetworkManager();
	SimpleChannel channel;
	/**
	 * Server side: UUIDs of connected players whose clients have the mod.
	 */
	Set<UUID> clientInstalledPlayers = new ObjectOpenHashSet<>();
	/**
	 * Client side: whether the connected server has the mod.
	 */
	boolean serverInstalled = false;

	public void init() {
		// Both version predicates accept any value, so a connection is never rejected over the
		// protocol version string.
		this.channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("chunkpregen", "networking"), () -> "default", test -> true, test -> true);
		// Pre-increment gives the first packet id 1; ids follow registration order, so inserting a
		// packet shifts every later id and both sides must register the same list.
		int pID = 0;
		this.registerPacket(++pID, OverlayPacket.Request.class, OverlayPacket.Request::new);
		this.registerPacket(++pID, OverlayPacket.Answer.class, OverlayPacket.Answer::new);
		this.registerPacket(++pID, RetrogenPacket.Request.class, RetrogenPacket.Request::new);
		this.registerPacket(++pID, RetrogenPacket.Answer.class, RetrogenPacket.Answer::new);
		this.registerPacket(++pID, RetrogenPacket.Change.class, RetrogenPacket.Change::new);
		this.registerPacket(++pID, RetrogenPacket.Sync.class, RetrogenPacket.Sync::new);
		this.registerPacket(++pID, MemoryPacket.RequestFree.class, MemoryPacket.RequestFree::new);
		this.registerPacket(++pID, MemoryPacket.RequestUsed.class, MemoryPacket.RequestUsed::new);
		this.registerPacket(++pID, MemoryPacket.Answer.class, MemoryPacket.Answer::new);
		this.registerPacket(++pID, ProgressPacket.Start.class, ProgressPacket.Start::new);
		this.registerPacket(++pID, ProgressPacket.Update.class, ProgressPacket.Update::new);
		this.registerPacket(++pID, ProgressPacket.Complete.class, ProgressPacket.Complete::new);
		this.registerPacket(++pID, ProgressPacket.Cancel.class, ProgressPacket.Cancel::new);
		this.registerPacket(++pID, TaskPacket.RequestTasks.class, TaskPacket.RequestTasks::new);
		this.registerPacket(++pID, TaskPacket.AnswerTasks.class, TaskPacket.AnswerTasks::new);
		this.registerPacket(++pID, TaskPacket.Action.class, TaskPacket.Action::new);
		this.registerPacket(++pID, TaskPacket.RequestSpeeds.class, TaskPacket.RequestSpeeds::new);
		this.registerPacket(++pID, TaskPacket.AnswerSpeeds.class, TaskPacket.AnswerSpeeds::new);
		this.registerPacket(++pID, CommandPacket.Request.class, CommandPacket.Request::new);
		this.registerPacket(++pID, CommandPacket.Answer.class, CommandPacket.Answer::new);
		this.registerPacket(++pID, CommandPacket.Action.class, CommandPacket.Action::new);
		this.registerPacket(++pID, CommandPacket.GenTask.class, CommandPacket.GenTask::new);
		this.registerPacket(++pID, CommandPacket.DeletionTask.class, CommandPacket.DeletionTask::new);
		this.registerPacket(++pID, CommandPacket.RequestPerms.class, CommandPacket.RequestPerms::new);
		this.registerPacket(++pID, CommandPacket.AnswerPerms.class, CommandPacket.AnswerPerms::new);
		this.registerPacket(++pID, TrackerPacket.Request.class, TrackerPacket.Request::new);
		this.registerPacket(++pID, TrackerPacket.Answer.class, TrackerPacket.Answer::new);
		this.registerPacket(++pID, MiniMapPacket.InfoRequest.class, MiniMapPacket.InfoRequest::new);
		this.registerPacket(++pID, MiniMapPacket.InfoAnswer.class, MiniMapPacket.InfoAnswer::new);
		this.registerPacket(++pID, MiniMapPacket.UpdateRequest.class, MiniMapPacket.UpdateRequest::new);
		this.registerPacket(++pID, MiniMapPacket.UpdateAnswer.class, MiniMapPacket.UpdateAnswer::new);
		this.registerPacket(++pID, MiniMapPacket.RevalidationRequest.class, MiniMapPacket.RevalidationRequest::new);
		this.registerPacket(++pID, MiniMapPacket.RevalidationAnswer.class, MiniMapPacket.RevalidationAnswer::new);
		this.registerPacket(++pID, MiniMapPacket.RevalidationSync.class, MiniMapPacket.RevalidationSync::new);
		this.registerPacket(++pID, TypePacket.Request.class, TypePacket.Request::new);
		this.registerPacket(++pID, TypePacket.Answer.class, TypePacket.Answer::new);
		this.registerPacket(++pID, TypePacket.DeleteAction.class, TypePacket.DeleteAction::new);
		this.registerPacket(++pID, ChunkPacket.Request.class, ChunkPacket.Request::new);
		this.registerPacket(++pID, ChunkPacket.Answer.class, ChunkPacket.Answer::new);
		this.registerPacket(++pID, ChunkPacket.SingleAnswer.class, ChunkPacket.SingleAnswer::new);
		this.registerPacket(++pID, ChunkPacket.RemoveAction.class, ChunkPacket.RemoveAction::new);
		this.registerPacket(++pID, ChunkPacket.TPAction.class, ChunkPacket.TPAction::new);
		this.registerPacket(++pID, DiskPacket.Request.class, DiskPacket.Request::new);
		this.registerPacket(++pID, DiskPacket.Answer.class, DiskPacket.Answer::new);
		this.registerPacket(++pID, SyncPacket.class, SyncPacket::new);
		this.registerPacket(++pID, BulkSyncPacket.class, BulkSyncPacket::new);
		this.registerPacket(++pID, ConfigRequestPacket.class, ConfigRequestPacket::new);
		this.registerPacket(++pID, ConfigAnswerPacket.class, ConfigAnswerPacket::new);
		this.registerPacket(++pID, SaveConfigPacket.class, SaveConfigPacket::new);
		this.registerPacket(++pID, SyncStatePacket.class, SyncStatePacket::new);
	}

	private <T extends IPregenPacket> void registerPacket(int index, Class<T> packet, Supplier<T> creator) {
		// Every type shares the same writer and handler; the creator supplies a fresh empty
		// instance for each incoming packet to read into.
		this.channel.registerMessage(index, packet, this::writePacket, buff -> this.readPacket(buff, creator), this::handlePacket);
	}

	/**
	 * Write failures are printed and swallowed, so the buffer may be sent partly written.
	 */
	protected void writePacket(IPregenPacket packet, PacketBuffer buffer) {
		try {
			packet.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a construction or read failure the error is printed and null is returned instead of a
	 * packet.
	 */
	protected <T extends IPregenPacket> T readPacket(PacketBuffer buffer, Supplier<T> values) {
		try {
			T packet = values.get();
			packet.read(buffer);
			return packet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void handlePacket(IPregenPacket packet, Supplier<NetworkEvent.Context> provider) {
		try {
			NetworkEvent.Context cont = provider.get();
			// The player is resolved before any queuing, so queued work uses the player from
			// receive time.
			PlayerEntity ent = this.getPlayer(cont);
			// Queued work runs later on the main thread; the packet is marked handled here, before
			// the handler returns, in both cases.
			if (packet.requiresMainThread())
				cont.enqueueWork(() -> {
					packet.process(ent);
				});
			else {
				packet.process(ent);
			}
			cont.setPacketHandled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With server true the player's UUID is recorded as having the mod on their client; otherwise
	 * the client notes that the server has it.
	 */
	public void onPlayerJoined(PlayerEntity player, boolean server) {
		if (server)
			clientInstalledPlayers.add(player.func_110124_au());
		else
			serverInstalled = true;
	}

	public void onPlayerLeft(PlayerEntity player, boolean server) {
		if (server)
			clientInstalledPlayers.remove(player.func_110124_au());
		else
			serverInstalled = false;
	}

	public boolean isInstalled(PlayerEntity player) {
		// A server-side player is checked against the client set, and any other player means the
		// question is asked from the client about the server.
		return player instanceof ServerPlayerEntity ? isInstalledOnClient((ServerPlayerEntity) player) : isInstalledOnServer();
	}

	public boolean isInstalledOnClient(UUID player) {
		return clientInstalledPlayers.contains(player);
	}

	public boolean isInstalledOnClient(ServerPlayerEntity player) {
		return this.clientInstalledPlayers.contains(player.func_110124_au());
	}

	public boolean isInstalledOnServer() {
		return this.serverInstalled;
	}

	public boolean isInWorld() {
		return this.getClientPlayer() != null;
	}

	protected PlayerEntity getPlayer(NetworkEvent.Context cont) {
		PlayerEntity entity = cont.getSender();
		// getSender gives a player only for packets received on the server; a null sender falls
		// back to the local client player.
		return entity != null ? entity : this.getClientPlayer();
	}

	/**
	 * Marked for the client side only, so it is reached only where a client instance exists.
	 */
	@OnlyIn(Dist.CLIENT)
	protected PlayerEntity getClientPlayer() {
		return Minecraft.func_71410_x().field_71439_g;
	}

	public void sendToServer(IPregenPacket packet) {
		this.channel.send(PacketDistributor.SERVER.noArg(), packet);
	}

	public void sendToAllPlayers(IPregenPacket packet) {
		this.channel.send(PacketDistributor.ALL.noArg(), packet);
	}

	public void sendToPlayer(IPregenPacket packet, PlayerEntity player) {
		// Sending to a player requires a server-side player; any other entity throws at once.
		if (!(player instanceof ServerPlayerEntity))
			throw new RuntimeException("Sending a Packet to a PlayerEntity from client is not allowed");
		this.channel.send(PacketDistributor.PLAYER.with(() -> (ServerPlayerEntity) player), packet);
	}

}
