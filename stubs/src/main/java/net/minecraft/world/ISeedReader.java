// Stand-in for Minecraft's ISeedReader: a server-side world area that features are placed into.
package net.minecraft.world;

public interface ISeedReader extends IWorld {
}
