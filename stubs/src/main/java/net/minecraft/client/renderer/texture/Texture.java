// Stand-in for Minecraft's Texture: a GPU texture, only an id here.
package net.minecraft.client.renderer.texture;

public abstract class Texture {
	protected int glTextureId = -1;

	/** getGlTextureId */
	public int func_110552_b() {
		if (glTextureId == -1)
			glTextureId = TextureUtil.func_225678_a_();
		return glTextureId;
	}
}
