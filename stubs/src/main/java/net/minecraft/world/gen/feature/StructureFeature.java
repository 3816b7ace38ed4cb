// Stand-in for Minecraft's StructureFeature: a structure with its configuration.
package net.minecraft.world.gen.feature;

import net.minecraft.world.gen.feature.structure.Structure;

public class StructureFeature<FC extends IFeatureConfig, F extends Structure<FC>> {
	/** field_236268_b_ structure, field_236269_c_ config */
	public final F field_236268_b_;
	public final FC field_236269_c_;

	public StructureFeature(F structure, FC config) {
		this.field_236268_b_ = structure;
		this.field_236269_c_ = config;
	}
}
