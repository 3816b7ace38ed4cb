// Stand-in for Minecraft's ConfiguredFeature: a feature with its configuration.
package net.minecraft.world.gen.feature;

import java.util.Random;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.gen.ChunkGenerator;

public class ConfiguredFeature<FC extends IFeatureConfig, F extends Feature<FC>> {
	/** feature, config */
	public final F field_222737_a;
	public final FC field_222738_b;

	public ConfiguredFeature(F feature, FC config) {
		this.field_222737_a = feature;
		this.field_222738_b = config;
	}

	/** generate */
	public boolean func_242765_a(ISeedReader reader, ChunkGenerator generator, Random random, BlockPos pos) {
		return field_222737_a.func_241855_a(reader, generator, random, pos, field_222738_b);
	}

	/** getFeature */
	public Feature<?> func_242766_b() {
		return field_222737_a;
	}
}
