// Stand-in for JourneyMap's RegionDataStorageHandler: region data by region and map type.
package journeymap.common.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import journeymap.client.model.MapType;
import journeymap.client.model.RegionCoord;

public class RegionDataStorageHandler {
	private static final RegionDataStorageHandler INSTANCE = new RegionDataStorageHandler();
	private final Map<Key, RegionData> data = new HashMap<>();

	public static RegionDataStorageHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads nothing from disk, unlike JourneyMap: an unknown key gets a new empty RegionData, kept
	 * for later.
	 */
	public synchronized RegionData getRegionData(Key key) {
		return data.computeIfAbsent(key, k -> new RegionData());
	}

	public static class Key {
		final RegionCoord coord;
		final MapType type;

		public Key(RegionCoord coord, MapType type) {
			this.coord = coord;
			this.type = type;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Key && ((Key) other).coord.regionX == coord.regionX && ((Key) other).coord.regionZ == coord.regionZ && ((Key) other).type.equals(type);
		}

		@Override
		public int hashCode() {
			return Objects.hash(coord.regionX, coord.regionZ, type);
		}
	}
}
