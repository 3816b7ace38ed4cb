// Stand-in for Minecraft's Feature: a kind of decoration that places blocks into a world area.
package net.minecraft.world.gen.feature;

import java.util.Random;

import net.minecraftforge.registries.ForgeRegistryEntry;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.gen.ChunkGenerator;

public abstract class Feature<FC extends IFeatureConfig> extends ForgeRegistryEntry<Feature<?>> {
	/** generate: whether anything was placed */
	public abstract boolean func_241855_a(ISeedReader reader, ChunkGenerator generator, Random random, BlockPos pos, FC config);
}
