/*
 * Serves biome, slime-chunk, spawn and structure queries for a seed without a loaded world.
 * setSeed asks the SeedCreator for a WorldStem, takes the biome and structure registries from it,
 * and builds one Dim per dimension in the stem's config. Each Dim wraps that dimension's biome
 * source and a StructureHelper.StructureData for the seed. One Dim is active at a time, and all
 * per-position queries go to it or fall back to defaults when none is active. The LevelSave passed
 * in backs the template manager and both paths, and onClose or rename closes it.
 */
package velrifen.client.biomeView.utils;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.Dimension;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

import velrifen.base.api.TextUtil;
import velrifen.client.biomeView.manager.IWorldProvider;
import velrifen.client.preview.world.WorldSeed;
import velrifen.client.utils.BiomeColors;

public class NoWorldProvider implements IWorldProvider {
	
	/**
	 * Keyed by dimension in insertion order; dimensionList holds the same keys in the same order,
	 * and setSeed empties and refills both.
	 */
	Map<RegistryKey<World>,Dim> dimensions = new Object2ObjectLinkedOpenHashMap<>();
	List<RegistryKey<World>> dimensionList = new ObjectArrayList<>();
	
	
	WorldSeed worldSeed;
	Registry<Biome> registry;
	Registry<StructureFeature<?, ?>> structures;
	RegistryKey<World> activeDimId;
	/**
	 * The Dim registered under activeDimId; the per-position queries below check it for null
	 * before use.
	 */
	Dim activeDim;
	SeedCreator<WorldStem> worldLoader;
	WorldStem stem;
	SaveFormat.LevelSave storage;
	long currentSeed;

	
	public NoWorldProvider(SeedCreator<WorldStem> worldLoader, WorldSeed worldSeed, long seed, SaveFormat.LevelSave storage) {
		this.worldLoader = worldLoader;
		this.storage = storage;
		this.worldSeed = worldSeed;
		// Set one below seed so the equality guard in setSeed cannot skip the first load; for
		// Long.MIN_VALUE the subtraction wraps to Long.MAX_VALUE, which still differs.
		this.currentSeed = seed - 1L;
		this.setSeed(seed);
	}
	
	@Override
	public void setDimension(RegistryKey<World> location) {
		Dim dim = this.dimensions.get(location);
		// An unknown key is ignored and the current dimension stays active.
		if(dim == null) return;
		
		if(this.activeDimId == null || !this.activeDimId.equals(location)) {
			this.activeDim = dim;
			this.activeDimId = location;
		}
	}
	
	@Override
	public List<RegistryKey<World>> getDimensions() {
		// Returns the live list, so callers see it emptied and refilled whenever the seed changes.
		return dimensionList;
	}

	@Override
	public RegistryKey<World> getDimension() {
		return this.activeDimId;
	}

	public WorldSeed getWorldSeed() {
		return worldSeed;
	}

	@Override
	public Path getBasePath() {
		return storage.func_237285_a_(FolderName.field_237253_i_).resolve("pregen/biome");
	}

	@Override
	public Path getSavePath() {
		// The parent of the folder getBasePath starts from, so both paths share one root.
		return storage.func_237285_a_(FolderName.field_237253_i_).getParent();
	}
	
