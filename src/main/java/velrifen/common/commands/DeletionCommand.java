/*
 * Builds the delete command with four branches, radius, expansion, trim and timedtrim, and turns
 * each into a deletion task handed to ServerManager under the sender's ID. advArgs picks the
 * argument types. Advanced mode uses the custom Center and Radius types. Simple mode uses the
 * stock column-position and integer types, with a word-based Shape completed by listShape. Every
 * handler reads its arguments by the names used in the tree, so a renamed argument must be renamed
 * in both places. Each handler checks that the server has a world for the chosen dimension and
 * sends an error instead of starting a task when it does not.
 */
package velrifen.common.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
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
import net.minecraft.command.arguments.TimeArgument;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraftforge.server.command.EnumArgument;

import velrifen.base.api.TextUtil;
import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.deleter.tasks.DeletionExcess;
import velrifen.common.deleter.tasks.DeletionTimeOut;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;
import velrifen.common.utils.misc.GenShape;

public class DeletionCommand {

    public static CommandBuilder createDeletionCommand(boolean advArgs) {
        CommandBuilder builder = new CommandBuilder("delete");
        final Consumer<CommandWrapper> radius = DeletionCommand::executeRadius;
        // Radius carries the handler as well as Dimension, so the dimension may be left off; both
        // modes limit the radius to 1 through 25000.
        builder.literal("radius").arg("Task Name", StringArgumentType.word());
        if(advArgs){
            builder.arg("Shape",  EnumArgument.enumArgument(GenShape.class));
            builder.arg("Center", CenterArgument.center());
            builder.arg("Radius",  RadiusArgument.integer(1, 25000), radius);
        }else{
            // In simple mode Shape parses as any single word; listShape only suggests names, it
            // does not restrict what is accepted.
            builder.arg("Shape",  StringArgumentType.word(), DeletionCommand::listShape);
            builder.arg("Center",  ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
            builder.arg("Radius",  IntegerArgumentType.integer(1, 25000), radius);
        }

        builder.arg("Dimension",  DimensionArgument.func_212595_a(), radius).popTop();
        final Consumer<CommandWrapper> expansion = DeletionCommand::executeExpansion;
        builder.literal("expansion").arg("Task Name", StringArgumentType.word());
        if(advArgs){
            builder.arg("Shape",  EnumArgument.enumArgument(GenShape.class));
            builder.arg("Center", CenterArgument.center());
            // Min Radius has no handler in either mode, so both radii are required; neither has an
            // upper bound, leaving the size limit to executeExpansion.
            builder.arg("Min Radius",  RadiusArgument.integer(1));
            builder.arg("Max Radius",  RadiusArgument.integer(1), expansion);
        }else{
            builder.arg("Shape",  StringArgumentType.word(), DeletionCommand::listShape);
            builder.arg("Center",  ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
            builder.arg("Min Radius", IntegerArgumentType.integer(1));
            builder.arg("Max Radius", IntegerArgumentType.integer(1), expansion);
        }

        builder.arg("Dimension",  DimensionArgument.func_212595_a(), expansion).popTop();
        final Consumer<CommandWrapper> trim = DeletionCommand::exececuteTrim;
        builder.literal("trim").arg("Task Name", StringArgumentType.word());
        if(advArgs){
            builder.arg("Center", CenterArgument.center());
            // Trim takes no shape and can run right after Min Radius, making Dimension optional.
            builder.arg("Min Radius",  RadiusArgument.integer(1), trim);
        }else{
            builder.arg("Center",  ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
            builder.arg("Min Radius",  IntegerArgumentType.integer(1), trim);
        }

        builder.arg("Dimension",  DimensionArgument.func_212595_a(), trim).popTop();
        final Consumer<CommandWrapper> cleanup = DeletionCommand::executeCleanup;
        // timedtrim attaches its handler only from Min Time on, so center, radius and time are all
        // required.
        builder.literal("timedtrim").arg("Task Name", StringArgumentType.word());
        if(advArgs){
            builder.arg("Center", CenterArgument.center());
            builder.arg("Min Radius",  RadiusArgument.integer(1));
        }else{
            builder.arg("Center",  ColumnPosArgument.func_212603_a(), CenterArgument::listSimpleSuggestion);
            builder.arg("Min Radius",  IntegerArgumentType.integer(1));
        }
        builder.arg("Min Time",  TimeArgument.func_218091_a(), cleanup);
        builder.arg("Dimension",  DimensionArgument.func_212595_a(), cleanup).popTop();

        return builder;
    }

    /**
     * Offers every GenShape whose name starts with the typed text, compared in lower case, without
     * tooltips.
     */
    private static CompletableFuture<Suggestions> listShape(CommandContext<CommandSource> context, SuggestionsBuilder builder) {
        String s = builder.getRemaining().toLowerCase(Locale.ROOT);
        Stream.of(GenShape.values()).filter(e -> e.toString().toLowerCase(Locale.ROOT).startsWith(s)).forEach(e -> builder.suggest(e.toString()));
        return builder.buildFuture();
    }

    /**
     * Reads every argument before the dimension check; the Min Time value comes out as an Integer
     * and is passed on unchanged as the task's time-out alongside the minimum radius.
     */
    private static void executeCleanup(CommandWrapper source) {
        String name = source.get("Task Name", String.class);
        BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center",ILocationArgument.class), source.getSource());
        int radius = source.get("Min Radius", Integer.class);
        int timeOut = source.get("Min Time", Integer.class);
        RegistryKey<World> dimension = source.getDimension("Dimension");
        if(source.getSource().func_197028_i().func_71218_a(dimension) == null){
            source.sendErrorMessage(TextUtil.dimensionMissing());
            return;
        }
        ServerManager.INSTANCE.startTask(new DeletionTimeOut(name, dimension, new ChunkPos(center.func_177958_n(), center.func_177952_p()), radius, timeOut), source.getSenderId(), source);
    }

    private static void exececuteTrim(CommandWrapper source) {
        String name = source.get("Task Name", String.class);
        BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center",ILocationArgument.class), source.getSource());
        int radius = source.get("Min Radius", Integer.class);
        RegistryKey<World> dimension = source.getDimension("Dimension");
        if(source.getSource().func_197028_i().func_71218_a(dimension) == null){
            source.sendErrorMessage(TextUtil.dimensionMissing());
            return;
        }
        // DeletionExcess gets the same name, dimension, center and radius as the timed variant but
        // no time limit.
        ServerManager.INSTANCE.startTask(new DeletionExcess(name, dimension, new ChunkPos(center.func_177958_n(), center.func_177952_p()), radius), source.getSenderId(), source);
    }

    private static void executeRadius(CommandWrapper source) {
        String name = source.get("Task Name", String.class);
        // A String-typed "Shape" exists only in simple mode. valueOf takes the constant name in
        // any case and throws IllegalArgumentException for any other word.
        GenShape shape = source.hasValue("Shape",String.class)? GenShape.valueOf(source.get("Shape",String.class).toUpperCase(Locale.ROOT)) : source.get("Shape",GenShape.class);
        BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center",ILocationArgument.class), source.getSource());
        int radius = source.get("Radius", Integer.class);
        RegistryKey<World> dimension = source.getDimension("Dimension");
        if(source.getSource().func_197028_i().func_71218_a(dimension) == null){
            source.sendErrorMessage(TextUtil.dimensionMissing());
            return;
        }
        // The shape builds the task itself, so what a given radius covers is decided by GenShape's
        // createRadiusDeleteTask.
        ServerManager.INSTANCE.startTask(shape.createRadiusDeleteTask(name, center.func_177958_n(), center.func_177952_p(), radius, dimension), source.getSenderId(), source);
    }

    private static void executeExpansion(CommandWrapper source) {
        String name = source.get("Task Name", String.class);
        GenShape shape = source.hasValue("Shape",String.class)? GenShape.valueOf(source.get("Shape",String.class).toUpperCase(Locale.ROOT)) : source.get("Shape",GenShape.class);
        BlockPos center = CenterArgument.getVanillaBlockPos(source.get("Center",ILocationArgument.class), source.getSource());
        int radiusMin = source.get("Min Radius", Integer.class);
        int radiusMax = source.get("Max Radius", Integer.class);

        // Equal radii pass; min 5 with max 3 is rejected before any further lookup.
        if(radiusMin > radiusMax){
            source.sendErrorMessage(TextUtil.minBiggerThenMax());
            return;
        }
        // squared radii are computed as long so large radii cannot overflow past the limit
        if(((long)radiusMax*radiusMax) - ((long)radiusMin*radiusMin) > (int)10e8){
            source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.error.deletion_to_big"));
            return;
        }
        // The dimension is checked only after both radius checks, so a bad radius pair is reported
        // even when the dimension is also missing.
        RegistryKey<World> dimension = source.getDimension("Dimension");
        if(source.getSource().func_197028_i().func_71218_a(dimension) == null){
            source.sendErrorMessage(TextUtil.dimensionMissing());
            return;
        }
        ServerManager.INSTANCE.startTask(shape.createExpansionDeleteTask(name, center.func_177958_n(), center.func_177952_p(), radiusMin, radiusMax, dimension), source.getSenderId(), source);
    }

}
