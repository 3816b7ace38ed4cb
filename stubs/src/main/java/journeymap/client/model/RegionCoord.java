// Stand-in for JourneyMap's RegionCoord: a region of a map layer.
package journeymap.client.model;

import java.io.File;

public class RegionCoord {
	public final File worldDir;
	public final MapType mapType;
	public final int regionX, regionZ;

	private RegionCoord(File worldDir, MapType mapType, int regionX, int regionZ) {
		this.worldDir = worldDir;
		this.mapType = mapType;
		this.regionX = regionX;
		this.regionZ = regionZ;
	}

	public static RegionCoord fromChunkPos(File worldDir, MapType mapType, int chunkX, int chunkZ) {
		return new RegionCoord(worldDir, mapType, chunkX >> 5, chunkZ >> 5);
	}
}
