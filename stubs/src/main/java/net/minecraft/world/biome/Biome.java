// Stand-in for Minecraft's Biome: name, temperature and its generation settings (features and structures).
package net.minecraft.world.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.registries.ForgeRegistryEntry;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.gen.GenerationStage;
import net.minecraft.world.gen.feature.ConfiguredFeature;
import net.minecraft.world.gen.feature.StructureFeature;

/**
 * Keeps only a registry name, a temperature and empty generation settings, unlike Minecraft's
 * Biome, which is built from climate, effects, spawn and generation settings.
 */
public class Biome extends ForgeRegistryEntry<Biome> {
	private final float temperature;
	private final BiomeGenerationSettings settings = new BiomeGenerationSettings();

	public Biome(ResourceLocation name, float temperature) {
		setRegistryName(name);
		this.temperature = temperature;
	}

	/** getTemperature */
	public float func_242445_k() {
		return temperature;
	}

	/** getGenerationSettings */
	public BiomeGenerationSettings func_242440_e() {
		return settings;
	}

	public static class BiomeGenerationSettings {
		private final List<Supplier<StructureFeature<?, ?>>> structures = new ArrayList<>();
		private final List<List<Supplier<ConfiguredFeature<?, ?>>>> features = new ArrayList<>();

		public BiomeGenerationSettings() {
			for (int i = 0; i < GenerationStage.Decoration.values().length; i++)
				features.add(new ArrayList<>());
		}

		/** getStructures */
		public List<Supplier<StructureFeature<?, ?>>> func_242487_a() {
			return structures;
		}

		/** getFeatures: one list per decoration stage */
		public List<List<Supplier<ConfiguredFeature<?, ?>>>> func_242498_c() {
			return features;
		}
	}
}
