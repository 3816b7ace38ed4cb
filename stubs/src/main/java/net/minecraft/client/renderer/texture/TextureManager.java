// Stand-in for Minecraft's TextureManager: textures by location; binding is inert.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
	private final Map<ResourceLocation, Texture> textures = new HashMap<>();

	/** bindTexture */
	public void func_110577_a(ResourceLocation location) {
	}

	/** loadTexture */
	public void func_229263_a_(ResourceLocation location, Texture texture) {
		textures.put(location, texture);
	}
}
