// Stand-in for Minecraft's StructurePiece: one part of a structure, with its bounding box.
package net.minecraft.world.gen.feature.structure;

import net.minecraft.util.math.MutableBoundingBox;

public abstract class StructurePiece {
	/** boundingBox */
	protected MutableBoundingBox field_74887_e;

	protected StructurePiece(MutableBoundingBox bounds) {
		this.field_74887_e = bounds;
	}

	/** getBoundingBox */
	public MutableBoundingBox getBoundingBox() {
		return field_74887_e;
	}
}
