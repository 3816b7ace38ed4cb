// Stand-in for Minecraft's PointOfInterestManager: the poi folder of a dimension.
package net.minecraft.village;

import java.io.File;

import net.minecraft.world.chunk.storage.RegionSectionCache;

public class PointOfInterestManager extends RegionSectionCache<PointOfInterestData> {
	public PointOfInterestManager(File folder, boolean sync) {
		super(folder, sync);
	}
}
