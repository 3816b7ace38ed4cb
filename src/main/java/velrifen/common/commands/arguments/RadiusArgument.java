package velrifen.common.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A radius in chunks within bounds. Like the center argument it takes a "b" suffix for a value in
 * blocks, which is turned into chunks.
 */
public class RadiusArgument implements ArgumentType<Integer> {
    final int minimum;
    final int maximum;

    private RadiusArgument(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * With no bounds given, every int passes both checks.
     */
    public static RadiusArgument integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static RadiusArgument integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static RadiusArgument integer(int min, int max) {
        return new RadiusArgument(min, max);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = ICoordinate.parseNumber(reader);
        // The bounds apply to the radius in chunks, after a block value was converted.
        if (result < minimum) {
            // The cursor goes back to where the number began, so the error marks the whole number
            // rather than the text after it.
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooLow().createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooHigh().createWithContext(reader, result, maximum);
        }
        return result;
    }
}
