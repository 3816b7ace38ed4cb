/*
 * Serves biome map data from the levels of a running server. The constructor wraps each level in a
 * Dim that keeps its seed, spawn, biome source and structure data, and selects
 * World.field_234918_g_. Position queries go to the active Dim and fall back to defaults when none
 * is set. Biome ids, names and colours come from the server's biome registry. The seed is fixed:
 * setSeed only logs, and rename and onClose do nothing.
 */
package velrifen.client.biomeView.utils;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.server.ServerChunkProvider;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.biomeView.manager.IWorldProvider;
import velrifen.client.utils.BiomeColors;

public class ExistingWorldProvider implements IWorldProvider {

	MinecraftServer server;
	/**
	 * The linked map and list keep dimensions in the order the server listed them.
	 */
	Map<RegistryKey<World>, Dim> dimensions = new Object2ObjectLinkedOpenHashMap<>();
	List<RegistryKey<World>> dimensionList = new ObjectArrayList<>();
	Registry<Biome> registry;
	Registry<StructureFeature<?, ?>> structures;
	RegistryKey<World> activeDimId;
	Dim activeDim;
	Screen parent;

	public ExistingWorldProvider(MinecraftServer server, Screen parent) {
		this.server = server;
		this.parent = parent;
		DynamicRegistries access = server.func_244267_aX();
		this.registry = access.func_243612_b(Registry.field_239720_u_);
		this.structures = access.func_243612_b(Registry.field_243553_av);
		for (RegistryKey<World> key : server.func_240770_D_()) {
			dimensions.put(key, new Dim(server.func_71218_a(key)));
			dimensionList.add(key);
		}
		// If this key is not among the server's levels, setDimension returns early and activeDim
		// stays null, so queries use the fallbacks.
		setDimension(World.field_234918_g_);
	}

	@Override
	public void setDimension(RegistryKey<World> location) {
		Dim dim = dimensions.get(location);
		if (dim == null) {
			return;
		}
		// activeDim is tested first because activeDimId is null until the first successful call,
		// and an unknown key keeps the current dimension.
		if (activeDim == null || !activeDimId.equals(location)) {
			activeDim = dim;
			activeDimId = location;
		}
	}

	@Override
	public List<RegistryKey<World>> getDimensions() {
		return dimensionList;
	}

	@Override
	public RegistryKey<World> getDimension() {
		return activeDimId;
	}

	@Override
	public Path getBasePath() {
		// Tiles live under pregen/biome inside the folder for FolderName.field_237253_i_, and
		// getSavePath returns that folder's parent.
		return server.func_240776_a_(FolderName.field_237253_i_).resolve("pregen/biome");
	}

	@Override
	public Path getSavePath() {
		return server.func_240776_a_(FolderName.field_237253_i_).getParent();
	}

	@Override
	public boolean isFixedSeed() {
		return true;
	}

	@Override
	public void onClose() {
	}

	@Override
	public Screen getParentScreen() {
		return parent;
	}

	@Override
	public void rename(boolean moveFolder) {
	}

	@Override
	public long getSeed() {
		return server.func_241755_D_().func_72905_C();
	}

	@Override
	public void setSeed(long seed) {
		ChunkVelrifen.LOGGER.info("Set Seed isn't supported!");
	}

	@Override
	public Registry<StructureFeature<?, ?>> getStructures() {
		return structures;
	}

	@Override
	public ResourceLocation getStructureId(StructureFeature<?, ?> struct) {
		return structures.func_177774_c(struct);
	}

	@Override
	public Biome getBiome(int x, int y, int z) {
		// With no active dimension, every position reports the registry entry for
		// Biomes.field_76772_c.
		return activeDim == null ? registry.func_230516_a_(Biomes.field_76772_c) : activeDim.getBiome(x, y, z);
	}

	@Override
	public int getBiomeId(Biome biome) {
		return registry.func_148757_b(biome);
	}

	@Override
	public ITextComponent getBiomeName(int id) {
		return TextUtil.biome(registry.func_177774_c(registry.func_148745_a(id)));
	}

	@Override
	public int getBiomeColor(int id) {
		Biome biome = registry.func_148745_a(id);
		// The colour is looked up by the biome's registry name, while isColorGuessed uses the key
		// from func_177774_c.
		return BiomeColors.INSTANCE.getBiomeColor(biome.getRegistryName(), biome);
	}

	@Override
	public boolean isColorGuessed(int id) {
		return BiomeColors.INSTANCE.isColorGuessed(registry.func_177774_c(registry.func_148745_a(id)));
	}

	@Override
	public boolean isSlimeChunk(int x, int z) {
		return activeDim == null ? false : activeDim.isSlimeChunk(x, z);
	}

	@Override
	public BlockPos getSpawnPoint() {
		return activeDim == null ? BlockPos.field_177992_a : activeDim.getSpawnPoint();
	}

	@Override
	public void setSpawn(int x, int z) {
		if (activeDim == null) {
			return;
		}
		activeDim.setSpawnPoint(x, z);
	}

	@Override
	public Object2LongMap<StructureFeature<?, ?>> getStructuresForChunk(int x, int z) {
		return activeDim == null ? Object2LongMaps.emptyMap() : activeDim.getStructuresForChunk(x, z);
	}

	/**
	 * Per-level state read at construction, where spawn changes are written both here and back to
	 * the level.
	 */
	private static class Dim {
		ServerWorld level;
		BiomeProvider biomes;
		long seed;
		BlockPos spawn;
		StructureHelper.StructureData data;

		public Dim(ServerWorld level) {
			this.level = level;
			ServerChunkProvider cache = level.func_72863_F();
			this.seed = level.func_72905_C();
			this.spawn = level.func_241135_u_();
			this.biomes = cache.field_186029_c.func_202090_b();
			// Structure data receives the same biome source that getBiome uses.
			this.data = new StructureHelper.StructureData(level.func_72905_C(), level.func_184163_y(), level.func_241828_r(), cache.field_186029_c, biomes);
		}

		public Biome getBiome(int x, int y, int z) {
			return biomes.func_225526_b_(x, y, z);
		}

		public boolean isSlimeChunk(int x, int z) {
			// A chunk counts when the random seeded from x, z, the level seed and the constant
			// 987234911 gives 0 from nextInt(10), so about one chunk in ten.
			return SharedSeedRandom.func_205190_a(x, z, seed, 987234911l).nextInt(10) == 0;
		}

		public Object2LongMap<StructureFeature<?, ?>> getStructuresForChunk(int x, int z) {
			return StructureHelper.createStarts(new ChunkPos(x, z), data);
		}

		public BlockPos getSpawnPoint() {
			return spawn;
		}

		public void setSpawnPoint(int x, int z) {
			// The stored spawn always has y = 0, and the level gets the same position with 0 as
			// the second argument.
			spawn = new BlockPos(x, 0, z);
			level.func_241124_a__(spawn, 0);
		}
	}
}
