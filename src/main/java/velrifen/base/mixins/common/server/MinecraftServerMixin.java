/*
 * Reads a MinecraftServer's storageSource save handle and overwrites its nextTickTime field.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.SaveFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerMixin {
    @Accessor("storageSource")
    SaveFormat.LevelSave getCurrentSave();

    /**
     * Assigns nextTickTime alone; no other server field is changed along with it.
     */
    @Accessor("nextTickTime")
    void setServerTime(long serverTime);
}
