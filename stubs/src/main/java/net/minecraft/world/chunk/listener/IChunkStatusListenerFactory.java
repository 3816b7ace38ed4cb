// Stand-in for Minecraft's IChunkStatusListenerFactory: makes the status listener of a world for a spawn radius.
package net.minecraft.world.chunk.listener;

public interface IChunkStatusListenerFactory {
	IChunkStatusListener create(int radius);
}
