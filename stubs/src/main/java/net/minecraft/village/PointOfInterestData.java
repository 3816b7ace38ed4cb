// Stand-in for Minecraft's PointOfInterestData: the points of interest of one chunk section (position and type).
package net.minecraft.village;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.math.BlockPos;

public class PointOfInterestData {
	/** the type of each point of interest by position */
	final Map<BlockPos, String> records = new LinkedHashMap<>();
}
