// Stand-in for Minecraft's Texture: a GPU texture (none here: no window).
package net.minecraft.client.renderer.texture;

public abstract class Texture {
}
