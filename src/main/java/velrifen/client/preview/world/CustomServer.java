package velrifen.client.preview.world;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.resources.ResourcePackList;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.chunk.listener.IChunkStatusListenerFactory;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

/**
 * The throwaway server of the world preview: an integrated server for saves/Preview that no
 * player joins. WorldSeed.createCustomServer starts it and installs it as the client's integrated
 * server, so preview tasks run on it like on any world; WorldSeed.destroyServer stops it.
 */
public class CustomServer extends IntegratedServer {
	
	/**
	 * All arguments go unchanged to IntegratedServer. Only the type differs.
	 */
	public CustomServer(Thread serverThread, Minecraft mc, DynamicRegistries.Impl registries, SaveFormat.LevelSave storage, ResourcePackList resourcePacks, DataPackRegistries dataPacks, IServerConfiguration config, MinecraftSessionService sessionService, GameProfileRepository profileRepository, PlayerProfileCache profileCache, IChunkStatusListenerFactory listenerFactory) {
		super(serverThread, mc, registries, storage, resourcePacks, dataPacks, config, sessionService, profileRepository, profileCache, listenerFactory);
	}
}
