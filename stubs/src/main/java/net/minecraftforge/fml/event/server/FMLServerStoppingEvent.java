// Stand-in for Forge's FMLServerStoppingEvent: posted on the Forge bus when the server begins to stop.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStoppingEvent extends ServerLifecycleEvent {
	public FMLServerStoppingEvent(MinecraftServer server) {
		super(server);
	}
}
