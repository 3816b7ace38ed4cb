/*
 * Second link of the storage chain: from an IOWorker to the RegionFileCache held in its storage
 * field.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.chunk.storage.IOWorker;
import net.minecraft.world.chunk.storage.RegionFileCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(IOWorker.class)
public interface IOWorkerMixin {

    @Accessor("storage")
    RegionFileCache getStorage();


}
