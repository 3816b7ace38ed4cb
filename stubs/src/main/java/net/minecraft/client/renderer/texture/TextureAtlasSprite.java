// Stand-in for Minecraft's TextureAtlasSprite: one image's place (u and v bounds) in an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureAtlasSprite {
	private final ResourceLocation name;
	private final float minU, maxU, minV, maxV;

	public TextureAtlasSprite(ResourceLocation name, float minU, float maxU, float minV, float maxV) {
		this.name = name;
		this.minU = minU;
		this.maxU = maxU;
		this.minV = minV;
		this.maxV = maxV;
	}

	/** getName */
	public ResourceLocation func_195668_m() {
		return name;
	}

	/** getMinU, getMaxU, getMinV, getMaxV */
	public float func_94209_e() {
		return minU;
	}

	public float func_94212_f() {
		return maxU;
	}

	public float func_94206_g() {
		return minV;
	}

	public float func_94210_h() {
		return maxV;
	}
}
