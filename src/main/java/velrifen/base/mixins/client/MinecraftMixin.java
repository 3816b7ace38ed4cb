/*
 * Lets code replace the Minecraft client's private singleplayerServer field through a cast,
 * because Mixin generates this setter's body on the Minecraft class.
 */
package velrifen.base.mixins.client;

import net.minecraft.client.Minecraft;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@OnlyIn(Dist.CLIENT)
@Mixin(Minecraft.class)
public interface MinecraftMixin {

    @Accessor("singleplayerServer")
    void setIntegratedServer(IntegratedServer server);
}
