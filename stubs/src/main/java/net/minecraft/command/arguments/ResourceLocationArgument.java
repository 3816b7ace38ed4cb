// Stand-in for Minecraft's ResourceLocationArgument: a namespaced id such as "minecraft:oak_tree".
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.util.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
	/**
	 * A fixed English message; the game shows a translated one.
	 */
	private static final SimpleCommandExceptionType INVALID_ID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

	/** resourceLocation */
	public static ResourceLocationArgument func_197197_a() {
		return new ResourceLocationArgument();
	}

	@Override
	public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
		return read(reader);
	}

	/** Reads the id characters (0-9 a-z _ - . : /) at the reader. */
	static ResourceLocation read(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		while (reader.canRead() && isIdChar(reader.peek()))
			reader.skip();
		String id = reader.getString().substring(start, reader.getCursor());
		try {
			return new ResourceLocation(id);
		} catch (IllegalArgumentException e) {
			reader.setCursor(start);
			throw INVALID_ID.createWithContext(reader);
		}
	}

	private static boolean isIdChar(char c) {
		return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
	}
}
