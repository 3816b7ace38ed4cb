/*
 * Builds a "retrogen" command tree whose subcommands add or remove configured features from the
 * retrogen manager's active set, show that set, and list inactive features either all at once or
 * grouped by namespace and feature-type path. Add and remove refuse to act while the server
 * manager reports a retro-blocking task. Listing output is made of clickable lines: an inactive
 * feature runs the add command, an active one runs the remove command, and a namespace or category
 * runs the next narrower "list sorted" command, so a user can drill down from mod to category to
 * feature. The grouping is rebuilt from the source's configured-feature registry on every call,
 * including every suggestion request.
 */
package velrifen.common.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.command.arguments.ResourceLocationArgument;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.gen.feature.ConfiguredFeature;

import velrifen.base.api.TextUtil;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class RetrogenCommand
{
    public static CommandBuilder createRetogenCommand()
    {
        CommandBuilder start = new CommandBuilder("retrogen");

        start.literal("add");
        // Suggestions for add are features not yet active, computed against the registries of the
        // source that is typing.
        start.arg("id", ResourceLocationArgument.func_197197_a(), (context, builder) -> ISuggestionProvider.func_197014_a(RetrogenManager.INSTANCE.getInactiveFeatures(context.getSource().func_241861_q()), builder), RetrogenCommand::add).popTop();

        start.literal("remove");
        // Remove suggests only the currently active features, the opposite set from add.
        start.arg("id", ResourceLocationArgument.func_197197_a(), (context, builder) -> ISuggestionProvider.func_197014_a(RetrogenManager.INSTANCE.getActiveFeatures(), builder), RetrogenCommand::remove).popTop();

        start.literal("show", RetrogenCommand::show).popTop();

        // The click commands built in listMods and listCategory run "list sorted <mod>" and "list
        // sorted <mod> <category>", so list, sorted, mod and category are expected to nest in that
        // order, each with its own executor.
        start.literal("list", RetrogenCommand::listAll);
        start.literal("sorted", RetrogenCommand::listMods);
        start.arg("mod", StringArgumentType.word(), (context, builder) -> ISuggestionProvider.func_197005_b(createMappedElements(context).keySet(), builder), RetrogenCommand::listCategory);
        // Category suggestions are the feature-type paths grouped under the mod word already typed
        // in this context.
        start.arg("category", StringArgumentType.word(), (context, builder) -> ISuggestionProvider.func_197005_b(createMappedElements(context).get(StringArgumentType.getString(context, "mod")).keySet(), builder), RetrogenCommand::listMapped).popTop();

        return start;
    }

    /**
     * Enables one feature for retrogen; the error message is sent and nothing changes while a
     * blocking task is running.
     */
    private static void add(CommandWrapper source) {
        if(ServerManager.INSTANCE.hasRetroBlockingTask())
        {
            source.sendErrorMessage(TextUtil.translate("commands.chunk_pregen.retrogen.error.active"));
            return;
        }
        ResourceLocation location = source.get("id", ResourceLocation.class);
        // The feature is enabled and confirmed only when this registry check on the id passes;
        // otherwise no message of any kind is sent.
        if(source.getSource().func_241861_q().func_243612_b(Registry.field_243552_au).func_212607_c(location))
        {
            RetrogenManager.INSTANCE.enableFeature(location);
            source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.add", location));
        }
    }

    /**
     * Mirror of add: same blocking-task guard and same registry check, but the id is removed from
     * the active set.
     */
    private static void remove(CommandWrapper source) {
        if(ServerManager.INSTANCE.hasRetroBlockingTask())
        {
            source.sendErrorMessage(TextUtil.translate("commands.chunk_pregen.retrogen.error.active"));
            return;
        }
        ResourceLocation location = source.get("id", ResourceLocation.class);
        if(source.getSource().func_241861_q().func_243612_b(Registry.field_243552_au).func_212607_c(location))
        {
            RetrogenManager.INSTANCE.disableFeature(location);
            source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.remove", location));
        }
    }

    /**
     * Sends a header with the number of active features, then one line per feature whose "disable"
     * text is clickable.
     */
    private static void show(CommandWrapper source)
    {
        Set<ResourceLocation> locations = RetrogenManager.INSTANCE.getActiveFeatures();
        if(locations.isEmpty())
            source.sendErrorMessage(TextUtil.translate("commands.chunk_pregen.retrogen.error.empty"));
        else {
            source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.enabled", locations.size()));
            for(ResourceLocation location : locations)
                source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.feature",
                        location.toString(),TextUtil.translate("commands.chunk_pregen.retrogen.disable").func_230531_f_().func_240703_c_(createCommand(location, false))));
        }
    }

    private static void listAll(CommandWrapper source) {
        // The registry's ids are copied into a fresh mutable list because list removes from it and
        // sorts it in place.
        list(source, new ObjectArrayList<>(source.getSource().func_241861_q().func_243612_b(Registry.field_243552_au).func_148742_b()));
    }

    private static void listMapped(CommandWrapper source)
    {
        // Picks the features of one mod and one category from a freshly built grouping, copied so
        // list can modify it.
        list(source, new ObjectArrayList<>(createMappedElements(source.getContext()).get(source.get("mod", String.class)).get(source.get("category", String.class))));
    }

    /**
     * Shared by both listing commands: filters out active features, sorts the rest, and prints
     * each as a clickable add link.
     */
    private static void list(CommandWrapper wrapper, List<ResourceLocation> locations)
    {
        locations.removeAll(RetrogenManager.INSTANCE.getActiveFeatures());
        // The "full" error covers both an input that was empty and an input whose features are all
        // already active.
        if(locations.isEmpty())
            wrapper.sendErrorMessage(TextUtil.translate("commands.chunk_pregen.retrogen.error.full"));
        else {
            // Sorting uses only the path, case-insensitively, and ignores the namespace, so
            // "othermod:Ore_coal" comes before "minecraft:ore_iron".
            locations.sort(Comparator.comparing(ResourceLocation::func_110623_a, String.CASE_INSENSITIVE_ORDER));
            wrapper.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.disabled", locations.size()));
            for(ResourceLocation location : locations)
                wrapper.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.feature",
                        TextUtil.literalPascal(location.func_110623_a()).func_240699_a_(TextFormatting.GOLD),
                        TextUtil.getModName(location.func_110624_b()).func_240699_a_(TextFormatting.BLUE)).func_240703_c_(createCommand(location, true)));
        }
    }

    /**
     * Lists the categories of one mod in case-insensitive order; clicking a category runs the
     * listing for that mod and category.
     */
    private static void listCategory(CommandWrapper source) {
        String mod = source.get("mod", String.class);
        List<String> list = new ObjectArrayList<>(createMappedElements(source.getContext()).get(mod).keySet());
        list.sort(String.CASE_INSENSITIVE_ORDER);
        for(String s : list) {
            Style style = Style.field_240709_b_.func_240715_a_(
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pregen retrogen list sorted " + mod + " " + s)).func_240716_a_(
                    new HoverEvent(HoverEvent.Action.field_230550_a_, TextUtil.translate("commands.chunk_pregen.retrogen.list")));
            source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.category",
                    TextUtil.literalPascal(s).func_240699_a_(TextFormatting.GOLD).func_240703_c_(style)));
        }
    }

    /**
     * Lists every namespace that owns at least one configured feature; clicking one runs the
     * category listing for it.
     */
    private static void listMods(CommandWrapper source) {
        List<String> list = new ObjectArrayList<>(createMappedElements(source.getContext()).keySet());
        list.sort(String.CASE_INSENSITIVE_ORDER);
        for (String s : list) {
            Style style = Style.field_240709_b_.func_240715_a_(
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pregen retrogen list sorted " + s)).func_240716_a_(
                    new HoverEvent(HoverEvent.Action.field_230550_a_, TextUtil.translate("commands.chunk_pregen.retrogen.list")));
            source.sendFeedBackMessage(TextUtil.translate("commands.chunk_pregen.retrogen.mod",
                    TextUtil.literalPascal(s).func_240699_a_(TextFormatting.GOLD).func_240703_c_(style)));
        }
    }

    private static Map<String, Map<String, List<ResourceLocation>>> createMappedElements(CommandContext<CommandSource> source)
    {
        return createMappedElements(source.getSource().func_241861_q().func_243612_b(Registry.field_243552_au));
    }

    // Groups configured features by mod namespace, then by the path of their feature type
    private static Map<String, Map<String, List<ResourceLocation>>> createMappedElements(Registry<ConfiguredFeature<?,?>> registry)
    {
        // Linked maps keep registry iteration order, though every caller sorts the keys before
        // showing them.
        Map<String, Map<String, List<ResourceLocation>>> result = new Object2ObjectLinkedOpenHashMap<>();
        for(Map.Entry<RegistryKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?, ?>> entry : registry.func_239659_c_())
        {
            // Outer key is the namespace of the feature's own id, inner key is the path of its
            // feature type's registry name; for example "examplemod:copper_ore" built on a type
            // named "minecraft:ore" lands in result["examplemod"]["ore"].
            result.computeIfAbsent(entry.getKey().func_240901_a_().func_110624_b(), key -> new Object2ObjectLinkedOpenHashMap<>()).computeIfAbsent(entry.getValue().func_242766_b().getRegistryName().func_110623_a(), key->new ObjectArrayList<>()).add(entry.getKey().func_240901_a_());
        }
        return result;
    }

    private static Style createCommand(ResourceLocation location, boolean add)
    {
        // add=true gives the add command with the "enable" tooltip, false gives remove with
        // "disable"; the full namespaced id is appended.
        String s = (add?"/pregen retrogen add ":"/pregen retrogen remove ")+location.toString();
        return Style.field_240709_b_.func_240715_a_(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, s)).func_240716_a_(
                new HoverEvent(HoverEvent.Action.field_230550_a_, TextUtil.translate(add?"commands.chunk_pregen.retrogen.enable":"commands.chunk_pregen.retrogen.disable")));
    }
}
