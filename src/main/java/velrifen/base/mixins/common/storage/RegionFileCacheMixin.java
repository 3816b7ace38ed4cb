/*
 * Reads and replaces a RegionFileCache's regionCache, the long-keyed linked map of open RegionFile
 * objects.
 */
package velrifen.base.mixins.common.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.chunk.storage.RegionFileCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RegionFileCache.class)
public interface RegionFileCacheMixin {

    @Mutable
    @Accessor("regionCache")
    void setRegionCache(Long2ObjectLinkedOpenHashMap<RegionFile> cache);

    @Accessor("regionCache")
    Long2ObjectLinkedOpenHashMap<RegionFile> getRegionCache();
}
