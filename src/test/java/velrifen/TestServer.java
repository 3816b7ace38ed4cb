package velrifen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ICommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.server.Main;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

/**
 * The stand-in dedicated server, started in this JVM on one game folder shared by the tests (the
 * mod is loaded once per JVM, and its config stays in that folder's config/).
 */
public class TestServer {
	public static final Path GAME = Paths.get("target", "test-game").toAbsolutePath();
	static boolean cleaned;
	public static DedicatedServer server;

	public static DedicatedServer start() {
		try {
			// Reused until stop, so tests share one running server.
			if(server != null)
				return server;
			// Cleared only once per JVM, so a restart keeps the world and the edited config.
			if(!cleaned) {
				cleaned = true;
				delete(GAME);
			}
			server = Main.start(GAME);
			return server;
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		catch(InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void stop() {
		if(server != null) {
			server.func_71263_m(true);
			server = null;
		}
	}

	public static DedicatedServer restart() {
		stop();
		return start();
	}

	/** Runs a console line and returns what the console was sent. */
	public static List<String> run(String command) {
		return start().runConsoleCommand(command);
	}

	/** Runs a line as a source of the level at a position (and entity, may be null) and returns everything it was sent. */
	public static List<ITextComponent> runAs(int level, Entity entity, Vector3d pos, String command) {
		List<ITextComponent> out = new ArrayList<>();
		// Collects every message sent to the source instead of logging it.
		ICommandSource receiver = new ICommandSource() {
			public void func_145747_a(ITextComponent message, UUID sender) { out.add(message); }
			public boolean func_195039_a() { return true; }
			public boolean func_195040_b() { return true; }
			public boolean func_195041_r_() { return false; }
		};
		DedicatedServer server = start();
		onServer(() -> server.func_195571_aL().func_197059_a(new CommandSource(receiver, pos, server.func_241755_D_(), level, "Someone", new StringTextComponent("Someone"), server, entity), command));
		return out;
	}

	/** Runs a piece of work on the server thread and waits for it. */
	public static <T> T onServer(java.util.function.Supplier<T> work) {
		// The server serves as the executor, so the work runs on its thread; join rethrows a
		// failure wrapped in CompletionException.
		return CompletableFuture.supplyAsync(work, start()).join();
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				return false;
			// Polls every 20 ms; the condition is checked again before the time limit is tested.
			Thread.sleep(20);
		}
		return true;
	}

	public static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** Replaces text in a file of the game folder. */
	public static void edit(String file, String from, String to) throws IOException {
		Path path = GAME.resolve(file);
		String text = read(path);
		// Fails loudly when the expected text is gone, so an edit cannot silently change nothing.
		if(!text.contains(from))
			throw new IllegalStateException(from + " not in " + path + ":\n" + text);
		Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Sets one key=value line of the mod's config file. */
	public static void setConfig(String key, String value) throws IOException {
		Path path = GAME.resolve("config/pregen/base.cfg");
		// Matches a whole line starting with the key; the key and value are quoted, so regex
		// characters and $ in them are literal. An absent key leaves the file unchanged.
		String text = read(path).replaceAll("(?m)^" + java.util.regex.Pattern.quote(key) + "=.*$", java.util.regex.Matcher.quoteReplacement(key + "=" + value));
		Files.write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void delete(Path path) throws IOException {
		if(!Files.exists(path))
			return;
		try(Stream<Path> files = Files.walk(path)) {
			// Reverse order removes children before their folders; failed deletes are ignored.
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
	}
}
