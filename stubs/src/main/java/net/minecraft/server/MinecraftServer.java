// Stand-in for Minecraft's MinecraftServer: the worlds of a save, the commands, and the tick loop on the server thread (20 ticks a second), which is also an executor of queued work.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.collect.ImmutableList;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.brigadier.CommandDispatcher;

import velrifen.base.mixins.common.server.MinecraftServerMixin;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ICommandSource;
import net.minecraft.network.ServerStatusResponse;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.resources.ResourcePackList;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.border.IBorderListener;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.chunk.listener.IChunkStatusListenerFactory;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.DerivedWorldInfo;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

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
	protected final BlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();
	protected Commands commands;
	protected final PlayerList playerList = new PlayerList();
	protected final ServerStatusResponse statusResponse = new ServerStatusResponse();
	protected String motd = "A Minecraft Server";
	protected long nextTickTime;
	protected volatile boolean running = true;
	protected volatile boolean ready;
	protected volatile boolean stopped;
	/** what ended the server thread, if it failed */
	protected volatile Throwable crash;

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

	/** runServer: init, then a tick every 50 ms (queued work runs in the tick and while waiting for the next) until halted; then FMLServerStoppingEvent and the save */
	protected void func_240802_v_() {
		boolean started = false;
		try {
			if (func_71197_b()) {
				started = true;
				nextTickTime = Util.func_211177_b();
				MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(this));
				ready = true;
				while (running) {
					long behind = Util.func_211177_b() - nextTickTime;
					// Warns and skips the missed ticks whenever it is over 2000 ms behind, while
					// Minecraft does so only once 15 seconds have passed since its last such
					// warning.
					if (behind > 2000L) {
						LOGGER.warn("Can't keep up! Is the server overloaded? Running {}ms or {} ticks behind", behind, behind / 50L);
						nextTickTime += behind / 50L * 50L;
					}
					nextTickTime += 50L;
					func_71217_p(() -> Util.func_211177_b() < nextTickTime);
					long wait;
					while (running && (wait = nextTickTime - Util.func_211177_b()) > 0) {
						Runnable task = pendingTasks.poll(wait, TimeUnit.MILLISECONDS);
						if (task != null)
							runTask(task);
					}
				}
			}
		} catch (Throwable e) {
			// Keeps the failure and logs it, unlike Minecraft, which also writes a crash report
			// file.
			crash = e;
			LOGGER.error("Encountered an unexpected exception", e);
		} finally {
			try {
				if (started)
					MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(this));
			} catch (Throwable e) {
				LOGGER.error("Exception stopping the server", e);
			} finally {
				func_71260_j();
				ServerLifecycleHooks.setCurrentServer(null);
				stopped = true;
			}
		}
	}

	/** init: FMLServerAboutToStartEvent, the worlds, the commands (RegisterCommandsEvent), FMLServerStartingEvent */
	protected boolean func_71197_b() throws IOException {
		ServerLifecycleHooks.setCurrentServer(this);
		MinecraftForge.EVENT_BUS.post(new FMLServerAboutToStartEvent(this));
		// Loads no spawn chunks after creating the worlds, unlike Minecraft, which prepares the
		// spawn area before the server starts.
		func_240787_a_(chunkStatusListenerFactory.create(11));
		commands = new Commands();
		addHostCommands(commands.func_197054_a());
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.func_197054_a()));
		MinecraftForge.EVENT_BUS.post(new FMLServerStartingEvent(this));
		return true;
	}

	/** the commands the server itself brings, registered before the mods' */
	protected void addHostCommands(CommandDispatcher<CommandSource> dispatcher) {
	}

	/** createWorlds: one world per dimension of the generator settings (the overworld first, whose border the others follow), each posting WorldEvent.Load */
	protected void func_240787_a_(IChunkStatusListener listener) throws IOException {
		if (serverConfig == null)
			return;
		DimensionGeneratorSettings settings = serverConfig.func_230418_z_();
		long seed = BiomeManager.func_235200_a_(settings.func_236221_b_());
		Registry<Dimension> dimensions = settings.func_236224_e_();
		List<RegistryKey<World>> keys = new ArrayList<>();
		keys.add(World.field_234918_g_);
		for (Dimension dimension : dimensions) {
			RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_, dimensions.func_177774_c(dimension));
			if (key != World.field_234918_g_)
				keys.add(key);
		}
		for (RegistryKey<World> key : keys) {
			Dimension dimension = dimensions.func_230516_a_(RegistryKey.func_240903_a_(Registry.field_239700_af_, key.func_240901_a_()));
			Path folder = DimensionType.func_236031_a_(key, storageSource.func_237285_a_(FolderName.field_237253_i_).toFile()).toPath();
			for (String sub : new String[] { "region", "poi", "data" })
				Files.createDirectories(folder.resolve(sub));
			// Sets no initial spawn, unlike Minecraft, which picks a spawn point here when the
			// overworld's info is not yet initialized.
			ServerWorld world = new ServerWorld(this, this, storageSource, key == World.field_234918_g_ ? serverConfig.func_230407_G_() : new DerivedWorldInfo(serverConfig, serverConfig.func_230407_G_()), key, dimension.func_236063_b_(), listener, dimension.func_236064_c_(), settings.func_236227_h_(), seed, ImmutableList.of(), key == World.field_234918_g_);
			worlds.put(key, world);
			if (key != World.field_234918_g_)
				worlds.get(World.field_234918_g_).func_175723_af().func_177737_a(new IBorderListener.Impl(world.func_175723_af()));
			markWorldsDirty();
			MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
		}
	}

	/** tick: ServerTickEvent START, the queued work, each world (between WorldTickEvent START and END), ServerTickEvent END */
	protected void func_71217_p(BooleanSupplier hasTimeLeft) {
		// Never autosaves, unlike Minecraft, which also saves all worlds every 6000 ticks.
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
		runPendingTasks();
		for (ServerWorld world : func_212370_w()) {
			MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, world));
			world.func_72835_b(hasTimeLeft);
			MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, world));
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	/** stopServer: saves every world, posts WorldEvent.Unload and closes it, then writes level.dat */
	protected void func_71260_j() {
		LOGGER.info("Saving worlds");
		for (ServerWorld world : new ArrayList<>(worlds.values())) {
			try {
				world.func_217445_a(null, true, false);
				MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
				world.close();
			} catch (Throwable e) {
				LOGGER.error("Exception closing the world {}", world.func_234923_W_().func_240901_a_(), e);
			}
		}
		if (serverConfig != null && storageSource != null)
			storageSource.func_237287_a_(registries, serverConfig);
	}

	/** queues work for the server thread */
	@Override
	public void execute(Runnable task) {
		// Always queues, while Minecraft's server runs a task at once when execute is called on
		// the server thread outside another task.
		pendingTasks.add(task);
	}

	/** runs the work queued for the server thread */
	protected void runPendingTasks() {
		Runnable task;
		while ((task = pendingTasks.poll()) != null)
			runTask(task);
	}

	private void runTask(Runnable task) {
		try {
			task.run();
		} catch (Exception e) {
			LOGGER.error("Error executing task on Server", e);
		}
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
		// Stays false until init ends, unlike Minecraft, where it is true from construction until
		// shutdown begins.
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

	/** getCommandManager */
	public Commands func_195571_aL() {
		return commands;
	}

	/** getCommandSource: the console, at the overworld spawn, permission level 4, named "Server", answered through sendMessage */
	public CommandSource func_195573_aM() {
		ServerWorld overworld = func_241755_D_();
		BlockPos spawn = overworld == null ? BlockPos.field_177992_a : overworld.func_241135_u_();
		return new CommandSource(this, new Vector3d(spawn.func_177958_n(), spawn.func_177956_o(), spawn.func_177952_p()), overworld, 4, "Server", new StringTextComponent("Server"), this, null);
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
