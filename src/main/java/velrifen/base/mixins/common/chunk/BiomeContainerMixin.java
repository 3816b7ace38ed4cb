/*
 * Returns the array that backs a BiomeContainer, so writes into the returned array change the
 * container itself.
 */
package velrifen.base.mixins.common.chunk;

import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BiomeContainer.class)
public interface BiomeContainerMixin {
    @Accessor("biomes")
    Biome[] getBiomes();
}
