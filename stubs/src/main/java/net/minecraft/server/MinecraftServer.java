// Stand-in for Minecraft's MinecraftServer: the worlds of a save and an executor of work for the server thread.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import velrifen.base.mixins.common.server.MinecraftServerMixin;

import net.minecraft.command.ICommandSource;
import net.minecraft.network.ServerStatusResponse;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.resources.ResourcePackList;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.chunk.listener.IChunkStatusListenerFactory;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

public abstract class MinecraftServer implements Executor, ICommandSource, MinecraftServerMixin {
	private static final Logger LOGGER = LogManager.getLogger();
	/** USER_CACHE_FILE */
	public static final File field_152367_a = new File("usercache.json");

	protected final Thread serverThread;
	protected final DynamicRegistries.Impl registries;
	protected SaveFormat.LevelSave storageSource;
	protected final IServerConfiguration serverConfig;
	protected final ResourcePackList resourcePacks;
	protected final DataPackRegistries dataPackRegistries;
	protected final MinecraftSessionService sessionService;
	protected final GameProfileRepository profileRepository;
	protected final PlayerProfileCache profileCache;
	protected final IChunkStatusListenerFactory chunkStatusListenerFactory;
	protected final TemplateManager templateManager = new TemplateManager();
	/** the worlds by key; after a change, markWorldsDirty() refreshes the list func_212370_w gives */
	protected final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
	private volatile List<ServerWorld> worldList = Collections.emptyList();
	private volatile boolean worldsDirty = true;
	/** work handed to the server thread through execute() */
	protected final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
	protected final PlayerList playerList = new PlayerList();
	protected final ServerStatusResponse statusResponse = new ServerStatusResponse();
	protected String motd = "A Minecraft Server";
	protected long nextTickTime;
	protected volatile boolean running = true;
	protected volatile boolean ready;
	protected volatile boolean stopped;

	protected MinecraftServer(Thread serverThread, DynamicRegistries.Impl registries, SaveFormat.LevelSave storageSource, IServerConfiguration serverConfig, ResourcePackList resourcePacks, DataPackRegistries dataPackRegistries, MinecraftSessionService sessionService, GameProfileRepository profileRepository, PlayerProfileCache profileCache, IChunkStatusListenerFactory chunkStatusListenerFactory) {
		this.serverThread = serverThread;
		this.registries = registries;
		this.storageSource = storageSource;
		this.serverConfig = serverConfig;
		this.resourcePacks = resourcePacks;
		this.dataPackRegistries = dataPackRegistries;
		this.sessionService = sessionService;
		this.profileRepository = profileRepository;
		this.profileCache = profileCache;
		this.chunkStatusListenerFactory = chunkStatusListenerFactory;
	}

	/** startServer: builds the server on a new server thread and starts that thread */
	public static <S extends MinecraftServer> S func_240784_a_(Function<Thread, S> factory) {
		AtomicReference<S> server = new AtomicReference<>();
		Thread thread = new Thread(() -> server.get().func_240802_v_(), "Server thread");
		thread.setUncaughtExceptionHandler((t, e) -> LOGGER.error("Uncaught exception in server thread", e));
		server.set(factory.apply(thread));
		thread.start();
		return server.get();
	}

	/** runServer: runs the work queued for the server thread every 50 ms until the server is halted */
	protected void func_240802_v_() {
		try {
			ready = true;
			while (running) {
				nextTickTime = System.currentTimeMillis() + 50L;
				runPendingTasks();
				long wait = nextTickTime - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			stopped = true;
		}
	}

	/** queues work for the server thread */
	@Override
	public void execute(Runnable task) {
		pendingTasks.add(task);
	}

	/** runs the work queued for the server thread */
	protected void runPendingTasks() {
		Runnable task;
		while ((task = pendingTasks.poll()) != null)
			task.run();
	}

	/** getPendingTaskCount */
	public int func_223704_be() {
		return pendingTasks.size();
	}

	/** isDedicatedServer */
	public abstract boolean func_71262_S();

	/** isSinglePlayer */
	public boolean func_71264_H() {
		return !func_71262_S();
	}

	/** isServerRunning: set up and running its loop */
	public boolean func_71200_ad() {
		return ready && running;
	}

	/** isServerStopped */
	public boolean func_71241_aa() {
		return stopped;
	}

	/** initiateShutdown: stops the loop, and waits for the server thread to end if asked */
	public void func_71263_m(boolean waitForServer) {
		running = false;
		if (waitForServer && serverThread != null && serverThread != Thread.currentThread() && serverThread.isAlive()) {
			try {
				serverThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public SaveFormat.LevelSave getCurrentSave() {
		return storageSource;
	}

	@Override
	public void setServerTime(long serverTime) {
		this.nextTickTime = serverTime;
	}

	/** func_244267_aX: getDynamicRegistries */
	public DynamicRegistries func_244267_aX() {
		return registries;
	}

	/** getServerConfiguration */
	public IServerConfiguration func_240793_aU_() {
		return serverConfig;
	}

	/** getTemplateManager */
	public TemplateManager func_240792_aT_() {
		return templateManager;
	}

	/** getPlayerList */
	public PlayerList func_184103_al() {
		return playerList;
	}

	/** getCurrentPlayerCount */
	public int func_71233_x() {
		return playerList.func_72394_k();
	}

	/** getServerStatusResponse */
	public ServerStatusResponse func_147134_at() {
		return statusResponse;
	}

	/** getMOTD */
	public String func_71273_Y() {
		return motd;
	}

	/** func_240770_D_: the keys of the worlds */
	public Set<RegistryKey<World>> func_240770_D_() {
		return worlds.keySet();
	}

	/** getWorld */
	public ServerWorld func_71218_a(RegistryKey<World> key) {
		return worlds.get(key);
	}

	/** func_241755_D_: the overworld */
	public ServerWorld func_241755_D_() {
		return worlds.get(World.field_234918_g_);
	}

	/** func_212370_w: all worlds */
	public Iterable<ServerWorld> func_212370_w() {
		if (worldsDirty) {
			worldsDirty = false;
			worldList = Collections.unmodifiableList(new ArrayList<>(worlds.values()));
		}
		return worldList;
	}

	/** Forge: the world map, to add or remove worlds */
	public Map<RegistryKey<World>, ServerWorld> forgeGetWorldMap() {
		return worlds;
	}

	/** Forge: the world map has changed */
	public void markWorldsDirty() {
		worldsDirty = true;
	}

	/** func_240776_a_: a folder of the save */
	public Path func_240776_a_(FolderName folder) {
		return storageSource.func_237285_a_(folder);
	}

	/** sendMessage: a message to the server console */
	@Override
	public void func_145747_a(ITextComponent message, UUID sender) {
		LOGGER.info(message.getString());
	}

	@Override
	public boolean func_195039_a() {
		return true;
	}

	@Override
	public boolean func_195040_b() {
		return true;
	}

	@Override
	public boolean func_195041_r_() {
		return true;
	}
}
