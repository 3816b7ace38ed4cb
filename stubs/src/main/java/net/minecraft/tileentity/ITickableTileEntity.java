// Stand-in for Minecraft's ITickableTileEntity: block data that is updated every tick.
package net.minecraft.tileentity;

/**
 * The game's interface declares a tick method; this one declares none.
 */
public interface ITickableTileEntity {
}
