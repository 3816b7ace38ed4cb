// Stand-in for Forge's ClientPlayerNetworkEvent: the local player joining or leaving a server.
package net.minecraftforge.client.event;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
	private final ClientPlayerEntity player;

	/**
	 * Carries only the player; Forge's also carries controller and network manager.
	 */
	public ClientPlayerNetworkEvent(ClientPlayerEntity player) {
		this.player = player;
	}

	public ClientPlayerEntity getPlayer() {
		return player;
	}

	public static class LoggedInEvent extends ClientPlayerNetworkEvent {
		public LoggedInEvent(ClientPlayerEntity player) {
			super(player);
		}
	}

	public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
		public LoggedOutEvent(ClientPlayerEntity player) {
			super(player);
		}
	}
}
