// Stand-in for Minecraft's IArgumentSerializer: how an argument type is sent to clients (no network use in the stand-in; registration is recorded only).
package net.minecraft.command.arguments;

import com.mojang.brigadier.arguments.ArgumentType;

public interface IArgumentSerializer<T extends ArgumentType<?>> {
}
