package velrifen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Assumptions;

import net.minecraft.client.main.Main;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The stand-in client started in this JVM (client dist: a JVM that loaded the mods for the
 * dedicated server can't start it), on one game folder, with its integrated server and the local
 * player. Driver lines go through the client start's own handle.
 */
public class TestClient {
	public static final Path GAME = Paths.get("target", "test-client").toAbsolutePath();
	static boolean cleaned;
	public static Main client;

	public static Main start() {
		try {
			// One client per JVM, reused by every test until stop.
			if(client != null)
				return client;
			// The mods load once per JVM for one side: after a dedicated server test in this JVM
			// the client can't start (Maven runs each test class in a JVM of its own).
			Assumptions.assumeFalse(FMLEnvironment.dist == Dist.DEDICATED_SERVER && ModList.get().isLoaded("minecraft"), "the mods of this JVM were loaded for the dedicated server");
			// The folder is cleared only on the first start, so a restart keeps the world.
			if(!cleaned) {
				cleaned = true;
				TestServer.delete(GAME);
			}
			// One seed, so every run's world holds the same blocks, entities and structures.
			client = Main.start(GAME, "New World", 4, 77L);
			return client;
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves the world and stops the integrated server. */
	public static void stop() {
		if(client != null) {
			client.quit();
			client = null;
		}
	}

	/** Runs driver lines and returns everything they printed. */
	public static List<String> run(String... lines) {
		List<String> out = new ArrayList<>();
		for(String line : lines)
			out.addAll(start().run(line));
		return out;
	}

	/** Runs work on the client thread and returns its result. */
	public static <T> T onClient(Callable<T> work) {
		AtomicReference<T> result = new AtomicReference<>();
		// Anything printed counts as a failure of the work.
		List<String> out = start().onClient(() -> result.set(work.call()));
		if(!out.isEmpty())
			throw new IllegalStateException(out.toString());
		return result.get();
	}

	/** The GUI position of a text drawn in a frame of {@code screen} output ("text @x,y"), the last drawn (the topmost) if more, or null. */
	public static int[] at(List<String> screen, String text) {
		// Later matches overwrite earlier ones, so the last drawn wins.
		int[] found = null;
		for(String line : screen) {
			String trimmed = line.trim();
			// The last " @" is used, so a text that itself contains " @" still parses.
			int at = trimmed.lastIndexOf(" @");
			// at > 0 rejects lines that are only a position.
			if(at > 0 && trimmed.substring(0, at).equals(text)) {
				String[] xy = trimmed.substring(at + 2).split(",");
				found = new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
			}
		}
		return found;
	}

	/** Clicks the text drawn in the current frame (a little inside its start) and returns what was printed. */
	public static List<String> clickText(String text) {
		int[] pos = at(run("screen"), text);
		if(pos == null)
			throw new IllegalStateException(text + " is not drawn: " + run("screen"));
		// Two pixels in, so the click lands on the text and not on its edge.
		return run("click " + (pos[0] + 2) + " " + (pos[1] + 2));
	}

	/** Opens the mod's menu (key I) on a tab ("Info", "Server Data", "Commands") and one of its sub menus; returns the screen. */
	public static List<String> menu(String tab, String sub) {
		run("key ESCAPE", "key ESCAPE", "key I");
		clickText(tab);
		clickText(sub);
		return run("screen");
	}

	/** Whether a chunk is stored in the region files of a dimension folder of the client's world ("" for the overworld, "DIM-1", "DIM1"). */
	public static boolean stored(String dimension, int chunkX, int chunkZ) {
		// A region file covers 32 by 32 chunks, and the shift rounds negatives down: chunk -1 is
		// in region -1.
		Path file = GAME.resolve("saves/New World").resolve(dimension).resolve("region/r." + (chunkX >> 5) + "." + (chunkZ >> 5) + ".mca");
		if(!java.nio.file.Files.exists(file))
			return false;
		try(java.io.RandomAccessFile region = new java.io.RandomAccessFile(file.toFile(), "r")) {
			// The header holds one 4-byte location per chunk at 4 * (x + z * 32); 0 means not
			// stored. Chunk (33, 2) is in r.1.0.mca, entry 1 + 64 = 65, byte 260.
			region.seek(4 * ((chunkX & 31) + (chunkZ & 31) * 32));
			return region.readInt() != 0;
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Whether the player was sent this chat line. */
	public static boolean chatted(String line) {
		return start().getServerPlayer().getMessages().stream().anyMatch(message -> message.getString().equals(line));
	}

	/** Clicks a drawn text and ticks until the player is sent the chat line (at most 10 ticks). */
	public static boolean clickFor(String text, String line) {
		List<net.minecraft.util.text.ITextComponent> messages = start().getServerPlayer().getMessages();
		// Counted before the click, so earlier messages with the same text do not match.
		int from = messages.size();
		clickText(text);
		return tickUntil(() -> messages.subList(from, messages.size()).stream().anyMatch(message -> message.getString().equals(line)), 10);
	}

	/** Every chat line the player was sent, one a line. */
	public static String chat() {
		StringBuilder text = new StringBuilder();
		start().getServerPlayer().getMessages().forEach(message -> text.append(message.getString()).append('\n'));
		return text.toString();
	}

	/** Ticks the client (and with it the server) until the condition holds, at most the given ticks. */
	public static boolean tickUntil(java.util.function.BooleanSupplier condition, int ticks) {
		for(int i = 0; i < ticks; i++) {
			if(condition.getAsBoolean())
				return true;
			run("tick");
		}
		// One last check after the final tick.
		return condition.getAsBoolean();
	}
}
