// Stand-in for Forge's FMLServerStartedEvent: posted on the Forge bus once the server is running.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStartedEvent extends ServerLifecycleEvent {
	public FMLServerStartedEvent(MinecraftServer server) {
		super(server);
	}
}