	@Override
	public void onClose() {
		try {
			this.storage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Screen getParentScreen() {
		return this.worldSeed.getPrevScreen();
	}

	@Override
	public boolean isFixedSeed() {
		return false;
	}

	@Override
	public void rename(boolean toPreview) {
		try {
			// The storage is closed before the folder is moved.
			this.storage.close();
			// For the preview case the existing preview folder is removed first so the rename has
			// a free target; otherwise the folder moves under saves with the map name.
			if(toPreview) {
				WorldSeed.remove(WorldSeed.getPreviewFolder(), true);
				WorldSeed.getBiomeFolder().renameTo(WorldSeed.getPreviewFolder());
			}
			else WorldSeed.getBiomeFolder().renameTo(new File(Minecraft.func_71410_x().field_71412_D, "saves/" + this.worldSeed.getMapName()));
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getSeed() {
		return this.currentSeed;
	}

	@Override
	public void setSeed(long seed) {
		// Setting the current seed again does nothing, which keeps the existing Dim objects and
		// any spawn moved with setSpawn.
		if(this.currentSeed == seed) return;
		this.currentSeed = seed;
		WorldStem stem = worldLoader.createSeedData(seed);
		DynamicRegistries access = stem.getRegistries();
		this.registry = access.func_243612_b(Registry.field_239720_u_);
		this.structures = access.func_243612_b(Registry.field_243553_av);
		IServerConfiguration config = stem.getConfig();
		// Every Dim of this seed starts from this one spawn position, with y fixed at 0.
		BlockPos pos = new BlockPos(config.func_230407_G_().func_76079_c(), 0, config.func_230407_G_().func_76074_e());
		// One template manager is shared by all Dim objects built for this seed.
		TemplateManager manager = new TemplateManager(stem.getDatapack().func_240970_h_(), storage, Minecraft.func_71410_x().func_184126_aj());
		this.dimensionList.clear();
		this.dimensions.clear();
		Registry<Dimension> dimRegistry = config.func_230418_z_().func_236224_e_();
		for(Dimension value : dimRegistry) {
			RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_, dimRegistry.func_177774_c(value));
			this.dimensions.put(key, new Dim(value, access, seed, pos, manager));
			this.dimensionList.add(key);
		}
		RegistryKey<World> id = this.activeDimId == null ? World.field_234918_g_ : this.activeDimId;
		// Cleared so setDimension swaps in the new Dim even when the key is unchanged; otherwise
		// activeDim would keep pointing at the Dim of the previous seed.
		this.activeDimId = null;
		this.setDimension(id);
		// If the previously active dimension does not exist under the new seed,
		// World.field_234918_g_ is tried instead.
		if(this.activeDimId == null) this.setDimension(World.field_234918_g_);
	}

	@Override
	public Registry<StructureFeature<?, ?>> getStructures() {
		return this.structures;
	}
	
	@Override
	public ResourceLocation getStructureId(StructureFeature<?, ?> structure) {
		return structures.func_177774_c(structure);
	}

	@Override
	public Biome getBiome(int x, int y, int z) {
		// With no active dimension this returns the biome registered under Biomes.field_76772_c.
		return activeDim == null ? this.registry.func_230516_a_(Biomes.field_76772_c) : activeDim.getBiome(x, y, z);
	}

	@Override
	public int getBiomeId(Biome biome) {
		return registry.func_148757_b(biome);
	}

	@Override
	public ITextComponent getBiomeName(int biomeId) {
		// The numeric id is resolved back to a biome and then to that biome's registry key, which
		// TextUtil turns into the display name.
		return TextUtil.biome(this.registry.func_177774_c(this.registry.func_148745_a(biomeId)));
	}

	@Override
	public int getBiomeColor(int biomeId) {
		Biome biome = this.registry.func_148745_a(biomeId);
		return BiomeColors.INSTANCE.getBiomeColor(biome.getRegistryName(), biome);
	}

	@Override
	public boolean isColorGuessed(int biomeId) {
		return BiomeColors.INSTANCE.isColorGuessed(this.registry.func_177774_c(this.registry.func_148745_a(biomeId)));
	}

	@Override
	public boolean isSlimeChunk(int x, int z) {
		// No active dimension means no chunk is reported as a slime chunk.
		return activeDim == null ? false : activeDim.isSlimeChunk(x, z);
	}

	@Override
	public BlockPos getSpawnPoint() {
		return activeDim == null ? BlockPos.field_177992_a : activeDim.getSpawnPoint();
	}

	@Override
	public void setSpawn(int x, int z) {
		// Without an active dimension the new spawn is dropped.
		if(activeDim == null) return;
		activeDim.setSpawnPoint(x, z);
	}

	@Override
	public Object2LongMap<StructureFeature<?, ?>> getStructuresForChunk(int x, int z) {
		return activeDim == null ? Object2LongMaps.emptyMap() : activeDim.getStructuresForChunk(x, z);
	}

	/**
	 * Per-dimension state for one seed: its biome source, the structure data built from it, and a
	 * spawn point that setSpawnPoint can move.
	 */
	private static class Dim{
		
		TemplateManager manager;
		DynamicRegistries access;
		Dimension dimension;
		BiomeProvider source;
		StructureHelper.StructureData structure;
		long seed;
		BlockPos spawn;
		
		public Dim(Dimension dimension, DynamicRegistries access, long seed, BlockPos spawn, TemplateManager template) {
			this.manager = template;
			this.access = access;
			this.dimension = dimension;
			this.source = dimension.func_236064_c_().func_202090_b();
			this.spawn = spawn;
			// Same one-below start as the outer constructor, so setSeed builds the structure data
			// on its first call.
			this.seed = seed - 1L;
			this.setSeed(seed);
		}
		
		private void setSeed(long seed) {
			if(this.seed == seed) return;
			this.seed = seed;
			this.structure = new StructureHelper.StructureData(seed, manager, access, dimension.func_236064_c_(), source);
		}

		public Biome getBiome(int x, int y, int z) {
			return this.source.func_225526_b_(x, y, z);
		}
		
		public boolean isSlimeChunk(int x, int z) {
			// A random built from the chunk coordinates, this seed and a fixed constant; the chunk
			// counts as slime when its first nextInt(10) draw is 0, about one chunk in ten.
			return (SharedSeedRandom.func_205190_a(x, z, this.seed, 987234911L).nextInt(10) == 0);
		}

		public BlockPos getSpawnPoint() {
			return this.spawn;
		}

		public void setSpawnPoint(int x, int z) {
			// Only x and z are kept; y is always 0.
			this.spawn = new BlockPos(x, 0, z);
		}

		public Object2LongMap<StructureFeature<?, ?>> getStructuresForChunk(int x, int z) {
			return StructureHelper.createStarts(new ChunkPos(x, z), this.structure);
		}
	}
}
