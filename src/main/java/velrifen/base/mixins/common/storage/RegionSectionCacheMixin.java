/*
 * Generic accessor over RegionSectionCache, where T is the cached section type; it swaps or reads
 * the long-keyed storage map and reads the cache's IOWorker.
 */
package velrifen.base.mixins.common.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Optional;

import net.minecraft.world.chunk.storage.IOWorker;
import net.minecraft.world.chunk.storage.RegionSectionCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RegionSectionCache.class)
public interface RegionSectionCacheMixin<T> {
    @Mutable
    @Accessor("storage")
    void setStorage(Long2ObjectMap<Optional<T>> storage);

    @Accessor("storage")
    Long2ObjectMap<Optional<T>> getStorage();
    @Accessor("worker")
    IOWorker getIOWorker();
}
