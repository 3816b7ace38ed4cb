// Stand-in for Minecraft's ArgumentSerializer: the serializer of an argument type without settings, made from its factory.
package net.minecraft.command.arguments;

import java.util.function.Supplier;

import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentSerializer<T extends ArgumentType<?>> implements IArgumentSerializer<T> {
	public ArgumentSerializer(Supplier<T> factory) {
	}
}
