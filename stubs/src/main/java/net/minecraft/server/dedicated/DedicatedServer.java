// Stand-in for Minecraft's DedicatedServer: a server with its server.properties, the stop, worldborder and setworldspawn commands and a console that prints what it is sent.
package net.minecraft.server.dedicated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import velrifen.base.mixins.common.server.DedicatedServerMixin;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPropertiesProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

public class DedicatedServer extends MinecraftServer implements DedicatedServerMixin {
	private final ServerPropertiesProvider settings;
	/** every line the console was sent, as plain text */
	private final List<String> consoleOutput = Collections.synchronizedList(new ArrayList<>());

	/** a server that is not started: its save and settings only */
	public DedicatedServer(SaveFormat.LevelSave storageSource, ServerPropertiesProvider settings) {
		this(null, new DynamicRegistries.Impl(), storageSource, null, settings);
	}

	/** a server run on the given thread, its worlds made from the configuration's dimensions */
	public DedicatedServer(Thread serverThread, DynamicRegistries.Impl registries, SaveFormat.LevelSave storageSource, IServerConfiguration serverConfig, ServerPropertiesProvider settings) {
		super(serverThread, registries, storageSource, serverConfig, null, null, null, null, null, radius -> (pos, status) -> {
		});
		this.settings = settings;
		if (settings != null)
			this.motd = settings.func_219034_a().field_218990_C;
	}

	/** isDedicatedServer */
	@Override
	public boolean func_71262_S() {
		return true;
	}

	@Override
	public ServerPropertiesProvider getSettingsProvider() {
		return settings;
	}

	/** the vanilla commands stop (level 4, stops the server after this tick), worldborder set|center and setworldspawn (level 2, the overworld's; blocks) */
	@Override
	protected void addHostCommands(CommandDispatcher<CommandSource> dispatcher) {
		dispatcher.register(Commands.func_197057_a("stop").requires(source -> source.func_197034_c(4)).executes(context -> {
			context.getSource().func_197030_a(new StringTextComponent("Stopping the server"), true);
			func_71263_m(false);
			return 1;
		}));
		// These take only absolute whole numbers and send no feedback, unlike the game's
		// worldborder and setworldspawn, which also accept relative coordinates and report each
		// change.
		dispatcher.register(Commands.func_197057_a("worldborder").requires(source -> source.func_197034_c(2))
				.then(Commands.func_197057_a("set").then(Commands.func_197056_a("distance", IntegerArgumentType.integer(1)).executes(context -> {
					func_241755_D_().func_175723_af().func_177750_a(context.getArgument("distance", Integer.class));
					return 1;
				})))
				.then(Commands.func_197057_a("center").then(Commands.func_197056_a("x", IntegerArgumentType.integer()).then(Commands.func_197056_a("z", IntegerArgumentType.integer()).executes(context -> {
					func_241755_D_().func_175723_af().func_177739_c(context.getArgument("x", Integer.class), context.getArgument("z", Integer.class));
					return 1;
				})))));
		dispatcher.register(Commands.func_197057_a("setworldspawn").requires(source -> source.func_197034_c(2)).then(Commands.func_197056_a("x", IntegerArgumentType.integer()).then(Commands.func_197056_a("y", IntegerArgumentType.integer()).then(Commands.func_197056_a("z", IntegerArgumentType.integer()).executes(context -> {
			func_241755_D_().func_241124_a__(new BlockPos(context.getArgument("x", Integer.class), context.getArgument("y", Integer.class), context.getArgument("z", Integer.class)), 0);
			return 1;
		})))));
	}

	/** sendMessage: a line to the console, printed to standard output as plain text and recorded */
	@Override
	public void func_145747_a(ITextComponent message, UUID sender) {
		// Unlike Minecraft, which writes console lines to its log, this stub prints them to
		// standard output and keeps them.
		String text = message.getString();
		consoleOutput.add(text);
		System.out.println(text);
	}

	/** @return every line the console was sent since the server was made */
	public List<String> getConsoleOutput() {
		synchronized (consoleOutput) {
			return new ArrayList<>(consoleOutput);
		}
	}

	/**
	 * Runs a command line as the console (permission level 4) on the server thread and waits for it.
	 *
	 * @return the lines the console was sent meanwhile: the command's feedback and errors
	 */
	public List<String> runConsoleCommand(String command) {
		int from = consoleOutput.size();
		FutureTask<Integer> task = new FutureTask<>(() -> commands.func_197059_a(func_195573_aM(), command));
		if (serverThread == null || Thread.currentThread() == serverThread)
			task.run();
		else {
			execute(task);
			while (!task.isDone() && !func_71241_aa()) {
				try {
					task.get(50, TimeUnit.MILLISECONDS);
				} catch (TimeoutException e) {
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				} catch (ExecutionException e) {
					throw new IllegalStateException(e.getCause());
				}
			}
		}
		synchronized (consoleOutput) {
			return new ArrayList<>(consoleOutput.subList(from, consoleOutput.size()));
		}
	}
}
