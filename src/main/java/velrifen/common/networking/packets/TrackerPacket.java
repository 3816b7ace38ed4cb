/*
 * Carries a profiler snapshot for one world. The client sends Request with a world key, and the
 * server replies with Answer holding the bytes ServerTracker produces for that world and player.
 * The client then passes those bytes unchanged to ClientHandler.
 */
package velrifen.common.networking.packets;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;

import velrifen.client.ClientHandler;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ServerTracker;

public class TrackerPacket {
	
	public static class Request implements IPregenPacket {

		RegistryKey<World> location;

		public Request(){

		}

		public Request(RegistryKey<World> location) {
			this.location = location;
		}

		@Override
		public void write(PacketBuffer buf) {
			// Only the key's location is written; read rebuilds the RegistryKey from it.
			buf.func_192572_a(this.location.func_240901_a_());
		}

		@Override
		public void read(PacketBuffer buf) {
			this.location = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buf.func_192575_l());
		}

		@Override
		public void process(PlayerEntity player) {
			// The reply is built from both the requested world and the requesting player.
			NetworkManager.INSTANCE.sendToPlayer(new Answer(ServerTracker.INSTANCE.getProfilerData(location, player)), player);
		}

	}

	public static class Answer implements IPregenPacket {

		/**
		 * Opaque byte payload that this packet copies through without inspecting.
		 */
		byte[] data;

		public Answer() {

		}

		public Answer(byte[] profilerData) {
			this.data = profilerData;
		}

		@Override
		public void write(PacketBuffer buf) {
			buf.func_179250_a(this.data);
		}

		@Override
		public void read(PacketBuffer buf) {
			this.data = buf.func_179251_a();
		}

		@Override
		public void process(PlayerEntity player) {
			ClientHandler.INSTANCE.onTrackerPacketReceived(data);
		}

	}
	

}
