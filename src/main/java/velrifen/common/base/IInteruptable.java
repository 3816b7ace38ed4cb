/*
 * Marks work that can be stopped through interrupt, and gives it two helpers that reach the region
 * file cache, a long-keyed linked map of open RegionFile objects. One starts from a chunk
 * provider, the other from a point-of-interest manager. Both walk through mixin accessor
 * interfaces down to the same storage's cache map.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerChunkProvider;

import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;

public interface IInteruptable {

	void interrupt();

	default Long2ObjectLinkedOpenHashMap<RegionFile> getCache(ServerChunkProvider provider) {
		// The provider field is cast to the loader accessor, then to the IO worker accessor, then
		// to the region cache accessor; each cast depends on the matching mixin being applied.
		return ((RegionFileCacheMixin) ((IOWorkerMixin) ((ChunkLoaderMixin) provider.field_217237_a).getWorker()).getStorage()).getRegionCache();
	}

	default Long2ObjectLinkedOpenHashMap<RegionFile> getCache(PointOfInterestManager provider) {
		return ((RegionFileCacheMixin) ((IOWorkerMixin) ((RegionSectionCacheMixin) provider).getIOWorker()).getStorage()).getRegionCache();
	}

}
