/*
 * Reads a ChunkHolder's currentlyLoading field, typed here as a Chunk.
 */
package velrifen.base.mixins.common.chunk;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ChunkHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkHolder.class)
public interface ChunkHolderMixin {
    /**
     * With remap = false, Mixin uses this exact field name instead of looking it up in the mapping
     * table.
     */
    @Accessor(value = "currentlyLoading", remap = false)
    Chunk getLoadingChunk();
}
