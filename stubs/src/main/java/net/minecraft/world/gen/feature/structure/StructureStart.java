// Stand-in for Minecraft's StructureStart: a structure begun in a chunk, with its pieces and their bounds.
package net.minecraft.world.gen.feature.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.world.gen.feature.IFeatureConfig;

/**
 * Its dummy start has a null structure here; Minecraft's holds the mineshaft.
 */
public class StructureStart<C extends IFeatureConfig> {
	/** DUMMY: the start of no structure */
	public static final StructureStart<?> field_214630_a = new StructureStart<>(null, 0, 0, new MutableBoundingBox(0, 0, 0, 0, 0, 0));

	private final Structure<C> structure;
	private final int chunkX;
	private final int chunkZ;
	/** components, bounds */
	protected final List<StructurePiece> field_75075_a = new ArrayList<>();
	protected MutableBoundingBox field_75074_b;

	public StructureStart(Structure<C> structure, int chunkX, int chunkZ, MutableBoundingBox bounds) {
		this.structure = structure;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
		this.field_75074_b = bounds;
	}

	/** getBoundingBox */
	public MutableBoundingBox func_75071_a() {
		return field_75074_b;
	}

	/** getComponents */
	public List<StructurePiece> func_186161_c() {
		return field_75075_a;
	}

	/** getChunkPosX, getChunkPosZ */
	public int func_143019_e() {
		return chunkX;
	}

	public int func_143018_f() {
		return chunkZ;
	}

	/** getStructure */
	public Structure<C> func_214627_k() {
		return structure;
	}
}
