// Stand-in for Minecraft's ColumnPosArgument: an x and z block coordinate ("10 -4", "~ ~5"); y is the source's.
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * This stub offers no coordinate suggestions or examples, unlike Minecraft.
 */
public class ColumnPosArgument implements ArgumentType<ILocationArgument> {
	private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 2 coordinates)"));

	/** columnPos */
	public static ColumnPosArgument func_212603_a() {
		return new ColumnPosArgument();
	}

	@Override
	public ILocationArgument parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		if (!reader.canRead())
			throw INCOMPLETE.createWithContext(reader);
		LocationPart x = LocationPart.parseInt(reader);
		if (reader.canRead() && reader.peek() == ' ') {
			reader.skip();
			LocationPart z = LocationPart.parseInt(reader);
			return new LocationInput(x, new LocationPart(true, 0), z);
		}
		reader.setCursor(start);
		throw INCOMPLETE.createWithContext(reader);
	}
}
