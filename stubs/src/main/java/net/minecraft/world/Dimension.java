// Stand-in for Minecraft's Dimension (a level stem: dimension type plus generator).
package net.minecraft.world;

import net.minecraft.world.gen.ChunkGenerator;

public class Dimension {
	private final ChunkGenerator generator;

	public Dimension(ChunkGenerator generator) {
		this.generator = generator;
	}

	/** getChunkGenerator */
	public ChunkGenerator func_236064_c_() {
		return generator;
	}
}
