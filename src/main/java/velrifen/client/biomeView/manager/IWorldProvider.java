/*
 * Describes the world a biome map reads from: biomes by position with integer ids, colours and
 * names, slime chunks and structure starts per chunk, the spawn point, a selectable active
 * dimension, the seed, and the folders for saved data.
 */
package velrifen.client.biomeView.manager;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.feature.StructureFeature;

public interface IWorldProvider {

	Biome getBiome(int x, int y, int z);

	int getBiomeId(Biome biome);

	int getBiomeColor(int id);

	ITextComponent getBiomeName(int id);

	boolean isColorGuessed(int id);

	boolean isSlimeChunk(int x, int z);

	Object2LongMap<StructureFeature<?, ?>> getStructuresForChunk(int x, int z);

	Registry<StructureFeature<?, ?>> getStructures();

	ResourceLocation getStructureId(StructureFeature<?, ?> struct);

	BlockPos getSpawnPoint();

	void setSpawn(int x, int z);

	void setDimension(RegistryKey<World> id);

	List<RegistryKey<World>> getDimensions();

	RegistryKey<World> getDimension();

	Path getBasePath();

	Path getSavePath();

	void rename(boolean moveFolder);

	void onClose();

	Screen getParentScreen();

	long getSeed();

	/**
	 * When true the seed cannot be changed, and ExistingWorldProvider returns true here and only
	 * logs in setSeed.
	 */
	boolean isFixedSeed();

	void setSeed(long seed);

	/**
	 * Builds a value of type T from a raw seed.
	 */
	public static interface SeedCreator<T> {
		public T createSeedData(long seed);
	}
}
