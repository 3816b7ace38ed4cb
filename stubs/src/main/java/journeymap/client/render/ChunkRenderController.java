// Stand-in for JourneyMap's ChunkRenderController: records the chunks rendered per map type.
package journeymap.client.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.client.model.ChunkMD;
import journeymap.client.model.MapType;
import journeymap.client.model.RegionCoord;
import journeymap.common.nbt.RegionData;
import net.minecraft.util.math.ChunkPos;

public class ChunkRenderController {
	private final Map<MapType, List<ChunkPos>> rendered = new LinkedHashMap<>();

	/**
	 * Draws nothing, unlike JourneyMap; it only lists the chunk's position under its type.
	 */
	public synchronized boolean renderChunk(RegionCoord coord, MapType type, ChunkMD chunk, RegionData data) {
		rendered.computeIfAbsent(type, key -> new ArrayList<>()).add(chunk.getCoord());
		return true;
	}

	public synchronized Map<MapType, List<ChunkPos>> getRendered() {
		return new LinkedHashMap<>(rendered);
	}
}
