// Stand-in for Minecraft's TextureUtil: texture ids are counted, GPU storage is inert.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	/** generateTextureId */
	public static int func_225678_a_() {
		return NEXT_ID.getAndIncrement();
	}

	/** prepareImage */
	public static void func_225681_a_(int id, int mipmapLevel, int width, int height) {
	}

	/** releaseTextureId */
	public static void func_225679_a_(int id) {
	}
}
