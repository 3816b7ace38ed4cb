// Stand-in for JourneyMap's DataCache: the player and the chunk metadata being rendered.
package journeymap.client.data;

import java.util.ArrayList;
import java.util.List;

import journeymap.client.model.ChunkMD;
import journeymap.client.model.EntityDTO;
import net.minecraft.client.Minecraft;

public class DataCache {
	public static final DataCache INSTANCE = new DataCache();
	private final List<ChunkMD> chunks = new ArrayList<>();

	public static EntityDTO getPlayer() {
		return new EntityDTO(Minecraft.func_71410_x().field_71439_g);
	}

	public synchronized void addChunkMD(ChunkMD chunk) {
		chunks.add(chunk);
	}

	public synchronized void invalidateChunkMDCache() {
		chunks.clear();
	}
}
