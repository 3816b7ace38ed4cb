// Stand-in for Minecraft's IWorld: a world that is read and written, on either side.
package net.minecraft.world;

public interface IWorld extends IWorldReader {
	/** isRemote: the client side */
	boolean func_201670_d();
}
