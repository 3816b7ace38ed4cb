package velrifen.client.preview;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.util.math.ChunkPos;

import velrifen.TestClient;
import velrifen.client.preview.texture.MoveableTexture;

/**
 * What the preview tests share: waits in real time (the preview server ticks on its own clock) and the open screen.
 */
public class PreviewTestSupport {
	public static final Path SAVES = TestClient.GAME.resolve("saves");

	public static Minecraft mc() {
		return TestClient.start().getMinecraft();
	}

	public static Screen screen() {
		return TestClient.onClient(() -> mc().field_71462_r);
	}

	/** Client ticks, 50 ms apart, until the condition holds (checked on the client thread) or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end) {
			// The condition runs on the client thread, then one client tick passes before the next
			// try.
			if(TestClient.onClient(condition::getAsBoolean)) return true;
			TestClient.run("tick");
			try {
				Thread.sleep(50);
			}
			catch(InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One last check once the time is up, so a condition met on the final tick still counts.
		return TestClient.onClient(condition::getAsBoolean);
	}

	/** The text lines drawn in one frame ("text @x,y" without the position). */
	public static boolean drawn(List<String> screen, String text) {
		// Matching text + " @" makes this an exact match of the whole text, not a prefix test.
		return screen.stream().anyMatch(line -> line.trim().startsWith(text + " @"));
	}

	/** The first drawn line starting with the text, without its position, or null. */
	public static String line(List<String> screen, String start) {
		for(String line : screen) {
			String trimmed = line.trim();
			// lastIndexOf drops only the final position, so text that contains " @" itself stays
			// whole.
			if(trimmed.startsWith(start) && trimmed.contains(" @")) return trimmed.substring(0, trimmed.lastIndexOf(" @"));
		}
		return null;
	}

	/** A pixel of the preview texture (ABGR), 0 where nothing was drawn. */
	@SuppressWarnings("unchecked")
	public static int pixel(MoveableTexture texture, int x, int y) throws Exception {
		Field tiles = MoveableTexture.class.getDeclaredField("tiles");
		tiles.setAccessible(true);
		// Tiles are 512 pixels square, keyed by tile position. x and y must not be negative, since
		// / and % truncate toward zero. Example: 600, 48 is tile 1, 0 at 88, 48.
		Object tile = ((Map<Long, Object>) tiles.get(texture)).get(ChunkPos.func_77272_a(x / 512, y / 512));
		// A missing tile reads as 0, the same as an undrawn pixel.
		if(tile == null) return 0;
		Field image = tile.getClass().getDeclaredField("image");
		image.setAccessible(true);
		return ((NativeImage) image.get(tile)).func_195709_a(x % 512, y % 512);
	}
}
