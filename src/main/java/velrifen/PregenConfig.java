/*
 * Builds the mod's whole configuration tree and keeps it in one shared instance whose public
 * fields the rest of the program reads. `init()` creates a config called "base" and binds it to
 * the file watcher under a "pregen" folder. It then fills a "common" section and a "client"
 * section with entries, and turns two parsed arrays into views keyed by dimension and by player.
 * Only after all of that does it register the handler, give plugins their own section and fire
 * their load event. The entry fields stay null until `init()` has run, so it must be called before
 * any of them are read. `storeSpeed` later rewrites the speed cache and saves the file.
 */
package velrifen;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.fml.loading.FMLEnvironment;

import velrifen.base.api.Align;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.utils.Lod;
import velrifen.common.utils.config.config.Config;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.config.ConfigSection;
import velrifen.common.utils.config.config.ConfigSettings;
import velrifen.common.utils.config.config.MappedConfig;
import velrifen.common.utils.config.gui.api.BackgroundTypes;
import velrifen.common.utils.config.internal.DimensionSuggestion;
import velrifen.common.utils.config.internal.PermissionRule;
import velrifen.common.utils.config.internal.PregenOverlay;
import velrifen.common.utils.config.internal.SpeedEntry;
import velrifen.common.utils.plugins.IPlugin;

public class PregenConfig
{
	
	/**
	 * The one shared instance; the private constructor below keeps any other from being made, and
	 * its entries are only filled in by `init()`.
	 */
	public static final PregenConfig INSTANCE = new PregenConfig();
	
	/**
	 * Set in `init()` from the file watcher; `getHandler`, `save` and `storeSpeed` all use it, so
	 * calling them before `init()` dereferences null.
	 */
	ConfigHandler handler;
	
	public ConfigEntry.IntValue                     threadingRule;
	public ConfigEntry.IntValue                     playerLimit;
	public ConfigEntry.IntValue                     deletionTimeLimit;
	public ConfigEntry.BoolValue                    threadScheduler;
	public ConfigEntry.BoolValue                    autoRestart;
	public ConfigEntry.BoolValue                    disableDiskProtection;
	public ConfigEntry.BoolValue                    disableWatchDogOverride;
	public ConfigEntry.BoolValue                    disableMemoryLeakFix;
	public ConfigEntry.BoolValue                    advancedArguments;
	public ConfigEntry.BoolValue                    showDockerWarning;
	public ConfigEntry.BoolValue                    enableLoginWarning;
	public ConfigEntry.BoolValue                    enableMemoryProtector;
	public ConfigEntry.IntValue                     requiredFreeMemory;
	public ConfigEntry.IntValue                     poiLimit;
	/**
	 * Keyed view of the "player-permissions" array, using each rule's player UUID as the key and
	 * the rule itself as the value.
	 */
	public MappedConfig<UUID, PermissionRule>            permissionRules;
	/**
	 * Raw list of recorded speeds; `storeSpeed` replaces it wholesale and `mappedSpeedConfig` is
	 * the keyed view built from it.
	 */
	public ConfigEntry.ParsedArray<SpeedEntry>      speedConfig;
	public MappedConfig<RegistryKey<World>, SpeedEntry>   mappedSpeedConfig;
	public ConfigEntry.EnumList<ChunkLogger>        loggerOrder;
	public ConfigEntry.BoolValue                    forceServerTranslation;
	public ConfigEntry.BoolValue                    userProtection;
	public ConfigEntry.BoolValue                    tracker;
	
	
	/**
	 * Unlike the entry fields, both overlay objects exist from construction; `init()` only
	 * attaches their settings to a section.
	 */
	public PregenOverlay  pregenOverlay  = new PregenOverlay();
	public ConfigEntry.IntValue                     tooltipDelay;
	public ConfigEntry.EnumValue<BackgroundTypes>   backgrounds;
	public ConfigEntry.BoolValue                    ingame_background;
	public ConfigEntry.BoolValue                    cleanupPreview;
	
	public PregenOverlay  trackerOverlay = new PregenOverlay();
	public ConfigEntry.StringValue                  detailDimension;
	
	public ConfigEntry.BoolValue    miniMap;
	public ConfigEntry.BoolValue    miniMapHover;
	public ConfigEntry.EnumValue<Lod> miniMapLod;
	
