package velrifen.common.commands.arguments;

import net.minecraft.util.text.ITextComponent;

/**
 * An enum whose constants describe themselves in the suggestions of a command argument.
 */
public interface ISuggestableEnum {
    /**
     * Gives the text shown beside this constant when a command argument offers it as a suggestion.
     */
    ITextComponent createSuggestion();
}
