// Stand-in for Minecraft's Commands: the server's command dispatcher, node helpers, and running a command line for a source.
package net.minecraft.command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class Commands {
	private static final Logger LOGGER = LogManager.getLogger();
	private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

	/** literal */
	public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	/** argument */
	public static <T> RequiredArgumentBuilder<CommandSource, T> func_197056_a(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** getDispatcher */
	public CommandDispatcher<CommandSource> func_197054_a() {
		return dispatcher;
	}

	/** handleCommand: runs a command line (a leading '/' is dropped); errors go to the source; 0 when it failed */
	public int func_197059_a(CommandSource source, String command) {
		if (command.startsWith("/"))
			command = command.substring(1);
		try {
			return dispatcher.execute(command, source);
		} catch (CommandSyntaxException e) {
			source.func_197021_a(toComponent(e.getRawMessage()));
			if (e.getInput() != null && e.getCursor() >= 0) {
				int cursor = Math.min(e.getInput().length(), e.getCursor());
				String before = e.getInput().substring(Math.max(0, cursor - CommandSyntaxException.CONTEXT_AMOUNT), cursor);
				// The context is sent as one plain string with a literal marker; Minecraft styles
				// it, makes it clickable to refill the command and translates the marker.
				source.func_197021_a(new StringTextComponent((cursor > CommandSyntaxException.CONTEXT_AMOUNT ? "..." : "") + before + e.getInput().substring(cursor) + "<--[HERE]"));
			}
		} catch (Exception e) {
			LOGGER.error("Command exception: {}", command, e);
			// Minecraft sends a translated message here instead of this text.
			source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command: " + e));
		}
		return 0;
	}

	private static ITextComponent toComponent(Message message) {
		return message instanceof ITextComponent ? (ITextComponent) message : new StringTextComponent(message.getString());
	}
}
