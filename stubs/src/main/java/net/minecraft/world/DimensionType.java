// Stand-in for Minecraft's DimensionType.
package net.minecraft.world;

public class DimensionType {
	private final boolean hasCeiling;

	public DimensionType(boolean hasCeiling) {
		this.hasCeiling = hasCeiling;
	}

	/** hasCeiling */
	public boolean func_236037_d_() {
		return hasCeiling;
	}
}
