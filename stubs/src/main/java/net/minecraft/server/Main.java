// Stand-in for Minecraft's dedicated server entry point: loads the mods, starts a DedicatedServer on a game folder and runs console lines from standard input as commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

import com.mojang.serialization.Lifecycle;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.ServerProperties;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.GameRules;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.SaveFormat;
import net.minecraft.world.storage.ServerWorldInfo;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class Main {
	/** usage: [game folder | --gameDir folder], default run/; then console lines on standard input */
	public static void main(String[] args) throws Exception {
		Path gameDir = Paths.get("run");
		for (int i = 0; i < args.length; i++) {
			if ("--gameDir".equals(args[i]) && i + 1 < args.length)
				gameDir = Paths.get(args[++i]);
			else if (!args[i].startsWith("-") && !"nogui".equals(args[i]))
				gameDir = Paths.get(args[i]);
		}
		DedicatedServer server = start(gameDir);
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; server.func_71200_ad() && (line = in.readLine()) != null;) {
					if (!line.trim().isEmpty())
						server.runConsoleCommand(line.trim());
				}
			} catch (IOException e) {
				LogManager.getLogger().error("Exception handling console input", e);
			}
			server.func_71263_m(false);
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
		server.serverThread.join();
		System.exit(server.crash == null ? 0 : 1);
	}

	/**
	 * Starts a dedicated server on a game folder (world and config in it, server.properties read or made) and
	 * returns it once FMLServerStartedEvent has been posted. The mods are loaded by the first start of the
	 * process. Stop it with func_71263_m(true).
	 */
	public static DedicatedServer start(Path gameDir) throws IOException, InterruptedException {
		if (ServerLifecycleHooks.getCurrentServer() != null)
			throw new IllegalStateException("A server is already running");
		// Never reads eula.txt, unlike Minecraft's Main, which stops until the EULA is accepted.
		Path dir = Files.createDirectories(gameDir.toAbsolutePath().normalize());
		FMLEnvironment.dist = Dist.DEDICATED_SERVER;
		FMLPaths.setGameDir(dir);
		configureLogging();
		ModLoader.get().loadMods();
		DynamicRegistries.Impl registries = new DynamicRegistries.Impl();
		ServerPropertiesProvider provider = new ServerPropertiesProvider(registries, dir.resolve("server.properties"));
		provider.save();
		ServerProperties properties = provider.func_219034_a();
		SaveFormat.LevelSave save = new SaveFormat(dir).func_237274_c_(properties.levelName);
		long seed = properties.levelSeed;
		File levelDat = save.func_237285_a_(FolderName.field_237253_i_).resolve("level.dat").toFile();
		// Takes only the seed and the time from level.dat, while Minecraft loads the whole saved
		// configuration from it.
		if (levelDat.isFile())
			seed = CompressedStreamTools.func_244263_a(levelDat).func_74775_l("Data").func_74775_l("WorldGenSettings").func_74763_f("seed");
		// Game mode, difficulty and hardcore are fixed here, unlike Minecraft, which reads them
		// from server.properties.
		WorldSettings settings = new WorldSettings(properties.levelName, GameType.SURVIVAL, false, Difficulty.EASY, true, new GameRules(), new DatapackCodec());
		ServerWorldInfo config = new ServerWorldInfo(settings, DimensionGeneratorSettings.createDefault(registries, seed), Lifecycle.stable());
		if (levelDat.isFile())
			config.func_82572_b(CompressedStreamTools.func_244263_a(levelDat).func_74775_l("Data").func_74763_f("Time"));
		DedicatedServer server = MinecraftServer.func_240784_a_(thread -> new DedicatedServer(thread, registries, save, config, provider));
		while (!server.func_71200_ad()) {
			if (server.func_71241_aa())
				throw new IllegalStateException("The server stopped while starting", server.crash);
			Thread.sleep(5);
		}
		return server;
	}

	/** without a log4j configuration of its own, INFO and above go to standard output */
	public static void configureLogging() {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		if (!(context.getConfiguration() instanceof DefaultConfiguration))
			return;
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.add(builder.newAppender("Console", "Console").addAttribute("target", "SYSTEM_OUT").add(builder.newLayout("PatternLayout").addAttribute("pattern", "[%d{HH:mm:ss}] [%t/%level] [%logger]: %msg%n")));
		builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef("Console")));
		Configurator.reconfigure(builder.build());
	}
}
