/*
 * Entry point of the chunkpregen mod, wiring everything up from its constructor. The constructor
 * registers this object on both the mod bus (the two @SubscribeEvent methods) and the game bus,
 * plus method-reference listeners for server start, server stop and command registration. It also
 * initializes config, task registries, networking, tracking and command argument types. Later
 * lifecycle events finish setup: on load completion the server manager and permission nodes; on
 * server start the watchdog and disk-write tweaks and per-world config loading, undone on server
 * stop. getValidActions and canDoAction answer per-player permission questions from the config's
 * rule map.
 */
package velrifen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.command.arguments.ArgumentSerializer;
import net.minecraft.command.arguments.ArgumentTypes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.resources.SimpleReloadableResourceManager;
import net.minecraft.server.ServerPropertiesProvider;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.PropertyManager;
import net.minecraft.server.dedicated.ServerProperties;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.permission.DefaultPermissionLevel;
import net.minecraftforge.server.permission.PermissionAPI;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.base.mixins.common.server.DedicatedServerMixin;
import velrifen.base.mixins.common.server.ServerPropertiesMixin;
import velrifen.client.ClientHandler;
import velrifen.client.info.IProcessorInfo;
import velrifen.client.utils.BiomeColors;
import velrifen.client.utils.StructureIcons;
import velrifen.common.MiniMapStorage;
import velrifen.common.commands.PregenCommand;
import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.DimensionManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.structures.StructureManager;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.config.FileSystemWatcher;
import velrifen.common.utils.config.impl.PerWorldProxy;
import velrifen.common.utils.config.impl.internal.ConfigLogger;
import velrifen.common.utils.config.impl.internal.EventHandler;
import velrifen.common.utils.config.internal.PermissionRule;
import velrifen.common.utils.misc.PregenAction;
import velrifen.common.utils.plugins.PluginLoader;

@Mod("chunkpregen")
public class ChunkVelrifen {
	
