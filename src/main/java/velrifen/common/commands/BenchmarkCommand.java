/*
 * Registers the benchmark command tree and turns its invocations into benchmark tasks.
 * createBenchmark wires three branches to info, runBenchmark and runSingleBenchmark. appendSize
 * adds the task-size argument, chosen by advArgs: either an enum completed by listSuggestions or a
 * plain boolean. Both run methods refuse to start while BenchmarkManager reports a benchmark
 * running or when the sender has no ID, and they resolve the size the same way. They hand one or
 * more BenchmarkTask instances to ServerManager and only then tell BenchmarkManager the benchmark
 * has begun under the sender's ID.
 */
package velrifen.common.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.DimensionArgument;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.server.command.EnumArgument;

import velrifen.base.api.TextUtil;
import velrifen.common.generator.tasks.BenchmarkTask;
import velrifen.common.manager.BenchmarkManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class BenchmarkCommand {

    /**
     * The start literal and the dim argument carry their handlers themselves, so the size argument
     * appended after them is optional: "benchmark start" alone already runs.
     */
    public static CommandBuilder createBenchmark(boolean advArgs) {
        CommandBuilder builder = new CommandBuilder("benchmark");
        builder.literal("info", BenchmarkCommand::info).pop();
        builder.literal("start", BenchmarkCommand::runBenchmark);
        appendSize(builder, BenchmarkCommand::runBenchmark, advArgs);
        builder.popTop().literal("start_single").arg("dim", DimensionArgument.func_212595_a(), BenchmarkCommand::runSingleBenchmark);
        appendSize(builder, BenchmarkCommand::runSingleBenchmark, advArgs);
        return builder;
    }

    /**
     * Both size forms end in the same handler; the run methods tell them apart by which argument
     * name holds a value.
     */
    private static void appendSize(CommandBuilder builder, Consumer<CommandWrapper> task, boolean advArgs){
        if(advArgs){
            builder.arg("Task-Size", EnumArgument.enumArgument(BenchmarkManager.BenchmarkSize.class) , BenchmarkCommand::listSuggestions, task);
        }else{
            builder.arg("Small Task",  BoolArgumentType.bool() , task);
        }
    }

    /**
     * Case-insensitive prefix match: typing "sm" offers every size whose lower-cased name starts
     * with those letters, each with its own tooltip from createSuggestion.
     */
    private static CompletableFuture<Suggestions> listSuggestions(CommandContext<CommandSource> context, SuggestionsBuilder builder){
        String s = builder.getRemaining().toLowerCase(Locale.ROOT);
        Stream.of(BenchmarkManager.BenchmarkSize.values()).filter(e -> e.toString().toLowerCase(Locale.ROOT).startsWith(s)).forEach(e -> builder.suggest(e.toString(),e.createSuggestion()));
        return builder.buildFuture();
    }

    private static void info(CommandWrapper source) {
        source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.benchmark.info"));
    }

    /**
     * Each failed check sends an error and returns before any task is started, so a rejected call
     * leaves no partial benchmark behind.
     */
    private static void runSingleBenchmark(CommandWrapper source) {
        if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
            source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.benchmark.active"));
            return;
        } else if (source.getSenderId() == null) {
            source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.benchmark.player"));
            return;
        }
        RegistryKey<World> dimension = source.getDimension("dim");
        if(ServerLifecycleHooks.getCurrentServer().func_71218_a(dimension) == null) {
            source.sendErrorMessage(TextUtil.dimensionMissing());
            return;
        }
        // An enum Task-Size wins when present; otherwise the boolean Small Task is read, and with
        // neither given the result is true, so a bare start_single runs the small variant.
        boolean small = source.hasValue("Task-Size", BenchmarkManager.BenchmarkSize.class)? source.getOrDefault("Task-Size", BenchmarkManager.BenchmarkSize.class, BenchmarkManager.BenchmarkSize.SMALL_TASK).isSmall(): source.getOrDefault("Small Task", boolean.class, true);
        ServerManager.INSTANCE.startTask(new BenchmarkTask("SingleBenchmarkTest", dimension, small), source.getSenderId(),source);
        BenchmarkManager.INSTANCE.startBenchmark(source.getSenderId());
    }

    private static void runBenchmark(CommandWrapper source) {
        if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
            source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.benchmark.active"));
            return;
        } else if (source.getSenderId() == null) {
            source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.benchmark.player"));
            return;
        }
        boolean small = source.hasValue("Task-Size", BenchmarkManager.BenchmarkSize.class)? source.getOrDefault("Task-Size", BenchmarkManager.BenchmarkSize.class, BenchmarkManager.BenchmarkSize.SMALL_TASK).isSmall(): source.getOrDefault("Small Task", boolean.class, true);
        int index = 0;
        // One task per world key the server reports, named by position: three worlds give
        // BenchmarkTest_0, BenchmarkTest_1 and BenchmarkTest_2.
        for (RegistryKey<World> type : ServerLifecycleHooks.getCurrentServer().func_240770_D_()) {
            ServerManager.INSTANCE.startTask(new BenchmarkTask("BenchmarkTest_" + index, type , small), source.getSenderId(), source);
            index++;
        }
        // Called after all tasks are handed over, with the same sender ID they were started under.
        BenchmarkManager.INSTANCE.startBenchmark(source.getSenderId());
    }
}
