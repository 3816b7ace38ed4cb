package velrifen.common.utils.misc;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.util.ResourceLocation;

/**
 * Builds a command tree as a stack: literal and arg add a node under the current top and make it
 * the new top, pop steps back up, popTop returns to the root, and merge hangs another builder's
 * whole tree under the current top.
 */
public class CommandBuilder {
	/**
	 * Element 0 is the root and is never removed; the last element is where new nodes go.
	 */
	List<CommandNode<CommandSource>> stack = new ObjectArrayList<>();
	
	public CommandBuilder(String literal) {
		this(Commands.func_197057_a(literal));
	}
	
	public CommandBuilder(LiteralArgumentBuilder<CommandSource> root) {
		stack.add(root.build());
	}
	
	/**
	 * Wraps a handler as a command that always reports success.
	 */
	public static Command<CommandSource> action(Consumer<CommandWrapper> action) {
		return context -> {
			action.accept(new CommandWrapper(context));
			// The result is 1 even if the handler reports no effect.
			return 1;
		};
	}
	
	public static SuggestionProvider<CommandSource> suggestions(Supplier<? extends Iterable<String>> values) {
		// The supplier is asked each time suggestions are needed, so changes to the values show
		// up.
		return (context, builder) -> ISuggestionProvider.func_197005_b(values.get(), builder);
	}
	
	public static SuggestionProvider<CommandSource> resourceSuggestions(Supplier<Iterable<ResourceLocation>> values) {
		return (context, builder) -> ISuggestionProvider.func_197014_a(values.get(), builder);
	}
	
	public CommandBuilder literal(String name) {
		return push(Commands.func_197057_a(name).build());
	}
	
	public CommandBuilder literal(String name, Consumer<CommandWrapper> action) {
		return push(Commands.func_197057_a(name).executes(action(action)).build());
	}
	
	public CommandBuilder arg(String name, ArgumentType<?> type) {
		return push(Commands.func_197056_a(name, type).build());
	}
	
	public CommandBuilder arg(String name, ArgumentType<?> type, Consumer<CommandWrapper> action) {
		return push(Commands.func_197056_a(name, type).executes(action(action)).build());
	}
	
	public CommandBuilder arg(String name, ArgumentType<?> type, SuggestionProvider<CommandSource> suggestions) {
		return push(Commands.func_197056_a(name, type).suggests(suggestions).build());
	}
	
	public CommandBuilder arg(String name, ArgumentType<?> type, SuggestionProvider<CommandSource> suggestions, Consumer<CommandWrapper> action) {
		return push(Commands.func_197056_a(name, type).suggests(suggestions).executes(action(action)).build());
	}
	
	/**
	 * A node whose name is already taken under the top is merged into the existing one, which
	 * then becomes the top.
	 */
	private CommandBuilder push(CommandNode<CommandSource> node) {
		CommandNode<CommandSource> parent = stack.get(stack.size() - 1);
		// Brigadier merges a same-name child into the existing node instead of adding a second
		// one.
		parent.addChild(node);
		// The node is looked up again, so the top is the node really in the tree, which after a
		// merge is not the one passed in.
		stack.add(parent.getChild(node.getName()));
		return this;
	}
	
	/**
	 * Steps up one node; the root stays.
	 */
	public CommandBuilder pop() {
		return pop(1);
	}
	
	public CommandBuilder pop(int amount) {
		// Stops at the root, so amounts larger than the depth are safe and 0 does nothing.
		for(int i = 0; i < amount && stack.size() > 1; i++) {
			stack.remove(stack.size() - 1);
		}
		return this;
	}
	
	public CommandBuilder popTop() {
		// Removes every node above the root.
		return pop(stack.size());
	}
	
	/**
	 * Adds the whole tree of the other builder under the current top, wherever the other one's
	 * own top is.
	 */
	public CommandBuilder merge(CommandBuilder other) {
		// The other builder's root becomes a child here; its own stack is not changed.
		stack.get(stack.size() - 1).addChild(other.build());
		return this;
	}
	
	public CommandNode<CommandSource> build() {
		// Always the root, whatever node is on top; changes made after build still alter the
		// returned tree.
		return stack.get(0);
	}
}
