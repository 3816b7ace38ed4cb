/*
 * Parses a two-part chunk-coordinate argument, x then z, into a CenterLocation, where each part
 * may be absolute, start with '~' for an offset from the executing entity, or '^' for an offset
 * from world spawn, and a trailing 'b' marks block units converted to chunks. Tab completion
 * offers entries from two fixed tables by case-insensitive prefix match on each typed word.
 * getVanillaBlockPos lets callers that received a vanilla location input get the same chunk-based
 * relative behaviour.
 */
package velrifen.common.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.ILocationArgument;
import net.minecraft.command.arguments.LocationInput;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.TextUtil;

public class CenterArgument implements ArgumentType<ILocationArgument> {
    private static final Collection<String> EXAMPLES = ObjectArrayList.wrap(new String[]{"0 0", "~ ~", "^ ^", "^1 ^-5", "~0.5 ~-5", "0b 0", "^1b ^-5b", "~0.5 ~-5b"});
    public static final SimpleCommandExceptionType POS_INCOMPLETE = new SimpleCommandExceptionType(TextUtil.translate("argument.chunk_pregen.error.incomplete"));
    /**
     * Full table, including block-unit and offset forms; SIMPLE_SUGGESTION below offers only the
     * absolute and player-relative forms.
     */
    public static final SuggestionEntry[] SUGGESTIONS = new SuggestionEntry[]
            {
                    new SuggestionEntry("0 0", "argument.chunk_pregen.position.chunk"),
                    new SuggestionEntry("~ ~", "argument.chunk_pregen.position.player"),
                    new SuggestionEntry("^ ^", "argument.chunk_pregen.position.spawn"),

                    new SuggestionEntry("1b 100", "argument.chunk_pregen.position.block"),
                    new SuggestionEntry("^100 ^", "argument.chunk_pregen.position.spawn.chunk"),
                    new SuggestionEntry("^100b 100", "argument.chunk_pregen.position.spawn.block"),
                    new SuggestionEntry("~100 ~", "argument.chunk_pregen.position.player.chunk"),
                    new SuggestionEntry("~100b ^100", "argument.chunk_pregen.position.player.block")
            };
    public static final SuggestionEntry[] SIMPLE_SUGGESTION = new SuggestionEntry[]
            {
                    new SuggestionEntry("0 0", "argument.chunk_pregen.position.chunk"),
                    new SuggestionEntry("~ ~", "argument.chunk_pregen.position.player")
            };

    public static CenterArgument center() {
        return new CenterArgument();
    }

    @Override
    public ILocationArgument parse(StringReader reader) throws CommandSyntaxException {
        // The start cursor is kept so a missing second coordinate is reported at the start of the
        // argument rather than mid-token.
        int i = reader.getCursor();
        ICoordinate coord = ICoordinate.parseCoordinate(reader);

        // A single space must separate the two parts; "~2 ^-1b" gives a player coordinate with
        // offset 2 and a spawn coordinate with offset -1, while a lone "5" fails as incomplete.
        if (reader.canRead() && reader.peek() == ' ') {
            reader.skip();
            return new CenterLocation(coord, ICoordinate.parseCoordinate(reader));
        } else {
            reader.setCursor(i);
            throw POS_INCOMPLETE.createWithContext(reader);
        }
    }

    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Each space-separated word is tested against every entry, so all entries starting with
        // any typed word are offered; empty input splits to one empty word, which every entry
        // starts with, so the whole table is shown.
        String[] value = builder.getRemaining().split(" ");
        for (int i = 0; i < value.length; i++) {
            for (int j = 0; j < SUGGESTIONS.length; j++) {
                if (SUGGESTIONS[j].matches(value[i]))
                    SUGGESTIONS[j].suggest(builder);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Same matching over the two simple entries, written as a static provider with a CommandSource
     * context so it can be passed as a method reference.
     */
    public static CompletableFuture<Suggestions> listSimpleSuggestion(CommandContext<CommandSource> context, SuggestionsBuilder builder) {
        String[] value = builder.getRemaining().split(" ");
        for (int i = 0; i < value.length; i++) {
            for (int j = 0; j < SIMPLE_SUGGESTION.length; j++) {
                if (SIMPLE_SUGGESTION[j].matches(value[i]))
                    SIMPLE_SUGGESTION[j].suggest(builder);
            }
        }
        return builder.buildFuture();
    }

    /**
     * For a CenterLocation the returned position holds chunk x and z with y 0, not block
     * coordinates.
     */
    public static BlockPos getBlockPos(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, ILocationArgument.class).func_197280_c(context.getSource());
    }

    // Relative axes keep their offset but use the source position in chunk units
    public static BlockPos getVanillaBlockPos(ILocationArgument argument, CommandSource source)
    {
        // Example: with source x 160 and input "~3", the resolved 163 has 160 subtracted and 10
        // added, giving 13; an absolute "5" stays 5.
        if(argument instanceof LocationInput)
        {
            LocationInput input = (LocationInput) argument;
            Vector3d result = input.func_197281_a(source);
            if(input.func_200380_a())
                result = result.func_178786_a(source.func_197036_d().field_72450_a, 0, 0).func_72441_c(source.func_197036_d().field_72450_a/16.0, 0,0);
            if(input.func_200381_b())
                result = result.func_178786_a(0, source.func_197036_d().field_72448_b, 0).func_72441_c(0, source.func_197036_d().field_72448_b/16.0, 0);
            if(input.func_200382_c())
                result = result.func_178786_a(0, 0, source.func_197036_d().field_72449_c).func_72441_c(0, 0, source.func_197036_d().field_72449_c/16.0);
            return new BlockPos(result);
        }
        // Any other argument type, such as CenterLocation, is resolved as it is, since it already
        // produces chunk values.
        return argument.func_197280_c(source);
    }

    public Collection<String> getExamples() {
        return EXAMPLES;
    }

    /**
     * Entry text is lowercased once at construction so matching only has to lowercase the typed
     * word; typed "^1" matches both "^100 ^" and "^100b 100".
     */
    public static class SuggestionEntry
    {
        String entry;
        ITextComponent tooltip;

        public SuggestionEntry(String entry, String tooltip)
        {
            this.entry = entry.toLowerCase(Locale.ROOT);
            this.tooltip = TextUtil.translate(tooltip);
        }

        public boolean matches(String s)
        {
            return this.entry.startsWith(s.toLowerCase(Locale.ROOT));
        }

        public void suggest(SuggestionsBuilder builder)
        {
            builder.suggest(this.entry, this.tooltip);
        }
    }
}