	private PregenConfig()
	{
	}
	
	
	/**
	 * Order matters here: the handler must exist before the mapped configs are built from it, and
	 * every entry is added before `handler.register()`.
	 */
	public void init()
	{
		
		Config config = new Config("base");
		// Created first because `createdMappedConfig` for speeds and permissions takes this
		// handler as an argument.
		this.handler = ChunkVelrifen.FILE_WATCHER.createConfig(config, ConfigSettings.withFolder("pregen"));
		
		ConfigSection common = config.add("common");
		
		tracker = common.addBool("enable-profiler", true, "Defines if the Profiler should run in the Background or not");
		
		ConfigSection commands = common.addSubSection("commands");
		
		// The default depends on the running side: true on a client distribution, false on a
		// dedicated server.
		advancedArguments = commands.addBool("advanced-commands", FMLEnvironment.dist.isClient(), "Defines if better command arguments should be used that support Autocompletion better.", "When enabled it requires the mod to be installed on the client too");
		
		userProtection = commands.addBool("user-protection", true, "Defines if the User Protection should be enabled", "This is done due to people frequently generating with blocks in mind when everything is in chunks", "And this ususally leads to way bigger worlds and flodding harddrives");
		
		ConfigSection gen = common.addSubSection("generator");
		
		// The range 0..2 matches exactly the three rules listed in the description, so any other
		// stored value is out of range.
		this.threadingRule = gen.addInt("threading-rule", 2, "Defines how many dimensions can be generated based on how many threads the CPU has.", "This is done due to how many threads mc takes, on average 1.5-2 can be required", "0: 1 Dimension generator no matter the CPU threads", "1: 1 Dimension per 2 CPU Threads", "2: 1 Dimension per 1.5 CPU Threads").setRange(0, 2);
		
		this.threadScheduler = gen.addBool("advanced-thread-scheduler", true, "Defines if the Terrain & Post processing step should be split from each other.", "This is done because Terrain gen is usually (not anymore) faster then Post Processing", "Allowing the CPU to do more work and less waiting.");
		
		// Both the default and the minimum are -1, so -1 is the lowest accepted value.
		this.playerLimit = gen.addInt("player-limit", -1, "Define if the velrifen should be paused if the player amount is reached").setMin(-1);
		
		this.autoRestart = gen.addBool("auto-restart-tasks", false, "Defines if the Velrifen should auto continue Tasks if the server restarts for any reason.","This doesn't automatically restart the game");
		
		// Acts as a cache of past measurements used for ETA estimates, not a limit on speed; its
		// defaults come from `SpeedEntry.getDefaultValues()`.
		this.speedConfig = gen.addParsedArray("pregen-speeds", SpeedEntry.getDefaultValues(), SpeedEntry.getSerializer(), "This is a cache that stores last recorded pregen speeds.", "This is used to generate Estimate Predictions for ETA of how long a task should take.", "This isn't a config that sets how fast the velrifen should run, but a config that keeps track of how fast they have been in the past", "Default values are 1 chunk a tick, because it is at the center of the possible ranges.");
		
		// Each entry is keyed by `getDimension()`, and `Function.identity()` makes the map value
		// the `SpeedEntry` itself.
		this.mappedSpeedConfig = speedConfig.createdMappedConfig(handler, SpeedEntry::getDimension, Function.identity());
		
		ConfigSection deletion = common.addSubSection("deleter");
		
		// Time budget in milliseconds per tick, clamped to 1..1000 with a default of 10.
		this.deletionTimeLimit = deletion.addInt("deletion-time", 10, "Defines how many Milliseconds per tic the Deletor has to do it's work.").setRange(1, 1000);
		
		ConfigSection tweaks = common.addSubSection("tweaks");
		
		this.enableLoginWarning = tweaks.addBool("enable-login-warning", true, "Enables that the Server Preview Text in the Multiplayer Screen gets a Warning that if a Velrifen is running", "With a ETA Included so players who want to know how long it will take.", "Once the Velrifen is done or this is disabled the Original Text will be restored!");
		
		this.disableDiskProtection = tweaks.addBool("disable-disk-protection", false, "Defines if a Small change that minecraft added to chunk writing should be not fixed.", "Said change simply ensures that everything is written in sync to disk.", "This may lead to less chunk corruption.", "Chunk Pregen disables this change due to how much more it strains the storage the data is written to.", "To the Point where damaging your hardware isn't out of the question", "1.12 and older ran without this small change and world corruption wasn't an issue to begin.", "Setting this to \"True\", will remove the disabling of the setting. Do it at your own risk");
		
		this.disableWatchDogOverride = tweaks.addBool("disable-watchdog-override", false, "Defines if the Watchdog override should be disabled", "Said override increases the to much lag time from 60 seconds to 10 minutes.", "While for vanilla it isn't nessesary for modded this still is.", "This reduces the amount of crashes due to worldgen lag and ensures that there is still a fail safe present");
		
		this.disableMemoryLeakFix = tweaks.addBool("disable-poi-memory-leak-fix", false, "Disables a Fix that prevents Minecraft from leaking Memory with the Points of Interest system", "This fix is incompatible with Lithium and Lithium Ports and can be fixed by disabling the \"ai.poi\" section in their Mixin Configs or by disabling this", "When this is disabled your Maximum Pregeneration Radius is a lot smaller due to the memory leaks. So if you plan larger scale pregenerations this fix shouldn't be disabled");
		
		// The default of 100000 sits above the minimum of 50000, so lowering it only works down to
		// half the default.
		this.poiLimit = tweaks.addInt("poi-limit", 100000, "During Pregeneration Points of Interest (poi) accumulate until you run out of memory", "Because minecraft never unloads them chunk pregen has to do that.", "This config decides how many of them it keeps alive so the game won't crash", "Keeping to little on can cause crashes because minecraft and chunk pregen fight over how many of them are alive", "So having a decent buffer, especially if players are online, is a good idea","The default is set so it should cover 99% of the cases").setMin(50000);
		
		this.showDockerWarning = tweaks.addBool("show-docker-warning", true, "Defines if Chunk Pregen should throw warnings if it discovers a badly configured Docker Container that would lead to lag issues");
		
		this.enableMemoryProtector = tweaks.addBool("enable-memory-protector", true, "Defines if the Memory Protector should be enabled", "If your Game runs out of Ram during Pregen. Instead of causing World Corruption the Velrifen then will instead save the game and Kill the Process", "Then when the game restarted it will continue with fresh free ram.", "This is not nessesary for every pregeneration, but if you do a large one that takes days and you have world corruption that is the last thing you want!");
		
		// Has a minimum of 32 and a default of 384.
		this.requiredFreeMemory = tweaks.addInt("required-free-memory", 384, "How low the free memory for 30 second should be before the trigger kicks in.").setMin(32);
		
		ConfigSection customization = common.addSubSection("customization");
		
		// The default list holds every `ChunkLogger` constant in declaration order; users can drop
		// or reorder entries.
		this.loggerOrder = customization.addEnumList("logger-order", ObjectArrayList.wrap(ChunkLogger.values()), ChunkLogger.class, "Defines what is send in the chat Spam during the pregneration", "This entries can be removed/reordered/added as you wish");
		
		
		// Starts empty, so no extra permissions exist until rules are added to the file.
		ConfigEntry.ParsedArray<PermissionRule> permissions = customization.addParsedArray("player-permissions", new ObjectArrayList<>(), PermissionRule.createPermissions(), "Defines the Permissions clients can use", "Chunk Pregen comes with certain features that access server information, and sometimes you don't want to give OP rights since that will give access to everything", "The permission system is ment to give controlled access to features");
		
		// Same pattern as the speed cache: the key comes from `getPlayer()`, and the value is the
		// `PermissionRule` unchanged.
		this.permissionRules = permissions.createdMappedConfig(handler, PermissionRule::getPlayer, Function.identity());
		
		this.forceServerTranslation = customization.addBool("force-server-translation", false, "Defines if translations should be done serverside.", "This can address problems if the mod isn't installed on the client side.", "While this shouldn't happen it is nice to have a backup option", "Translation support should work 100% fine in singleplayer or if the mod is installed on the client when in a multiplayer session");
		
		ConfigSection client = config.add("client");
		
		// Milliseconds, with no upper bound and a minimum of 0.
		this.tooltipDelay = client.addInt("tooltip-delay", 200, "Defines the delay when the Tooltip in guis shows up, number is in milliseconds","This doesn't apply to the config itself!").setMin(0);
		
		this.cleanupPreview = client.addBool("cleanup-preview", true, "After a Preview world is finished, it resets the Daytime/Rain/Trader timers so you actually have a fresh start", "Note: It doesn't reset the 'gametime' due to minecraft heavily using it in savefiles and it should be a constant that isn't altered.","But this doesn't has a effect on how the world looks on start. But that number should only grow not shrink");
		
		// The pregen overlay gets its own sub-section and is initialised with true, `Align.START`
		// twice and scale 1.0.
		pregenOverlay.init(client.addSubSection("pregen-overlay"), true, Align.START, Align.START, 1.0);
		
		// The tracker overlay differs only in passing false and `Align.END` for the first
		// alignment, and it shares its section with the detail-dimension entry below.
		ConfigSection overlay = client.addSubSection("tracker-overlay");
		
		trackerOverlay.init(overlay, false, Align.END, Align.START, 1.0);
		
		// The cast is needed because the chained `addSuggestionProvider` call does not return the
		// `StringValue` type statically. The default is the string form taken from
		// `World.field_234918_g_`.
		this.detailDimension = (ConfigEntry.StringValue) overlay.addString("detailed-dimension", World.field_234918_g_.func_240901_a_().toString(), "Defines which dimension the Detailed info should be focusing on", "The Detail just shows additional stats that it tracks in the overlay").addSuggestionProvider(DimensionSuggestion.INSTANCE);
		
		ConfigSection miniMap = client.addSubSection("minimap");
		
		this.miniMap = miniMap.addBool("enable-minimap", true, "Defines if a Minimap next to the Pregen overlay should be enabled. This shows what has been generated");
		
		this.miniMapHover = miniMap.addBool("zoom-on-hover", true, "Defines if the MiniMap should zoom to the Center of the screen if you hover over it");
		
		// Defaults to `Lod.AUTO`.
		this.miniMapLod = miniMap.addEnum("minimap-lod", Lod.AUTO, Lod.class, "Defines which Lod (World of Detail) will be used for the MiniMap.", "The Lod basically defines how much Memory is used for the Texture of the Minimap. Since GPU ram is limited.", "There are 4 Lod modes.", "AUTO: Will ensure no more then 300MB of GPU ram is used for any MiniMap", "MAX: Will apply no lod whatsoever. At 1k Chunk Radius this will cost 4GB of GPU Ram", "HIGH: Will apply a 1/4th of the detail to the Map, which will result in 1GB GPU ram being used for 1k Chunks", "MEDIUM: Will apply 1/16th of the detail to the Map, which will result in 250MB GPU ram being used for 1k Chunks");
		
		this.backgrounds = client.addEnum("custom-background", BackgroundTypes.PLANKS, BackgroundTypes.class, "Allows to pick for a Custom Background for Configs");
	
		this.ingame_background = client.addBool("ingame-background", false, "Allows to set if the background is always visible or only if you are not in a active world");
		
		// Registration happens only after every entry above has been added.
		this.handler.register();
		
		// Plugins receive a separate "Plugins" section of the same config, added after
		// registration.
		ChunkVelrifen.PLUGINS.init(config.add("Plugins"));
		
		// The load event fires only once each plugin has been given its section by `init`.
		ChunkVelrifen.PLUGINS.fireEvent(IPlugin::load);
		
	}
	
	public ConfigHandler getHandler()
	{
		return handler;
	}
	
	public void save()
	{
		this.handler.save();
	}
	
	/**
	 * Example: a stored list [overworld 1.0, nether 0.5] with a call for nether at 2.0 ends as
	 * [overworld 1.0, nether 2.0], because re-putting a key in the linked map keeps its original
	 * position. A dimension not yet present is appended at the end, and duplicate dimensions
	 * already in the list collapse to the last one seen.
	 */
	public void storeSpeed(RegistryKey<World> dimension, float data)
	{
		// One entry per dimension, keeping the existing order; the new value replaces any previous one
		Map<RegistryKey<World>, SpeedEntry> entries = new Object2ObjectLinkedOpenHashMap<>();
		
		for(SpeedEntry entry : this.speedConfig.getValue())
		{
			entries.put(entry.getDimension(), entry);
		}
		
		entries.put(dimension, new SpeedEntry(dimension,data));
		
		// A fresh list built from the map's values replaces the previous list instead of editing
		// it in place.
		this.speedConfig.set(new ObjectArrayList<>(entries.values()));
		
		// Every call writes the whole configuration to disk, not just the speed entry.
		this.save();
	}
}
