// Stand-in for Minecraft's IFeatureConfig marker.
package net.minecraft.world.gen.feature;

public interface IFeatureConfig {
}
