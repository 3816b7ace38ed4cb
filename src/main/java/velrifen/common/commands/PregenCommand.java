/*
 * Registers the "pregen" command tree on a Brigadier dispatcher and implements the handlers that
 * its leaves run. registerCommand assembles the start, retrogen, info, scan, control and utils
 * branches from CommandBuilder pieces, builds the root once, and adds a separate pregen_info root
 * whose requirement is the negation of the main one. Handlers read arguments through a
 * CommandWrapper and check the named dimension where there is one. They hand task work to the
 * ServerManager and DimensionManager singletons or to TaskStorage, and report back through
 * feedback or error messages.
 */
package velrifen.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongPredicate;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.DimensionArgument;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.village.PointOfInterestData;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.common.base.GenTaskStorage;
import velrifen.common.base.SimpleTaskStorage;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.minitasks.AgeScan;
import velrifen.common.generator.minitasks.CorruptionScan;
import velrifen.common.generator.minitasks.ScanSize;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.DimensionManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class PregenCommand {

	/**
	 * Shared instance, needed because createSimpleTasks is an instance method, unlike the other
	 * builders called during registration.
	 */
	public static PregenCommand INSTANCE = new PregenCommand();
	
    public static void registerCommand(CommandDispatcher<CommandSource> dispatcher, boolean advArgs)
    {   
    	// Running the bare root with no subcommand prints the documentation message, and every
    	// child merged below inherits this root's requirement predicate.
    	CommandBuilder source = new CommandBuilder(Commands.func_197057_a("pregen").executes(CommandBuilder.action(PregenCommand::commandDocumentation)).requires(c->c.func_197034_c(3)));
    	// Groups the generation, deletion and benchmark start commands under one "start" literal
    	// before that literal is merged into the root.
    	CommandBuilder builder = new CommandBuilder("start");
    	builder.merge(GenCommand.INSTANCE.createGenStart(advArgs)).popTop();
    	builder.merge(DeletionCommand.createDeletionCommand(advArgs)).popTop();
    	builder.merge(BenchmarkCommand.createBenchmark(advArgs)).popTop();
		source.merge(builder).popTop();
		source.merge(RetrogenCommand.createRetogenCommand()).popTop();
		source.merge(InfoCommand.createInfoCommand()).popTop();
		source.merge(createScanTasks()).popTop();
		createControlTasks(source).popTop();
		source.merge(INSTANCE.createSimpleTasks(new CommandBuilder("utils"))).popTop();
		// Building happens only after every branch has been merged, so anything merged into source
		// after this line would not reach the dispatcher.
		dispatcher.getRoot().addChild(source.build());
		// The requirement here is the exact negation of the one on the main root, so any source
		// gets exactly one of the two roots, and those without access get only a permission
		// message.
		dispatcher.getRoot().addChild(Commands.func_197057_a("pregen_info").requires(c->!c.func_197034_c(3)).executes(CommandBuilder.action(PregenCommand::permissionInfo)).build());
    }
    
    static CommandBuilder createScanTasks()
    {
    	CommandBuilder builder = new CommandBuilder("scan");
    	// The three scan literals share the same dimension argument and differ only in which
    	// handler starts which mini task.
    	builder.literal("worldsize").arg("dimension", DimensionArgument.func_212595_a(), PregenCommand::scanSize).pop(2);
    	builder.literal("worldage").arg("dimension", DimensionArgument.func_212595_a(), PregenCommand::scanAge).pop(2);
    	builder.literal("worldcorruption").arg("dimension", DimensionArgument.func_212595_a(), PregenCommand::scanCorruption);
    	return builder;
    }
    
    static CommandBuilder createControlTasks(CommandBuilder source)
    {
    	// The gen and deletion listings hang off "taskList", so one list node offers both.
    	source.literal("taskList").literal("gen",PregenCommand::listGenTasks).pop();
    	source.literal("deletion",PregenCommand::listDeletionTasks).popTop();
		// The same consumer is attached to the bare literal and to the literal plus argument, so
		// omitting the name passes null to the manager, which then decides what a nameless pause
		// or resume means.
		Consumer<CommandWrapper> cmd = w->ServerManager.INSTANCE.pauseTask(w.getOrDefault("Task Name", String.class, null), w::sendFeedBackMessage);
		source.literal("pause", cmd).arg("Task Name", StringArgumentType.word(), cmd).popTop();
		cmd = w->ServerManager.INSTANCE.resumeTask(w.getOrDefault("Task Name", String.class, null), w::sendFeedBackMessage);
		source.literal("resume", cmd).arg("Task Name", StringArgumentType.word(), cmd).popTop();
		source.literal("continue", PregenCommand::continueAny);
		// Suggestions for continue and clear offer all stored tasks, while stop below offers only
		// active ones, since only those can be stopped.
		source.arg("Task Name", StringArgumentType.word(), CommandBuilder.suggestions(TaskStorage::getTasks), PregenCommand::continueTask).popTop();
		source.literal("stop",PregenCommand::stopAll);
		source.arg("Task Name", StringArgumentType.word(), CommandBuilder.suggestions(TaskStorage::getActiveTasks), PregenCommand::stopTask);
		// The optional boolean reuses stopTask, which reads it with a default of false, so "stop
		// <name>" and "stop <name> false" behave the same.
		source.arg("Delete Task", BoolArgumentType.bool(), PregenCommand::stopTask).popTop();
		source.literal("clear", PregenCommand::clearTask);
		source.arg("Task Name", StringArgumentType.word(), CommandBuilder.suggestions(TaskStorage::getTasks), PregenCommand::clearTask).popTop();
		source.literal("processors",PregenCommand::processorCount).popTop();
		return source;
    }
    
    protected CommandBuilder createSimpleTasks(CommandBuilder source)
    {	
    	source.literal("dimensions").literal("info", PregenCommand::infoDimensions).pop();
    	source.literal("disable").arg("dim", DimensionArgument.func_212595_a(), PregenCommand::disableDimension).pop(2);
    	// Enable takes its suggestions from the DimensionManager registry rather than the default
    	// dimension list the disable branch uses.
    	source.literal("enable").arg("dim", DimensionArgument.func_212595_a(), CommandBuilder.resourceSuggestions(DimensionManager.DimensionRegistry::getDims),  PregenCommand::enableDimension).popTop();
    	source.literal("profiler").literal("enable", PregenCommand::enableTracker).pop().literal("disable", PregenCommand::disableTracker).popTop();
    	source.literal("gc", PregenCommand::gc).popTop();
    	source.literal("cleanpois").arg("dim", DimensionArgument.func_212595_a(), PregenCommand::cleanPois).popTop();
    	return source;
    }
    
    /**
     * Sends a start and a finish message around System.gc(), which only requests a collection, so
     * the finish message does not prove memory was freed.
     */
    private static void gc(CommandWrapper source) {
		source.sendFeedBackMessage(TextUtil.translate("command.pregen_expansion.gc.start"));
		System.gc();
		source.sendFeedBackMessage(TextUtil.translate("command.pregen_expansion.gc.finish"));
	}

	/**
	 * toggle returns whether the state changed, which selects the success key or the matching
	 * ".error" key.
	 */
	private static void enableTracker(CommandWrapper source)
    {
    	source.sendFeedBackMessage(TextUtil.translate(ServerTracker.INSTANCE.toggle(true) ? "command.pregen_expansion.tracker.enable" : "command.pregen_expansion.tracker.enable.error"));
    }
    
    private static void disableTracker(CommandWrapper source)
    {
    	source.sendFeedBackMessage(TextUtil.translate(ServerTracker.INSTANCE.toggle(false) ? "command.pregen_expansion.tracker.disable" : "command.pregen_expansion.tracker.disable.error"));
    }
    
    /**
     * Refuses to run for an unknown dimension, then acts on the chunk provider before pruning the
     * cached POI storage so that nothing is dropped before that step completes.
     */
    private static void cleanPois(CommandWrapper wrapper)
    {
    	RegistryKey<World> dimension = wrapper.getDimension("dim");
		ServerWorld level = ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension);
		if(level == null)
		{
			wrapper.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		wrapper.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.pois.cleaning.start"));
		ServerChunkProvider cache = level.func_72863_F();
		cache.func_217210_a(true);
		wrapper.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.pois.cleaning.saved"));
		// The cast relies on the mixin being applied to the POI storage class, which exposes its
		// backing map of packed section positions.
		Long2ObjectMap<Optional<PointOfInterestData>> map = ((RegionSectionCacheMixin)cache.func_217231_i()).getStorage();
		// The deleted count is the size before minus the size after, so 120 cached sections with
		// 80 left reports 40.
		int deleted = map.size();
		// drop cached POI sections whose chunk has no loaded holder
		LongPredicate remover = pos->ChunkProcess.getHolder(cache, ChunkPos.func_77272_a(SectionPos.func_218173_b(pos), SectionPos.func_218153_d(pos))) == null;
		map.keySet().removeIf(remover);
		deleted -=map.size();
		wrapper.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.pois.cleaning.deleted", TextUtil.NUMBERS.format(deleted)));
    }
    
    /**
     * All three scan handlers verify the dimension first, then start a mini task under a fresh
     * random UUID and register the sender as a listener so that progress reaches them.
     */
    private static void scanAge(CommandWrapper wrapper) {
		RegistryKey<World> dimension = wrapper.getDimension("dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null)
		{
			wrapper.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		ServerManager.INSTANCE.startMiniTask(UUID.randomUUID(), new AgeScan(dimension, wrapper.getSenderId()));
		ServerManager.INSTANCE.updateListeners(wrapper.getSenderId(), true);
	}

	private static void scanCorruption(CommandWrapper wrapper) {
		RegistryKey<World> dimension = wrapper.getDimension("dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null)
		{
			wrapper.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		ServerManager.INSTANCE.startMiniTask(UUID.randomUUID(), new CorruptionScan(dimension, wrapper.getSenderId()));
		ServerManager.INSTANCE.updateListeners(wrapper.getSenderId(), true);
	}

	private static void scanSize(CommandWrapper wrapper) {
		RegistryKey<World> dimension = wrapper.getDimension("dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null)
		{
			wrapper.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		ServerManager.INSTANCE.startMiniTask(UUID.randomUUID(), new ScanSize(dimension, wrapper.getSenderId()));
		ServerManager.INSTANCE.updateListeners(wrapper.getSenderId(), true);	
	}

    /**
     * The click-me text carries a style with an open-link click event and blue formatting, and is
     * embedded as an argument in the outer message, which gets red formatting.
     */
    private static void commandDocumentation(CommandWrapper source)
    {
    	Style style = Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://docs.example/pregen/wiki")).func_240712_a_(TextFormatting.BLUE);
    	source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.documentation", TextUtil.translate("command.chunk_pregen.info.documentation.click_me").func_230531_f_().func_240703_c_(style)).func_240699_a_(TextFormatting.RED));
    }

    private static void permissionInfo(CommandWrapper source)
    {
    	source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.error.missing_permission"));
    }
    
    private static void disableDimension(CommandWrapper source)
    {
    	// Builds a registry key from the "dim" argument read as a resource location, and the
    	// manager reports the outcome through the feedback callback.
    	DimensionManager.INSTANCE.disableDimension(RegistryKey.func_240903_a_(Registry.field_239699_ae_,source.get("dim", ResourceLocation.class)), source::sendFeedBackMessage);
    }
    
    private static void enableDimension(CommandWrapper source)
    {
    	DimensionManager.INSTANCE.enableDimension(RegistryKey.func_240903_a_(Registry.field_239699_ae_,source.get("dim", ResourceLocation.class)), source::sendFeedBackMessage);
    }
    
    private static void infoDimensions(CommandWrapper source)
    {
    	source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.dimension.info"));
    }
    
    private static void processorCount(CommandWrapper source)
    {
    	// Reports the processor count the JVM sees alongside the count the ServerManager uses.
    	source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.misc.cpu",Runtime.getRuntime().availableProcessors(),ServerManager.INSTANCE.getProcessors()));
    }
    
    private static void continueTask(CommandWrapper source)
    {
    	// Unlike continueAny, this passes the sender id and the whole wrapper, so the manager can
    	// resume a named task on behalf of that sender.
    	ServerManager.INSTANCE.continueTask(source.getOrDefault("Task Name", String.class, null), source.getSenderId(), source);
    }
    
    private static void continueAny(CommandWrapper source)
    {
    	// No name is given here, so the choice of which task to continue is left to the manager.
    	ServerManager.INSTANCE.continueTask(source::sendFeedBackMessage);
    }
    
    private static void clearTask(CommandWrapper source)
    {
    	// The name is optional here, so a bare "clear" passes null to removeTask.
    	ServerManager.INSTANCE.removeTask(source.getOrDefault("Task Name", String.class, null), source);
    }
    
    private static void stopTask(CommandWrapper source)
    {
    	// A true Delete Task flag removes the task outright instead of stopping it, and the flag
    	// defaults to false when the argument is absent.
    	if(source.getOrDefault("Delete Task", Boolean.class, false))
    	{
    		ServerManager.INSTANCE.removeTask(source.get("Task Name", String.class), source);
    		return;
    	}
    	ServerManager.INSTANCE.stopTask(source.get("Task Name", String.class), source, false);
    }
    
    private static void stopAll(CommandWrapper source)
    {
    	// A null name with no sender-specific wrapper asks the manager to stop tasks in general
    	// rather than one named task.
    	ServerManager.INSTANCE.stopTask(null, source::sendFeedBackMessage, false);
    }
    
    private static void listGenTasks(CommandWrapper source)
    {
    	// The flag is cleared by the first stored task, so the red "no tasks" error appears only
    	// when storage is empty. For example, three tasks with one active give three lines, one of
    	// them marked active, and no error.
    	boolean nothingFound = true;
    	GenTaskStorage storage = TaskStorage.getGenStorage();
    	for(String s : storage.getTasks())
    	{
    		nothingFound = false;
    		ITask task = storage.getTask(s);
    		// The active marker is appended to the description component the task returns, and is
    		// sent only when the storage reports that name as active.
    		IFormattableTextComponent desc = task.getTaskDescription();
    		if(storage.isTaskActive(s))
    		{
    			desc.func_230529_a_(TextUtil.translate("task.chunk_pregen.active_task"));
    		}
    		source.sendFeedBackMessage(desc);
    	}
    	if(nothingFound)
    	{
    		source.sendErrorMessage(TextUtil.translate("task.chunk_pregen.no_tasks").func_230531_f_().func_240699_a_(TextFormatting.RED));
    	}
    }
    
    /**
     * Mirrors listGenTasks, but reads from the deletion storage and its IDeletionTask entries.
     */
    private static void listDeletionTasks(CommandWrapper source)
    {
    	boolean nothingFound = true;
    	SimpleTaskStorage<IDeletionTask> storage = TaskStorage.getDeletionStorage();
    	for(String s : storage.getTasks())
    	{
    		nothingFound = false;
    		IDeletionTask task = storage.getTask(s);
    		IFormattableTextComponent desc = task.getTaskDescription();
    		if(storage.isTaskActive(s))
    		{
    			desc.func_230529_a_(TextUtil.translate("task.chunk_pregen.active_task"));
    		}
    		source.sendFeedBackMessage(desc);
    	}
    	if(nothingFound)
    	{
    		source.sendErrorMessage(TextUtil.translate("task.chunk_pregen.no_tasks").func_230531_f_().func_240699_a_(TextFormatting.RED));
    	}
    }
}
