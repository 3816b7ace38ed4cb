/*
 * Builds the "gen" command tree with four branches (radius, expansion, area, worldborder), each
 * ending in an executor that reads the parsed arguments from a CommandWrapper. Each executor
 * checks that the dimension exists and applies a size limit when userProtection is on. It then
 * asks validateDiskUsage for a code from 0 to 3 and branches on it: refuse, warn and start, store
 * the task instead of starting it, or start it directly. The advArgs flag only changes how
 * arguments are parsed, so every executor accepts shape and generation type either as a plain word
 * or as an already parsed enum.
 */
package velrifen.common.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.ColumnPosArgument;
import net.minecraft.command.arguments.DimensionArgument;
import net.minecraft.command.arguments.ILocationArgument;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.border.WorldBorder;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.server.command.EnumArgument;

import velrifen.PregenConfig;
import velrifen.base.api.TextUtil;
import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.manager.BenchmarkManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;
import velrifen.common.utils.misc.GenShape;

public class GenCommand {

	/**
	 * Shared instance; createGenStart is an instance method, while the executors and suggestion
	 * providers are static.
	 */
	public static GenCommand INSTANCE = new GenCommand();

	/**
	 * Each literal begins a new chain of arguments. The arguments that are handed an executor are
	 * the points where that chain can run it, so trailing Dimension and Generation Type may be
	 * left off. popTop closes the chain so that the next literal starts a new branch.
	 */
	public CommandBuilder createGenStart(boolean advArgs) {
		CommandBuilder builder = new CommandBuilder("gen");

		Consumer<CommandWrapper> radius = GenCommand::executeRadius;
		builder.literal("radius");
		builder.arg("Task Name", StringArgumentType.word());
		// Advanced mode uses the typed CenterArgument, RadiusArgument and EnumArgument. Simple
		// mode uses plain words and column positions with suggestion lists, so the executors get a
		// String back and must convert it with valueOf.
		if(advArgs) {
			builder.arg("Shape", EnumArgument.enumArgument(GenShape.class));
			builder.arg("Center", CenterArgument.center());
			// Parsing only bounds the radius to 1 to 25000; executeRadius separately rejects
			// anything over 500 when userProtection is on.
			builder.arg("Radius", RadiusArgument.integer(1,  25000), radius);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), radius);
			builder.arg("Generation Type", EnumArgument.enumArgument(GenerationType.class), GenCommand::listSuggestions, radius).popTop();
		}
		else {
			builder.arg("Shape", StringArgumentType.word(), GenCommand::listShape);
			builder.arg("Center", ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
			builder.arg("Radius", IntegerArgumentType.integer(1, 25000), radius);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), radius);
			builder.arg("Generation Type", StringArgumentType.word(), GenCommand::listSuggestions, radius).popTop();
		}
		
		Consumer<CommandWrapper> expansion = GenCommand::executeExpansion;
		builder.literal("expansion");
		builder.arg("Task Name", StringArgumentType.word());
		if(advArgs) {
			builder.arg("Shape", EnumArgument.enumArgument(GenShape.class));
			builder.arg("Center", CenterArgument.center());
			// Min Radius gets no executor, so both radii are required; the only upper limit is the
			// chunk-count check in executeExpansion.
			builder.arg("Min Radius", RadiusArgument.integer(1));
			builder.arg("Max Radius", RadiusArgument.integer(1), expansion);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), expansion);
			builder.arg("Generation Type", EnumArgument.enumArgument(GenerationType.class), GenCommand::listSuggestions, expansion).popTop();
		}
		else {
			builder.arg("Shape", StringArgumentType.word(), GenCommand::listShape);
			builder.arg("Center", ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
			builder.arg("Min Radius", IntegerArgumentType.integer(1));
			builder.arg("Max Radius", IntegerArgumentType.integer(1), expansion);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), expansion);
			builder.arg("Generation Type", StringArgumentType.word(), GenCommand::listSuggestions, expansion).popTop();
		}
		
		Consumer<CommandWrapper> area = GenCommand::executeArea;
		builder.literal("area");
		builder.arg("Task Name", StringArgumentType.word());
		if(advArgs) {
			builder.arg("Shape", EnumArgument.enumArgument(GenShape.class));
			builder.arg("From", CenterArgument.center());
			builder.arg("To", CenterArgument.center(), area);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), area);
			builder.arg("Generation Type", EnumArgument.enumArgument(GenerationType.class), GenCommand::listSuggestions, area).popTop();
		}
		else {
			builder.arg("Shape", StringArgumentType.word(), GenCommand::listShape);
			builder.arg("From", ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
			builder.arg("To", ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion, area);
			builder.arg("Dimension", DimensionArgument.func_212595_a(), area);
			builder.arg("Generation Type", StringArgumentType.word(), GenCommand::listSuggestions, area).popTop();
		}
		
		Consumer<CommandWrapper> border = GenCommand::executeWorldBorder;
		builder.literal("worldborder");
		// The worldborder branch can already run after the task name, because its size and centre
		// come from the world border rather than from arguments.
		builder.arg("Task Name", StringArgumentType.word(), border);
		builder.arg("Dimension", DimensionArgument.func_212595_a(), border);
		if(advArgs) {
			builder.arg("Generation Type", EnumArgument.enumArgument(GenerationType.class), GenCommand::listSuggestions, border).popTop();
		}
		else {
			builder.arg("Generation Type", StringArgumentType.word(), GenCommand::listSuggestions, border).popTop();
		}
		return builder;
	}
	/**
	 * Suggests every GenShape whose toString starts with the typed text, ignoring case. For
	 * example, "SQ" is lowercased to "sq" and matches a constant printed as "Square", which is
	 * offered in its original spelling.
	 */
	private static CompletableFuture<Suggestions> listShape(CommandContext<CommandSource> context, SuggestionsBuilder builder) {
		String s = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
		Stream.of(GenShape.values()).filter((e) -> {
			return e.toString().toLowerCase(java.util.Locale.ROOT).startsWith(s);
		}).forEach((e) -> {
			builder.suggest(e.toString());
		});
		return builder.buildFuture();
	}

	/**
	 * Same prefix filter over GenerationType, but each suggestion also carries the tooltip from
	 * createSuggestion.
	 */
	private static CompletableFuture<Suggestions> listSuggestions(CommandContext<CommandSource> context, SuggestionsBuilder builder) {
		String s = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
		Stream.of(GenerationType.values()).filter((e) -> {
			return e.toString().toLowerCase(java.util.Locale.ROOT).startsWith(s);
		}).forEach((e) -> {
			builder.suggest(e.toString(), e.createSuggestion());
		});
		return builder.buildFuture();
	}
	
	private static void executeWorldBorder(CommandWrapper source) {
		String name = source.get("Task Name", String.class);
		RegistryKey<World> dimension = source.getDimension("Dimension");
		// A String value means simple mode, where the word is uppercased and passed to valueOf.
		// Otherwise the parsed enum is used, falling back to FAST_CHECK_GEN when the argument was
		// omitted.
		GenerationType gen = source.hasValue("Generation Type", String.class) 
				?  GenerationType.valueOf(source.get("Generation Type", String.class).toUpperCase(Locale.ROOT)) 
				:  source.getOrDefault("Generation Type", GenerationType.class, GenerationType.FAST_CHECK_GEN);
		// A null world for the key means the server has no such dimension, so the command stops
		// before the border lookup below would use it.
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null) {
			source.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		WorldBorder border = ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension).func_175723_af();
		
		// The border value is cast to int after halving, then shifted right 4 places, which
		// divides by 16. For example, 10000 gives 5000 and then 312. This value is the chunk
		// radius for a square task.
		int size = (int) (border.func_177741_h() / 2.0D) >> 4;
		// With protection on, a radius above 500 is refused before any disk estimate is made.
		if(size > 500 && PregenConfig.INSTANCE.userProtection.get()) {
			source.sendErrorMessage(TextUtil.radiusToBig());
			return;
		}

		// Code 3 aborts with an overflow error and code 1 only informs, then continues. Codes 0
		// and 1 start the task below, while code 2 stores it instead.
		int memoryError = validateDiskUsage(GenShape.SQUARE.calculateRadius(size), dimension);
        if(memoryError == 3) {
        	source.sendErrorMessage(TextUtil.taskOverflow(TextUtil.getWorldSize(GenShape.SQUARE.calculateRadius(size), dimension)));
			return;
        }
        if(memoryError == 1)
        	source.sendFeedBackMessage(TextUtil.taskInfo(TextUtil.getWorldSize(GenShape.SQUARE.calculateRadius(size), dimension)));
        
		// The border's two centre coordinates are truncated and shifted right 4 places to get a
		// chunk position; negative values round down, so -1 becomes chunk -1.
		ITask task = new SquareTask(name, dimension, gen.getIndex(), new ChunkPos(((int)border.func_230316_a_()) >> 4, ((int)border.func_230317_b_()) >> 4), size);
        
		if(memoryError == 2) {
			// Storing a task for confirmation is refused while a benchmark is running.
			if(BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
				source.accept(TextUtil.translate("command.chunk_pregen.benchmark.active_queue"));
				return;
			}
			
			// The warning with the size estimate is only sent if storeTask reports success.
			if(ServerManager.INSTANCE.generation.storeTask(task, source, ServerLifecycleHooks.getCurrentServer()))
				source.sendFeedBackMessage(TextUtil.taskWarning(TextUtil.getWorldSize(GenShape.SQUARE.calculateRadius(size), dimension), task.getName()));
        }
        else
        	ServerManager.INSTANCE.startTask(task, source.getSenderId(), source);
	}
	
	private static void executeArea(CommandWrapper source) {
		String name = source.get("Task Name", String.class);
		GenShape shape = source.hasValue("Shape", String.class) ? GenShape.valueOf(source.get("Shape", String.class).toUpperCase(Locale.ROOT)) : source.get("Shape", GenShape.class);
		// Both the simple column argument and the advanced centre argument are read as
		// ILocationArgument and resolved against the command source.
		BlockPos min = CenterArgument.getVanillaBlockPos(source.get("From", ILocationArgument.class), source.getSource());
		BlockPos max = CenterArgument.getVanillaBlockPos(source.get("To", ILocationArgument.class), source.getSource());
		RegistryKey<World> dimension = source.getDimension("Dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null) {
			source.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		
		// Rejects the area under protection if the corners differ by more than 500 in either the
		// first or the third coordinate. For example, From (0,0) To (600,10) is refused.
		if((Math.abs(max.func_177958_n() - min.func_177958_n()) > 500 || Math.abs(max.func_177952_p() - min.func_177952_p()) > 500) && PregenConfig.INSTANCE.userProtection.get()) {
			source.sendErrorMessage(TextUtil.radiusToBig());
			return;
		}
		// Takes the per-axis minimum and maximum so the corners may be given in any order. For
		// example, From (10,-5) To (-3,8) gives minPos (-3,-5) and maxPos (10,8). These values go
		// into ChunkPos without a shift.
		ChunkPos minPos = new ChunkPos((min.func_177958_n() < max.func_177958_n()? min.func_177958_n() : max.func_177958_n())
				, (min.func_177952_p() < max.func_177952_p() ? min.func_177952_p() : max.func_177952_p()));
		ChunkPos maxPos = new ChunkPos((min.func_177958_n() > max.func_177958_n()? min.func_177958_n() : max.func_177958_n())
				, (min.func_177952_p() > max.func_177952_p() ? min.func_177952_p() : max.func_177952_p()));
		
		// The chunk count for the disk check comes from the shape applied to the normalised
		// corners, so square and other shapes estimate differently.
		int memoryError = validateDiskUsage(shape.calculateRadius(minPos, maxPos), dimension);
        if(memoryError == 3) {
        	source.sendErrorMessage(TextUtil.taskOverflow(TextUtil.getWorldSize(shape.calculateRadius(minPos, maxPos), dimension)));
			return;
        }
        if(memoryError == 1)
        	source.sendFeedBackMessage(TextUtil.taskInfo(TextUtil.getWorldSize(shape.calculateRadius(minPos, maxPos), dimension)));
        
        GenerationType gen = source.hasValue("Generation Type", String.class) 
        		?  GenerationType.valueOf(source.get("Generation Type", String.class).toUpperCase(Locale.ROOT)) 
        		:  source.getOrDefault("Generation Type", GenerationType.class, GenerationType.FAST_CHECK_GEN);
        ITask task = shape.createAreaGenTask(name, minPos, maxPos, gen, dimension);
        if(memoryError == 2) {
        	if(BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
				source.accept(TextUtil.translate("command.chunk_pregen.benchmark.active_queue"));
				return;
			}
            if(ServerManager.INSTANCE.generation.storeTask(task, source, ServerLifecycleHooks.getCurrentServer()))
            	source.sendFeedBackMessage(TextUtil.taskWarning(TextUtil.getWorldSize(shape.calculateRadius(minPos, maxPos), dimension), task.getName()));
        }
        else
        	ServerManager.INSTANCE.startTask(task, source.getSenderId(), source);
	}

	private static void executeRadius(CommandWrapper source) {
		String name = source.get("Task Name", String.class);
		GenShape shape = source.hasValue("Shape", String.class) ? GenShape.valueOf(source.get("Shape", String.class).toUpperCase(Locale.ROOT)) : source.get("Shape", GenShape.class);
		BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center", ILocationArgument.class), source.getSource());
		// The radius is passed unshifted both to the 500 check and to the shape's count and task,
		// alongside the centre's first and third coordinates.
		int radius = source.get("Radius", Integer.class);
		RegistryKey<World> dimension = source.getDimension("Dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null) {
			source.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		
		if(radius > 500 && PregenConfig.INSTANCE.userProtection.get()) {
			source.sendErrorMessage(TextUtil.radiusToBig());
			return;
		}

		int memoryError = validateDiskUsage(shape.calculateRadius(radius), dimension);
        if(memoryError == 3) {
        	source.sendErrorMessage(TextUtil.taskOverflow(TextUtil.getWorldSize(shape.calculateRadius(radius), dimension)));
			return;
        }
        if(memoryError == 1)
        	source.sendFeedBackMessage(TextUtil.taskInfo(TextUtil.getWorldSize(shape.calculateRadius(radius), dimension)));
        
        GenerationType gen = source.hasValue("Generation Type", String.class) 
        		?  GenerationType.valueOf(source.get("Generation Type", String.class).toUpperCase(Locale.ROOT)) 
        		:  source.getOrDefault("Generation Type", GenerationType.class, GenerationType.FAST_CHECK_GEN);
        // The centre is resolved to a block position and only its first and third coordinates
        // reach the task.
        ITask task = shape.createRadiusGenTask(name, center.func_177958_n(), center.func_177952_p(), radius, gen, dimension);
        if(memoryError == 2) {
        	if(BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
				source.accept(TextUtil.translate("command.chunk_pregen.benchmark.active_queue"));
				return;
			}
            if(ServerManager.INSTANCE.generation.storeTask(task, source, ServerLifecycleHooks.getCurrentServer()))
            	source.sendFeedBackMessage(TextUtil.taskWarning(TextUtil.getWorldSize(shape.calculateRadius(radius), dimension), task.getName()));
        }
        else
        	ServerManager.INSTANCE.startTask(task, source.getSenderId(), source);
	}
	
	private static void executeExpansion(CommandWrapper source) {
		String name = source.get("Task Name", String.class);
		GenShape shape = source.hasValue("Shape", String.class) ? GenShape.valueOf(source.get("Shape", String.class).toUpperCase(Locale.ROOT)) : source.get("Shape", GenShape.class);
		BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center", ILocationArgument.class), source.getSource());
		int minRadius = source.get("Min Radius", Integer.class);
		int maxRadius = source.get("Max Radius", Integer.class);

		// Equal radii pass this check; only a minimum above the maximum is refused.
		if(minRadius > maxRadius) {
			source.sendErrorMessage(TextUtil.minBiggerThenMax());
			return;
		}
		// Here the limit is on the ring's chunk count, over 1,000,000, rather than on a radius,
		// and it runs before the dimension check. The error suggests the largest maximum radius
		// that would fit, as found by findRadius.
		if( shape.calculateRadius(minRadius, maxRadius) > 1000000 && PregenConfig.INSTANCE.userProtection.get()) {
			source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.error.expansion_to_big", findRadius(minRadius, maxRadius, shape)));			return;
		}

		RegistryKey<World> dimension = source.getDimension("Dimension");
		if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null) {
			source.sendErrorMessage(TextUtil.dimensionMissing());
			return;
		}
		
		int memoryError = validateDiskUsage(shape.calculateRadius(minRadius, maxRadius), dimension);
        if(memoryError == 3) {
        	source.sendErrorMessage(TextUtil.taskOverflow(TextUtil.getWorldSize(shape.calculateRadius(minRadius, maxRadius), dimension)));
			return;
        }
        if(memoryError == 1)
        	source.sendFeedBackMessage(TextUtil.taskInfo(TextUtil.getWorldSize(shape.calculateRadius(minRadius, maxRadius), dimension)));
        
        GenerationType gen = source.hasValue("Generation Type", String.class) 
        		?  GenerationType.valueOf(source.get("Generation Type", String.class).toUpperCase(Locale.ROOT)) 
        		:  source.getOrDefault("Generation Type", GenerationType.class, GenerationType.FAST_CHECK_GEN);
        ITask task = shape.createExpansionGenTask(name, center.func_177958_n(), center.func_177952_p(), minRadius, maxRadius, gen, dimension);
        if(memoryError == 2) {
        	if(BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
				source.accept(TextUtil.translate("command.chunk_pregen.benchmark.active_queue"));
				return;
			}
            if(ServerManager.INSTANCE.generation.storeTask(task, source, ServerLifecycleHooks.getCurrentServer()))
            	source.sendFeedBackMessage(TextUtil.taskWarning(TextUtil.getWorldSize(shape.calculateRadius(minRadius, maxRadius), dimension), task.getName()));
        }
        else
        	ServerManager.INSTANCE.startTask(task, source.getSenderId(), source);
	}
	
	/**
	 * Compares the estimated world size of the chunks with getFreeMemory. Below 30% gives 0, below
	 * 80% gives 1, below 100% gives 2, and anything else gives 3; for example, 50 against 100 free
	 * is 0.5, which gives 1. Zero free space makes the division Infinity or NaN, and both fail
	 * every test, so the result is 3.
	 */
	public static int validateDiskUsage(long chunks, RegistryKey<World> dimension) {
		double usage = TextUtil.getWorldSize(chunks, dimension) / (double)TextUtil.getFreeMemory();
		if(usage < 0.3D)
			return 0; //Good
		if(usage < 0.8D)
			return 1; //Hey
		if(usage < 1.0D)
			return 2; //Confirm
		return 3; //Oh no!
	}

	/**
	 * Finds the largest outer radius whose count above startRadius's count stays below 1,000,000.
	 * It first steps down from endRadius in steps of 1% of the range, at least 1, until it is
	 * under the limit, then climbs one at a time. For example, 100 to 2100 steps by 20 from 2100,
	 * then by 1.
	 */
	private static int findRadius(int startRadius, int endRadius, GenShape shape) {
		int diff = Math.max(1, (endRadius - startRadius) / 100);
		long baseValue = shape.calculateRadius(startRadius);
		int value = endRadius;
		
		while((shape.calculateRadius(value) - baseValue) >= 1000000)
			value-=diff;
		while((shape.calculateRadius(value + 1) - baseValue) < 1000000)
			value++;
		return value;
	}

}
