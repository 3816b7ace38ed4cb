// Stand-in for Minecraft's IntegratedServer: the server a client runs for its own world.
package net.minecraft.server.integrated;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.SaveFormat;

public class IntegratedServer extends MinecraftServer {
	public IntegratedServer(SaveFormat.LevelSave storageSource) {
		super(storageSource);
	}
}
