/*
 * Renders one chunk into every JourneyMap layer that the features and settings allow. run checks
 * the feature flags and the player, then builds the list of map types. It registers the chunk's
 * metadata in the data cache, renders each type into its region and finally invalidates the
 * metadata cache. Chunk and level are fixed at construction.
 */
package velrifen.plugins.journeyplugin.core;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.File;
import java.util.List;

import journeymap.client.JourneymapClient;
import journeymap.client.data.DataCache;
import journeymap.client.feature.Feature;
import journeymap.client.feature.FeatureManager;
import journeymap.client.io.FileHandler;
import journeymap.client.model.ChunkMD;
import journeymap.client.model.EntityDTO;
import journeymap.client.model.MapType;
import journeymap.client.model.RegionCoord;
import journeymap.client.properties.CoreProperties;
import journeymap.common.nbt.RegionData;
import journeymap.common.nbt.RegionDataStorageHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

public class MappingTask implements Runnable {

    Chunk chunk;
    RegistryKey<World> level;

    public MappingTask(Chunk chunk, RegistryKey<World> level) {
        this.chunk = chunk;
        this.level = level;
    }

    @Override
    public void run() {
		JourneymapClient client = JourneymapClient.getInstance();

		CoreProperties props = client.getCoreProperties();
		boolean surfaceAllowed = FeatureManager.getInstance().isAllowed(Feature.MapSurface);
		boolean cavesAllowed = FeatureManager.getInstance().isAllowed(Feature.MapCaves);
		// Topography and biome maps also need their core property switched on, while surface and
		// caves depend only on the feature check.
		boolean topoAllowed = FeatureManager.getInstance().isAllowed(Feature.MapTopo) && props.mapTopography.get();
		boolean biomeAllowed = FeatureManager.getInstance().isAllowed(Feature.MapBiome) && props.mapBiome.get();
		// With no layer allowed, nothing is cached or rendered.
		if ((surfaceAllowed || cavesAllowed || topoAllowed || biomeAllowed) == false) return;


		EntityDTO player = DataCache.getPlayer();
		LivingEntity playerEntity = player.entityLivingRef.get();
		// Stops when the player's entity reference is empty, before anything is added to the
		// cache.
		if (playerEntity == null) return;

        List<MapType> maps = new ObjectArrayList<>();

		// Surface adds two types, day and night; for example, surface plus biome allowed gives
		// three renders for this chunk.
		if (surfaceAllowed) {
			maps.add(MapType.day(level));
			maps.add(MapType.night(level));
		}
		if (cavesAllowed) {
			maps.add(MapType.underground(player));
		}
		if (biomeAllowed) {
			maps.add(MapType.biome(level));
		}
		if (topoAllowed) {
			maps.add(MapType.topo(level));
		}

		File file = FileHandler.getJMWorldDir(Minecraft.func_71410_x());
		ChunkMD md = new ChunkMD(chunk, true);
		// Metadata goes into the shared cache before rendering, and the cache is invalidated after
		// the loop.
		DataCache.INSTANCE.addChunkMD(md);

		for (MapType type : maps) {
			// The region coordinate comes from the chunk's two coordinates under the JourneyMap
			// world directory for this type.
			RegionCoord rCoord = RegionCoord.fromChunkPos(file, type, md.getCoord().field_77276_a, md.getCoord().field_77275_b);
			RegionDataStorageHandler.Key key = new RegionDataStorageHandler.Key(rCoord, type);
			RegionData regionData = RegionDataStorageHandler.getInstance().getRegionData(key);

			try {
				JourneymapClient.getInstance().getChunkRenderController().renderChunk(rCoord, type, md, regionData);
			} catch (Exception e) {
				// A failed render is printed, and the loop goes on to the next type.
				e.printStackTrace();
			}
		}
		DataCache.INSTANCE.invalidateChunkMDCache();
	}
}
