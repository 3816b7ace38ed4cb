// Stand-in for Forge's EnumArgument: the name of a constant of an enum, case-sensitive.
package net.minecraftforge.server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

/**
 * Turns one unquoted word into the enum constant of exactly that name, and lists the names on a
 * miss; unlike Forge's version, this stub offers no completion suggestions.
 */
public class EnumArgument<T extends Enum<T>> implements ArgumentType<T> {
	private static final Dynamic2CommandExceptionType INVALID_ENUM = new Dynamic2CommandExceptionType((found, constants) -> new LiteralMessage("Enum constant must be one of " + constants + ", found " + found));
	private final Class<T> enumClass;

	private EnumArgument(Class<T> enumClass) {
		this.enumClass = enumClass;
	}

	public static <R extends Enum<R>> EnumArgument<R> enumArgument(Class<R> enumClass) {
		return new EnumArgument<>(enumClass);
	}

	@Override
	public T parse(StringReader reader) throws CommandSyntaxException {
		String name = reader.readUnquotedString();
		try {
			return Enum.valueOf(enumClass, name);
		} catch (IllegalArgumentException e) {
			throw INVALID_ENUM.createWithContext(reader, name, getExamples());
		}
	}

	@Override
	public Collection<String> getExamples() {
		List<String> names = new ArrayList<>();
		for (T constant : enumClass.getEnumConstants())
			names.add(constant.name());
		return names;
	}
}
