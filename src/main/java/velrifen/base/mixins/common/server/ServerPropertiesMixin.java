/*
 * Overrides the syncChunkWrites value held by a ServerProperties instance.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.dedicated.ServerProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerProperties.class)
public interface ServerPropertiesMixin {
    @Accessor("syncChunkWrites")
    @Mutable
    void setSyncChunkWrites(boolean syncChunkWrites);
}
