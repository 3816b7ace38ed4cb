/*
 * Keeps the set of configured feature ids chosen for retrogeneration and reruns the decoration
 * stages of an existing chunk, placing only those features. The lookup methods list feature ids
 * from the registries, either flat or grouped in two levels. The set changes through
 * enableFeature, disableFeature and the client sync. retrogenChunks builds a region from the given
 * chunks and derives the decoration seed and biome. It then hands each stage to decorate, which
 * skips inactive features.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.crash.CrashReport;
import net.minecraft.crash.ReportedException;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.GenerationStage;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.gen.feature.ConfiguredFeature;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import velrifen.ChunkVelrifen;

public class RetrogenManager {

	public static final RetrogenManager INSTANCE = new RetrogenManager();
	/**
	 * The client's copy, which the selector shows and the server's answers fill. It is kept apart
	 * from INSTANCE so that in singleplayer the screen's own change does not pass the server's
	 * permission check unasked.
	 */
	public static final RetrogenManager CLIENT = new RetrogenManager();

	Set<ResourceLocation> activeFeatures = new ObjectLinkedOpenHashSet<>();

	/**
	 * Starts from every id in the built-in configured feature registry, drops the active ones and
	 * keeps the registry's order.
	 */
	public Set<ResourceLocation> getInactiveFeatures(DynamicRegistries access){
		Set<ResourceLocation> locations = new ObjectLinkedOpenHashSet<>(WorldGenRegistries.field_243653_e.func_148742_b());
		locations.removeAll(activeFeatures);
		return locations;
	}

	public List<ResourceLocation> getAllFeatures(DynamicRegistries access) {
		// Gives an empty list if the given registries have no configured feature registry.
		return new ObjectArrayList<>(access.func_230521_a_(Registry.field_243552_au).map(Registry::func_148742_b).orElse(Collections.emptySet()));
	}

	public Set<ResourceLocation> getActiveFeatures(){
		return new ObjectLinkedOpenHashSet<>(this.activeFeatures);
	}

	public void enableFeature(ResourceLocation feature) {
		this.activeFeatures.add(feature);
	}

	public void disableFeature(ResourceLocation feature) {
		this.activeFeatures.remove(feature);
	}

    public boolean isActive(ResourceLocation feature)
    {
		return activeFeatures.contains(feature);
    }

	public Map<String, Map<String, List<ResourceLocation>>> getAllMappedFeatures(DynamicRegistries access) {
		Registry<ConfiguredFeature<?, ?>> registry = access.func_243612_b(Registry.field_243552_au);
		Map<String, Map<String, List<ResourceLocation>>> result = new Object2ObjectLinkedOpenHashMap<>();
		List<Map.Entry<RegistryKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?,?>>> sorted = new ObjectArrayList<>(registry.func_239659_c_());
		
		// Sorting first makes each inner list fill in key order and makes each outer group appear
		// where its first key falls.
		sorted.sort(Comparator.comparing(Map.Entry::getKey));
		for(Map.Entry<RegistryKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?,?>> entry : sorted) {
			// Groups by a string from the feature's id, then by a string from the registry name of
			// the feature it wraps, ordered case-insensitively.
			Map<String, List<ResourceLocation>> map = result.computeIfAbsent(entry.getKey().func_240901_a_().func_110624_b(), k ->  new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
			map.computeIfAbsent(entry.getValue().func_242766_b().getRegistryName().func_110623_a(), k -> new ObjectArrayList<>()).add(entry.getKey().func_240901_a_());
		}
		for(Map.Entry<String, Map<String, List<ResourceLocation>>> entry : result.entrySet()) {
			// Copies each sorted TreeMap into a linked map, which keeps the sorted order as
			// insertion order.
			Map<String, List<ResourceLocation>> newValue = new Object2ObjectLinkedOpenHashMap<>();
			newValue.putAll(entry.getValue());
			entry.setValue(newValue);
		}
		return result;
	}


	@OnlyIn(Dist.CLIENT)
	public void onSyncPacket(Set<ResourceLocation> active) {
		this.activeFeatures.clear();
		this.activeFeatures.addAll(active);
	}

	/**
	 * Decorates the chunk again, running only the active features.
	 */
	public void retrogenChunks(Chunk chunk, List<IChunk> chunks) {
		// With no active feature nothing would be placed, so the region and seed are never built.
		if(activeFeatures.isEmpty()) return;
		BlockPos pos = chunk.func_76632_l().func_206849_h().func_177982_a(8, 8, 8);
		// pos is the chunk's block position shifted by 8 on every axis, and x and z undo the
		// shift. If that position is (32, 0, -16), pos is (40, 8, -8) and x, z are 32 and -16.
		int x = pos.func_177958_n()-8;
		int z = pos.func_177952_p()-8;
		try {

			ServerWorld world = (ServerWorld)chunk.func_177412_p();
			SharedSeedRandom sharedseedrandom = new SharedSeedRandom();
			long decorationSeed = sharedseedrandom.func_202424_a(world.func_72905_C(), x, z);
			ChunkGenerator generator = world.func_72863_F().func_201711_g();
			// Features are placed through this region, so they reach only the chunks in the list.
			WorldGenRegion region = new WorldGenRegion(world, chunks);
			Biome biome = chunk.func_225549_i_().func_225526_b_(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());


			for(GenerationStage.Decoration stage : GenerationStage.Decoration.values()) {
				try {
					decorate(biome, stage, generator, region, decorationSeed, sharedseedrandom, pos);
				} catch (Exception exception) {
					CrashReport crashreport = CrashReport.func_85055_a(exception, "Biome decoration");
					crashreport.func_85058_a("Generation").func_71507_a("CenterX", chunk.func_76632_l().field_77276_a).func_71507_a("CenterZ", chunk.func_76632_l().field_77275_b).func_71507_a("Step", stage).func_71507_a("Seed", decorationSeed).func_71507_a("Biome", ForgeRegistries.BIOMES.getKey(biome)).func_71507_a("Chunk Velrifen Gen", true);
					throw new ReportedException(crashreport);
				}

			}
		}catch(Exception e) {
			ChunkVelrifen.LOGGER.catching(e);
		}
	}

	private void decorate(Biome biome, GenerationStage.Decoration stage, ChunkGenerator chunkGenerator, ISeedReader worldIn, long seed, SharedSeedRandom random, BlockPos pos) {
		int i = 0;
		Registry<ConfiguredFeature<?, ?>> registry = WorldGenRegistries.field_243653_e;
		// i counts every feature of the stage, skipped ones included, so each active feature is
		// seeded by its position in the full list. If the first two are inactive, the third is
		// still seeded with i = 2.
		for(Supplier<ConfiguredFeature<?, ?>> supplier : biome.func_242440_e().func_242498_c().get(stage.ordinal())) {
			ConfiguredFeature<?, ?> configuredfeature = supplier.get();
			if(!activeFeatures.contains(registry.func_177774_c(configuredfeature))) {i++; continue;};
			random.func_202426_b(seed, i, stage.ordinal());

			try {
				configuredfeature.func_242765_a(worldIn, chunkGenerator, random, pos);
			} catch (Exception exception) {
				CrashReport crashreport = CrashReport.func_85055_a(exception, "Feature placement");
				crashreport.func_85058_a("Feature").func_71507_a("Id", ForgeRegistries.FEATURES.getKey(configuredfeature.field_222737_a));
				throw new ReportedException(crashreport);
			}

			++i;
		}
	}

}
