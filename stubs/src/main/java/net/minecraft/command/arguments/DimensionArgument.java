// Stand-in for Minecraft's DimensionArgument: a world id, suggested from the server's worlds.
package net.minecraft.command.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class DimensionArgument implements ArgumentType<ResourceLocation> {
	/** getDimension */
	public static DimensionArgument func_212595_a() {
		return new DimensionArgument();
	}

	@Override
	public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
		return ResourceLocationArgument.read(reader);
	}

	@Override
	public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (!(context.getSource() instanceof CommandSource))
			return Suggestions.empty();
		List<ResourceLocation> worlds = new ArrayList<>();
		for (RegistryKey<World> key : ((CommandSource) context.getSource()).func_197028_i().func_240770_D_())
			worlds.add(key.func_240901_a_());
		return ISuggestionProvider.func_197014_a(worlds, builder);
	}
}
