// Stand-in for Minecraft's Dimension (a level stem: dimension type plus generator).
package net.minecraft.world;

import net.minecraft.world.gen.ChunkGenerator;

public class Dimension {
	private final DimensionType type;
	private final ChunkGenerator generator;

	public Dimension(DimensionType type, ChunkGenerator generator) {
		this.type = type;
		this.generator = generator;
	}

	/** getDimensionType */
	public DimensionType func_236063_b_() {
		return type;
	}

	/** getChunkGenerator */
	public ChunkGenerator func_236064_c_() {
		return generator;
	}
}
