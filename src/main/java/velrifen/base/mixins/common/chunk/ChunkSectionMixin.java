/*
 * Exposes a ChunkSection's tickingBlockCount, returned as the short the field holds.
 */
package velrifen.base.mixins.common.chunk;

import net.minecraft.world.chunk.ChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkSection.class)
public interface ChunkSectionMixin {
    @Accessor("tickingBlockCount")
    short getTickingBlocksCount();
}
