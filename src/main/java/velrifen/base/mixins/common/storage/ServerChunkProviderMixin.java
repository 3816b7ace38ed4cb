/*
 * Reaches into ServerChunkProvider: two private methods are invoked from outside, and the distance
 * manager is read as a TicketManager.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.TicketManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerChunkProvider.class)
public interface ServerChunkProviderMixin {
    /**
     * Returns the boolean result of runDistanceManagerUpdates unchanged.
     */
    @Invoker("runDistanceManagerUpdates")
    boolean syncChunkUpdates();

    /**
     * Passes the long key straight to getVisibleChunkIfPresent and returns its holder.
     */
    @Invoker("getVisibleChunkIfPresent")
    ChunkHolder getChunkIfPresent(long pos);

    @Accessor("distanceManager")
    TicketManager getTicketManager();
}
