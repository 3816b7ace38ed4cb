// Stand-in for Minecraft's DimensionType: the kind of a dimension, and where a dimension's files live.
package net.minecraft.world;

import java.io.File;

import net.minecraft.util.RegistryKey;

public class DimensionType {
	private final boolean hasCeiling;
	private final boolean hasSkyLight;

	/** a type with sky light exactly when it has no ceiling */
	public DimensionType(boolean hasCeiling) {
		this(hasCeiling, !hasCeiling);
	}

	public DimensionType(boolean hasCeiling, boolean hasSkyLight) {
		this.hasCeiling = hasCeiling;
		this.hasSkyLight = hasSkyLight;
	}

	/** hasCeiling */
	public boolean func_236037_d_() {
		return hasCeiling;
	}

	/** hasSkyLight */
	public boolean func_218272_d() {
		return hasSkyLight;
	}

	/** getDimensionFolder: the save root for the overworld, DIM-1 and DIM1 for nether and end, dimensions/namespace/path otherwise */
	public static File func_236031_a_(RegistryKey<World> dimension, File root) {
		if (dimension == World.field_234918_g_)
			return root;
		if (dimension == World.field_234920_i_)
			return new File(root, "DIM1");
		if (dimension == World.field_234919_h_)
			return new File(root, "DIM-1");
		return new File(root, "dimensions/" + dimension.func_240901_a_().func_110624_b() + "/" + dimension.func_240901_a_().func_110623_a());
	}
}
