/*
 * Exposes TicketManager's ticketThrottlerReleaser, an executor of ChunkTaskPriorityQueueSorter
 * entries, under the name getLightTasks.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.util.concurrent.ITaskExecutor;
import net.minecraft.world.chunk.ChunkTaskPriorityQueueSorter;
import net.minecraft.world.server.TicketManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TicketManager.class)
public interface TicketManagerMixin {
    @Accessor("ticketThrottlerReleaser")
    ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> getLightTasks();
}
