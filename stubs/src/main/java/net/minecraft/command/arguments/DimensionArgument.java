// Stand-in for Minecraft's DimensionArgument: a world id.
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.util.ResourceLocation;

/**
 * This stub suggests nothing; Minecraft suggests the server's world ids.
 */
public class DimensionArgument implements ArgumentType<ResourceLocation> {
	/** getDimension */
	public static DimensionArgument func_212595_a() {
		return new DimensionArgument();
	}

	@Override
	public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
		return ResourceLocationArgument.read(reader);
	}
}
