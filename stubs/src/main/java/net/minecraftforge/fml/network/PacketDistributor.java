// Stand-in for Forge's PacketDistributor: where a message goes (the server, every player, one player).
package net.minecraftforge.fml.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;

public final class PacketDistributor<T> {
	/** From the client to the server. */
	public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
	/** From the server to every player. */
	public static final PacketDistributor<Void> ALL = new PacketDistributor<>(false);
	/** From the server to one player. */
	public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>(false);

	private final boolean toServer;

	private PacketDistributor(boolean toServer) {
		this.toServer = toServer;
	}

	public PacketTarget noArg() {
		return new PacketTarget(this, null);
	}

	public PacketTarget with(Supplier<T> argument) {
		// The supplier is read here, at once; Forge reads it only when the packet is sent.
		return new PacketTarget(this, argument.get());
	}

	/** Whether messages of this distributor go from the client to the server. */
	public boolean isToServer() {
		return toServer;
	}

	public static final class PacketTarget {
		private final PacketDistributor<?> distributor;
		private final Object argument;

		private PacketTarget(PacketDistributor<?> distributor, Object argument) {
			this.distributor = distributor;
			this.argument = argument;
		}

		public PacketDistributor<?> getDistributor() {
			return distributor;
		}

		/** The player for PLAYER, null otherwise. */
		public Object getArgument() {
			return argument;
		}
	}
}