	/**
	 * Assigned in the constructor, so it stays null until the mod loader builds this class.
	 */
	public static ChunkVelrifen INSTANCE;
	public static Logger LOGGER = LogManager.getLogger("Chunk Velrifen");
	
	
	/**
	 * One worker per processor: with an unbounded LinkedBlockingQueue the pool never grows past its
	 * core size, so the core size is the maximum, and idle workers still exit after one second.
	 * Submissions queue without limit and are not rejected.
	 */
	public static final ExecutorService CHUNK_PROCESS_QUEUE = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),Runtime.getRuntime().availableProcessors(),1, TimeUnit.SECONDS,new LinkedBlockingQueue<>());
	static {
		((ThreadPoolExecutor)CHUNK_PROCESS_QUEUE).allowCoreThreadTimeOut(true);
	}
	/**
	 * Watches the config directory and routes file events to EventHandler.INSTANCE; load and
	 * unload below iterate the configs it tracks.
	 */
	public static final FileSystemWatcher FILE_WATCHER = new FileSystemWatcher(new ConfigLogger(LOGGER),FMLPaths.CONFIGDIR.get(),EventHandler.INSTANCE);
	public static final PluginLoader PLUGINS = new PluginLoader();
	
	public ChunkVelrifen() {
		INSTANCE=this;
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		// Registering the instance on the mod bus is what delivers
		// onClientLoad(FMLClientSetupEvent) and onLoadComplete, the only methods marked
		// @SubscribeEvent.
		bus.register(this);
		// Config is initialized here, before any server or command event can fire, so the
		// listeners below can read its values.
		PregenConfig.INSTANCE.init();
		MinecraftForge.EVENT_BUS.register(this);
		MinecraftForge.EVENT_BUS.addListener(this::load);
		MinecraftForge.EVENT_BUS.addListener(this::unload);
		MinecraftForge.EVENT_BUS.register(StructureManager.INSTANCE);
		MinecraftForge.EVENT_BUS.register(ClientHandler.INSTANCE);
		MinecraftForge.EVENT_BUS.register(EventHandler.INSTANCE);
		MinecraftForge.EVENT_BUS.register(MiniMapStorage.INSTANCE);
		MinecraftForge.EVENT_BUS.addListener(this::onServerStart);
		MinecraftForge.EVENT_BUS.addListener(this::onCommandLoad);
		MinecraftForge.EVENT_BUS.addListener(DimensionManager.INSTANCE::onServerStarting);
		// The no-argument onClientLoad reads the Minecraft client singleton, so it and the
		// resource-reload hook are set up only on the client distribution.
		if(FMLEnvironment.dist.isClient()) {
			bus.addListener(this::onResourceReloadRegister);
			onClientLoad();
		}
		ITask.init();
		IDeletionTask.init();
		IProcessorInfo.init();
		NetworkManager.INSTANCE.init();
		ServerTracker.INSTANCE.init();
		this.registerArguments();
		// The display-test predicate returns true for every remote version string and flag, so a
		// version mismatch is never reported for this mod.
		ModLoadingContext.get().registerExtensionPoint(ExtensionPoint.DISPLAYTEST, () -> Pair.of((Supplier<String>) () -> "OHNOES\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31", (BiPredicate<String, Boolean>) (s,b) -> true));
	}
	
	/**
	 * Ties each custom command argument type to a namespaced id and a serializer built from its
	 * factory method; this runs in the constructor, ahead of onCommandLoad building the command
	 * tree that uses them.
	 */
	public void registerArguments() {
		ArgumentTypes.func_218136_a("chunkpregen:pregen_coord",CenterArgument.class, new ArgumentSerializer(CenterArgument::center));
		ArgumentTypes.func_218136_a("chunkpregen:pregen_radius",RadiusArgument.class, new ArgumentSerializer(RadiusArgument::integer));
	}
	
	/**
	 * Called from onLoadComplete; every node defaults to operator level, so other players need the
	 * permission system to grant them.
	 */
	public void registerPermissions() {
		PermissionAPI.registerNode("pregen.retrogen", DefaultPermissionLevel.OP, "allows to set Retrogen Permissions");
		PermissionAPI.registerNode("pregen.mass.deletion", DefaultPermissionLevel.OP, "allows to remove Entities/TileEntities in mass");
		PermissionAPI.registerNode("pregen.chunkscraping", DefaultPermissionLevel.OP, "allows to scan the entire loaded world for detailed data");
		PermissionAPI.registerNode("pregen.commands", DefaultPermissionLevel.OP, "allows to use In-Gui-Commands");
		PermissionAPI.registerNode("pregen.world_gui", DefaultPermissionLevel.OP, "allows to access the InGui WorldData");
	}

	/**
	 * A player passing the level-4 func_211513_k check gets every PregenAction; otherwise the
	 * config rule keyed by func_110124_au decides.
	 */
	public static List<PregenAction> getValidActions(PlayerEntity player){
		if(player.func_211513_k(4)) {
			// values() returns a new array on each call, so wrapping it without copying leaves the
			// enum untouched even if the caller changes the list.
			return ObjectArrayList.wrap(PregenAction.values());
		}
		PermissionRule rule = PregenConfig.INSTANCE.permissionRules.get(player.func_110124_au());
		// With no rule the player gets an empty list that cannot be modified; with a rule, a
		// mutable copy of its actions.
		return rule == null ? ObjectLists.emptyList() : new ObjectArrayList<>(rule.getActions());
	}
	
	/**
	 * Uses the same two-step check as getValidActions, but tests a single action: operator level
	 * first, then the player's rule, and false when there is none.
	 */
	public static boolean canDoAction(PlayerEntity player, PregenAction action) {
		if(player.func_211513_k(4)) {
			return true;
		}
		PermissionRule rule = PregenConfig.INSTANCE.permissionRules.get(player.func_110124_au());
		return rule == null ? false : rule.hasAction(action);
	}
	
	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onClientLoad(FMLClientSetupEvent setup) {
		ClientHandler.INSTANCE.initClient();
		EventHandler.INSTANCE.onConfigsLoaded();
	}
	
	@SubscribeEvent
	public void onLoadComplete(FMLLoadCompleteEvent event) {
		ServerManager.INSTANCE.init();
		this.registerPermissions();
	}

	public void onServerStart(FMLServerAboutToStartEvent event) {
		// Skipped when the config disables the override or the server is not a DedicatedServer
		// that passes func_71262_S.
		if(!PregenConfig.INSTANCE.disableWatchDogOverride.get() && event.getServer().func_71262_S() && event.getServer() instanceof DedicatedServer) {
			ServerPropertiesProvider provider = ((DedicatedServerMixin)event.getServer()).getSettingsProvider();
			// 600000 ms equals TimeUnit.MINUTES.toMillis(10) used below, so the rewrite happens
			// only when the current limit is under ten minutes, and a server already at ten
			// minutes or more is left alone.
			if(provider != null && provider.func_219034_a().field_218998_K < 600000) {
				// The lambda ignores the current properties and rereads server.properties from the
				// working directory, replacing max-tick-time with 600000 before rebuilding
				// ServerProperties.
				provider.func_219033_a(p -> {
					Properties props = PropertyManager.func_218969_b(Paths.get("server.properties"));
					props.put("max-tick-time", Long.toString(TimeUnit.MINUTES.toMillis(10)));
					return new ServerProperties(props,event.getServer().func_244267_aX());
				});
				LOGGER.info("Upgraded Server Watchdog time from 1 Minute to 10 Minutes to ensure Heavy ModPacks do not crash due to lag");
			}
		}
		// The watchdog step above runs regardless; this flag only skips the chunk-write changes
		// that follow.
		if(PregenConfig.INSTANCE.disableDiskProtection.get()) {
			return;
		}
		//Disable synchronous chunk writes
		if(event.getServer() instanceof DedicatedServer) {
			((ServerPropertiesMixin)((DedicatedServerMixin)event.getServer()).getSettingsProvider().func_219034_a()).setSyncChunkWrites(false);
		}
		else if(event.getServer() instanceof IntegratedServer) {
			// An integrated server takes this client-only path, which sets a field of the client's
			// option object to false, while a dedicated server changes its property object
			// instead.
			fixClient();
		}
	}
	
	@OnlyIn(Dist.CLIENT)
	private void fixClient() {
		Minecraft.func_71410_x().field_71474_y.field_241568_aS_ = false;
	}

	//Client
	@OnlyIn(Dist.CLIENT)
	private void onClientLoad() {
		// The cast requires the client resource manager to be a SimpleReloadableResourceManager;
		// BiomeColors is then added as a reload listener.
		SimpleReloadableResourceManager manager = (SimpleReloadableResourceManager) Minecraft.func_71410_x().func_195551_G();
		manager.func_219534_a(BiomeColors.INSTANCE);
	}
	
	/**
	 * Listens on the mod bus for particle factory registration and uses it as the point to add
	 * StructureIcons as a reload listener and initialize it with the client's func_110434_K
	 * result.
	 */
	@OnlyIn(Dist.CLIENT)
	public void onResourceReloadRegister(ParticleFactoryRegisterEvent event) {
		((SimpleReloadableResourceManager) Minecraft.func_71410_x().func_195551_G()).func_219534_a(StructureIcons.INSTANCE);
		StructureIcons.INSTANCE.init(Minecraft.func_71410_x().func_110434_K());
	}
	
	public void onCommandLoad(RegisterCommandsEvent event){
		// The advancedArguments config value is read each time commands are registered, so a
		// change applies at the next registration.
		PregenCommand.registerCommand(event.getDispatcher(), PregenConfig.INSTANCE.advancedArguments.get());
	}
	
	/**
	 * Only configs whose proxy PerWorldProxy.isProxy accepts are loaded as a server starts; unload
	 * mirrors this on stop, so per-world configs follow each server session.
	 */
	public void load(FMLServerAboutToStartEvent event) {
		for(ConfigHandler handler : ChunkVelrifen.FILE_WATCHER.getAllConfigs()) {
			if(PerWorldProxy.isProxy(handler.getProxy())) {
				handler.load();
			}
		}
	}
	
	/**
	 * Unloads the same subset that load selected, so each per-world config is released when its
	 * server stops.
	 */
	public void unload(FMLServerStoppingEvent event) {
		for(ConfigHandler handler : ChunkVelrifen.FILE_WATCHER.getAllConfigs()) {
			if(PerWorldProxy.isProxy(handler.getProxy())) {
				handler.unload();
			}
		}
	}
	
}
