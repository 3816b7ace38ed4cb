// Stand-in for Minecraft's Biome: name, temperature and the structures it may hold.
package net.minecraft.world.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.gen.feature.StructureFeature;

public class Biome {
	private final ResourceLocation name;
	private final float temperature;
	private final BiomeGenerationSettings settings = new BiomeGenerationSettings();

	public Biome(ResourceLocation name, float temperature) {
		this.name = name;
		this.temperature = temperature;
	}

	public ResourceLocation getRegistryName() {
		return name;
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

		/** getStructures */
		public List<Supplier<StructureFeature<?, ?>>> func_242487_a() {
			return structures;
		}
	}
}
