// Stand-in for Minecraft's Texture: a GPU texture, only an id here.
package net.minecraft.client.renderer.texture;

public abstract class Texture {
	protected int glTextureId = -1;
}
