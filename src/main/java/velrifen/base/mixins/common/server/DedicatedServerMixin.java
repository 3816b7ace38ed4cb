/*
 * Gives access to a DedicatedServer's settings provider, so server properties can be reached from
 * a dedicated server instance.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.ServerPropertiesProvider;
import net.minecraft.server.dedicated.DedicatedServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DedicatedServer.class)
public interface DedicatedServerMixin {
    @Accessor("settings")
    ServerPropertiesProvider getSettingsProvider();

}
