// Stand-in for brigadier's CommandContext: the source, parsed arguments and command of one run.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S> {
	private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap<>();

	static {
		PRIMITIVE_TO_WRAPPER.put(boolean.class, Boolean.class);
		PRIMITIVE_TO_WRAPPER.put(byte.class, Byte.class);
		PRIMITIVE_TO_WRAPPER.put(short.class, Short.class);
		PRIMITIVE_TO_WRAPPER.put(char.class, Character.class);
		PRIMITIVE_TO_WRAPPER.put(int.class, Integer.class);
		PRIMITIVE_TO_WRAPPER.put(long.class, Long.class);
		PRIMITIVE_TO_WRAPPER.put(float.class, Float.class);
		PRIMITIVE_TO_WRAPPER.put(double.class, Double.class);
	}

	private final S source;
	private final Map<String, ParsedArgument<S, ?>> arguments;
	private final Command<S> command;

	public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
		this.source = source;
		this.arguments = arguments;
		this.command = command;
	}

	public S getSource() {
		return source;
	}

	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		ParsedArgument<S, ?> argument = arguments.get(name);
		if (argument == null)
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		Object result = argument.getResult();
		Class<?> type = PRIMITIVE_TO_WRAPPER.containsKey(clazz) ? PRIMITIVE_TO_WRAPPER.get(clazz) : clazz;
		if (!type.isInstance(result))
			throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
		return (V) result;
	}

	public Command<S> getCommand() {
		return command;
	}
}
