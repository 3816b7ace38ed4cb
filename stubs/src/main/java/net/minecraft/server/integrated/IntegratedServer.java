// Stand-in for Minecraft's IntegratedServer: the server a client runs for its own world.
package net.minecraft.server.integrated;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.resources.ResourcePackList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.chunk.listener.IChunkStatusListenerFactory;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

public class IntegratedServer extends MinecraftServer {
	protected final Minecraft mc;

	public IntegratedServer(Thread serverThread, Minecraft mc, DynamicRegistries.Impl registries, SaveFormat.LevelSave storageSource, ResourcePackList resourcePacks, DataPackRegistries dataPackRegistries, IServerConfiguration serverConfig, MinecraftSessionService sessionService, GameProfileRepository profileRepository, PlayerProfileCache profileCache, IChunkStatusListenerFactory chunkStatusListenerFactory) {
		super(serverThread, registries, storageSource, serverConfig, resourcePacks, dataPackRegistries, sessionService, profileRepository, profileCache, chunkStatusListenerFactory);
		// Minecraft's constructor also sets the owner's name, the demo flag, the build limit and
		// an integrated player list, but this stub only keeps mc.
		this.mc = mc;
	}

	/** isDedicatedServer */
	@Override
	public boolean func_71262_S() {
		return false;
	}
}
