/*
 * Finds which structures could start in a given chunk for a seed, without generating that chunk.
 * createStarts reads the biome near the chunk centre, takes the structures that biome lists, and
 * keeps each one that canCreate accepts. canCreate first checks the structure's candidate chunk
 * for the region, then its placement rule through the reflected CAN_PLACE. StructureData bundles
 * the per-seed generator, biome source and seed that both steps read.
 */
package velrifen.client.biomeView.utils;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.feature.IFeatureConfig;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

public class StructureHelper {
	
	// Structure's placement check, reached through reflection
	private static final Method CAN_PLACE = ObfuscationReflectionHelper.findMethod(Structure.class, "func_230363_a_", ChunkGenerator.class, BiomeProvider.class, long.class, SharedSeedRandom.class, int.class, int.class, Biome.class, ChunkPos.class, IFeatureConfig.class);
	
	public static Object2LongMap<StructureFeature<?, ?>> createStarts(ChunkPos pos, StructureData data){
		Object2LongMap<StructureFeature<?, ?>> structureMap = new Object2LongOpenHashMap<>();
		// Chunk coordinates are shifted left by 2 and offset by 2 for the biome lookup; chunk x 3
		// gives (3 << 2) + 2 = 14.
		Biome biome = data.biomes.func_225526_b_((pos.field_77276_a << 2) + 2, 0,(pos.field_77275_b << 2) + 2);
		for(Supplier<StructureFeature<?,?>> supplier : biome.func_242440_e().func_242487_a()) {
			StructureFeature<?, ?> structure = supplier.get();
			// Every accepted structure maps to the same long built from (8, 0, 8); a chunk with no
			// accepted structure yields an empty map.
			if(canCreate(structure, data, pos, biome)) structureMap.put(structure, BlockPos.func_218276_a(8, 0, 8));
		}
		return structureMap;
	}

	private static <FC extends IFeatureConfig, T extends Structure<FC>> boolean canCreate(StructureFeature<FC, T> feature, StructureData data, ChunkPos pos, Biome biome) {
		try {
			// A fresh random per check, shared by the candidate-chunk step and the placement call.
			SharedSeedRandom random = new SharedSeedRandom();
			ChunkPos potentialPos = feature.field_236268_b_.func_236392_a_(
					data.generator.func_235957_b_().func_236197_a_(feature.field_236268_b_), data.seed, random, pos.field_77276_a, pos.field_77275_b);
			// A structure whose candidate chunk for this region is some other chunk is rejected
			// before the placement rule runs.
			if (potentialPos.field_77276_a != pos.field_77276_a || potentialPos.field_77275_b != pos.field_77275_b) return false;
			return (boolean)CAN_PLACE.invoke(feature.field_236268_b_, data.generator, data.biomes, data.seed, random, pos.field_77276_a, pos.field_77275_b, biome, pos, feature.field_236269_c_);
		}
		catch(Exception e) {
			// Any failure, including one thrown by the reflective call, is printed and counts as
			// not placeable.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Per-seed inputs for structure checks; each Dim builds one for its dimension and seed.
	 */
	public static class StructureData{
		
		TemplateManager templates;
		DynamicRegistries registry;
		ChunkGenerator generator;
		BiomeProvider biomes;
		long seed;
		long hashVoid = 1L;
		Random random = new Random();
		
		public StructureData(long seed, TemplateManager templates, DynamicRegistries registry, ChunkGenerator generator, BiomeProvider biomes) {
			this.seed = seed;
			this.templates = templates;
			this.registry = registry;
			this.generator = generator;
			this.biomes = biomes;
		}
	}
}
