// Stand-in for Forge's NetworkEvent: the context a message handler runs in.
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.entity.player.ServerPlayerEntity;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayerEntity sender;
		private final Executor mainThread;

		/** sender: the player who sent the message to the server, null on the client; mainThread: that side's main thread */
		public Context(ServerPlayerEntity sender, Executor mainThread) {
			this.sender = sender;
			this.mainThread = mainThread;
		}

		public ServerPlayerEntity getSender() {
			return sender;
		}

		/** Runs the work on the receiving side's main thread. */
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			return CompletableFuture.runAsync(work, mainThread);
		}

		/** the handler is done with the message; nothing waits on it here */
		public void setPacketHandled(boolean packetHandled) {
		}
	}
}
