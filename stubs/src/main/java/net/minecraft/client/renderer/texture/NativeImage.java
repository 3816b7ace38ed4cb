// Stand-in for Minecraft's NativeImage: RGBA pixels kept in memory; GPU uploads are inert.
package net.minecraft.client.renderer.texture;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int[] pixels;

	public NativeImage(int width, int height, boolean clear) {
		this.width = width;
		this.pixels = new int[width * height];
	}

	/** getPixelRGBA */
	public int func_195709_a(int x, int y) {
		return pixels[x + y * width];
	}

	/** setPixelRGBA */
	public void func_195700_a(int x, int y, int color) {
		pixels[x + y * width] = color;
	}

	/** uploadTextureSub: no GPU here */
	public void func_195697_a(int level, int x, int y, boolean autoClose) {
		if (autoClose)
			close();
	}

	/**
	 * Frees nothing here; Minecraft's releases native memory.
	 */
	@Override
	public void close() {
	}
}
