/*
 * Reads ChunkManager's progress listener and calls its private getChunks method from outside the
 * class.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ChunkManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkManager.class)
public interface ChunkManagerMixin {
    @Accessor("progressListener")
    IChunkStatusListener getStatusListener();

    @Invoker("getChunks")
    Iterable<ChunkHolder> getLoadedChunks();
}
