package velrifen.common.utils.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;

/**
 * The command trees are built as a stack: literal and arg push, pop/pop(n)/popTop step back, merge
 * hangs another builder's whole tree under the current node.
 */
class CommandBuilderTest {
	List<String> ran = new ArrayList<>();
	CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

	void run(String command) throws CommandSyntaxException {
		dispatcher.execute(command, null);
	}

	@Test
	void popStepsBackToTheRightParent() throws CommandSyntaxException {
		CommandBuilder builder = new CommandBuilder("root");
		builder.literal("a", w -> ran.add("a")).literal("b", w -> ran.add("a b")).pop();
		builder.literal("c", w -> ran.add("a c")).pop(2);
		builder.literal("d").arg("n", IntegerArgumentType.integer(), w -> ran.add("d " + w.get("n", Integer.class))).pop(2);
		builder.literal("e", w -> ran.add("e")).literal("f", w -> ran.add("e f")).popTop();
		builder.literal("g", w -> ran.add("g"));
		dispatcher.getRoot().addChild(builder.build());
		run("root a");
		run("root a b");
		run("root a c");
		run("root d 7");
		run("root e f");
		run("root g");
		assertEquals(java.util.Arrays.asList("a", "a b", "a c", "d 7", "e f", "g"), ran);
		// Nodes without an action don't end a command, and popped nodes don't nest.
		assertThrows(CommandSyntaxException.class, () -> run("root d"));
		assertThrows(CommandSyntaxException.class, () -> run("root a b c"));
		assertThrows(CommandSyntaxException.class, () -> run("root e f g"));
	}

	@Test
	void mergeAttachesTheWholeOtherTreeEvenWhenItsStackIsDeep() throws CommandSyntaxException {
		CommandBuilder other = new CommandBuilder("sub");
		other.literal("x").literal("y").literal("z", w -> ran.add("z"));
		CommandBuilder builder = new CommandBuilder("root");
		builder.literal("start").merge(other).popTop();
		builder.literal("after", w -> ran.add("after"));
		// A second literal of an existing name joins the existing node.
		builder.popTop().literal("start").literal("more", w -> ran.add("more"));
		dispatcher.getRoot().addChild(builder.build());
		run("root start sub x y z");
		run("root after");
		run("root start more");
		assertEquals(java.util.Arrays.asList("z", "after", "more"), ran);
	}
}
