/*
 * Returns the IOWorker in a ChunkLoader's worker field, the first link from a chunk loader down to
 * its region storage.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.chunk.storage.ChunkLoader;
import net.minecraft.world.chunk.storage.IOWorker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkLoader.class)
public interface ChunkLoaderMixin {
    @Accessor("worker")
    IOWorker getWorker();
}
