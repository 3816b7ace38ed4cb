// Stand-in for Forge's FMLServerStartingEvent: posted on the Forge bus once the worlds and commands exist.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent extends ServerLifecycleEvent {
	public FMLServerStartingEvent(MinecraftServer server) {
		super(server);
	}
}
