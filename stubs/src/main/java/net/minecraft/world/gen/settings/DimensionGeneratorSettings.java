// Stand-in for Minecraft's DimensionGeneratorSettings: the seed, feature and bonus chest flags and the dimensions of a world.
package net.minecraft.world.gen.settings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.gen.NoiseChunkGenerator;

public class DimensionGeneratorSettings {
	/** dimension registries handed through the codec: the encoded form names one by id, within this process */
	private static final Cache<String, Registry<Dimension>> ENCODED_DIMENSIONS = CacheBuilder.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).build();

	/** CODEC: seed, generate_features, bonus_chest and dimensions */
	public static final Codec<DimensionGeneratorSettings> field_236201_a_ = new Codec<DimensionGeneratorSettings>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DimensionGeneratorSettings input) {
			// The dimensions are not written out: only a hex identity-hash id of the registry goes
			// into the encoded map, and the registry itself sits in a process-local cache, unlike
			// Minecraft, whose codec writes the dimensions themselves into the data.
			String id = Integer.toHexString(System.identityHashCode(input.dimensions));
			ENCODED_DIMENSIONS.put(id, input.dimensions);
			Map<T, T> map = new LinkedHashMap<>();
			map.put(ops.createString("seed"), ops.createNumeric(input.seed));
			map.put(ops.createString("generate_features"), ops.createBoolean(input.generateFeatures));
			map.put(ops.createString("bonus_chest"), ops.createBoolean(input.bonusChest));
			map.put(ops.createString("dimensions"), ops.createString(id));
			return DataResult.success(ops.createMap(map));
		}

		@Override
		public <T> DataResult<DimensionGeneratorSettings> parse(DynamicOps<T> ops, T input) {
			return ops.getMapValues(input).flatMap(map -> {
				Map<String, T> fields = new LinkedHashMap<>();
				for (Map.Entry<T, T> entry : map.entrySet())
					ops.getStringValue(entry.getKey()).resultOrPartial(error -> {
					}).ifPresent(key -> fields.put(key, entry.getValue()));
				if (!fields.containsKey("seed") || !fields.containsKey("dimensions"))
					return DataResult.error("Missing seed or dimensions in " + input);
				return ops.getStringValue(fields.get("dimensions")).flatMap(id -> {
					// Parsing succeeds only in the same process while that id is still cached,
					// which lasts ten minutes after its last access; Minecraft rebuilds the
					// dimensions from the data instead.
					Registry<Dimension> dimensions = ENCODED_DIMENSIONS.getIfPresent(id);
					if (dimensions == null)
						return DataResult.error("Unknown dimensions " + id);
					return ops.getNumberValue(fields.get("seed")).flatMap(seed -> {
						boolean features = !fields.containsKey("generate_features") || ops.getBooleanValue(fields.get("generate_features")).resultOrPartial(error -> {
						}).orElse(true);
						boolean bonusChest = fields.containsKey("bonus_chest") && ops.getBooleanValue(fields.get("bonus_chest")).resultOrPartial(error -> {
						}).orElse(false);
						return DataResult.success(new DimensionGeneratorSettings(seed.longValue(), features, bonusChest, dimensions));
					});
				});
			});
		}
	};

	private final long seed;
	private final boolean generateFeatures;
	private final boolean bonusChest;
	private final Registry<Dimension> dimensions;

	public DimensionGeneratorSettings(long seed, boolean generateFeatures, boolean bonusChest, Registry<Dimension> dimensions) {
		this.seed = seed;
		this.generateFeatures = generateFeatures;
		this.bonusChest = bonusChest;
		this.dimensions = dimensions;
	}

	/**
	 * The settings of a new world: minecraft:overworld, minecraft:the_nether (with a ceiling) and minecraft:the_end, each with its
	 * dimension type and the stand-in's deterministic generator for the seed; the biomes, features and structure of the generator
	 * are put into the registries.
	 */
	public static DimensionGeneratorSettings createDefault(DynamicRegistries.Impl registries, long seed) {
		NoiseChunkGenerator.registerTo(registries);
		Registry<Dimension> dimensions = new Registry<>(Registry.field_239700_af_);
		dimensions.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239700_af_, new ResourceLocation("overworld")), new Dimension(new DimensionType(false), new NoiseChunkGenerator(seed, NoiseChunkGenerator.Kind.OVERWORLD)));
		dimensions.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239700_af_, new ResourceLocation("the_nether")), new Dimension(new DimensionType(true), new NoiseChunkGenerator(seed, NoiseChunkGenerator.Kind.NETHER)));
		dimensions.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239700_af_, new ResourceLocation("the_end")), new Dimension(new DimensionType(false, false), new NoiseChunkGenerator(seed, NoiseChunkGenerator.Kind.END)));
		return new DimensionGeneratorSettings(seed, true, false, dimensions);
	}

	/** getSeed */
	public long func_236221_b_() {
		return seed;
	}

	/** doesGenerateFeatures */
	public boolean func_236222_c_() {
		return generateFeatures;
	}

	/** hasBonusChest */
	public boolean func_236223_d_() {
		return bonusChest;
	}

	/** getDimensionRegistry */
	public Registry<Dimension> func_236224_e_() {
		return dimensions;
	}

	/** isDebugWorld */
	public boolean func_236227_h_() {
		// Always false in this stub, unlike Minecraft, which reports a debug world when the
		// overworld uses the debug chunk generator.
		return false;
	}

	/** create: the same settings with the given seed (generators rebuilt for it), or unchanged without one */
	public DimensionGeneratorSettings func_236220_a_(boolean hardcore, OptionalLong newSeed) {
		if (!newSeed.isPresent())
			return this;
		long seed = newSeed.getAsLong();
		Registry<Dimension> reseeded = new Registry<>(Registry.field_239700_af_);
		for (Dimension dimension : dimensions) {
			ResourceLocation name = dimensions.func_177774_c(dimension);
			reseeded.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239700_af_, name), new Dimension(dimension.func_236063_b_(), dimension.func_236064_c_().func_230349_a_(seed)));
		}
		return new DimensionGeneratorSettings(seed, generateFeatures, bonusChest && !hardcore, reseeded);
	}
}
