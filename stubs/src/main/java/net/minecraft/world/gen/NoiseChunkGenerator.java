// Stand-in for Minecraft's NoiseChunkGenerator: deterministic terrain from hashes of the seed and position (smooth value noise) for the overworld, the nether and the end, with a few biomes, ores, chests, mobs and one structure.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.IntArrayNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.MutableRegistry;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.feature.ConfiguredFeature;
import net.minecraft.world.gen.feature.Feature;
import net.minecraft.world.gen.feature.IFeatureConfig;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructurePiece;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraft.world.gen.settings.StructureSeparationSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.registries.ForgeRegistries;

public class NoiseChunkGenerator extends ChunkGenerator {
	/** the water level: water fills the overworld up to y 62 */
	private static final int SEA_LEVEL = 63;

	/** the biomes, each registered in Forge's biome registry and, through registerTo, in a world's registries */
	private static final List<Biome> BIOMES = new ArrayList<>();
	private static final Biome PLAINS = biome("plains", 0.8F, BiomeDictionary.Type.PLAINS);
	private static final Biome FOREST = biome("forest", 0.7F, BiomeDictionary.Type.FOREST);
	private static final Biome DESERT = biome("desert", 2.0F, BiomeDictionary.Type.SANDY);
	private static final Biome OCEAN = biome("ocean", 0.5F, BiomeDictionary.Type.OCEAN);
	private static final Biome BEACH = biome("beach", 0.8F, BiomeDictionary.Type.SANDY);
	private static final Biome MOUNTAINS = biome("mountains", 0.2F, BiomeDictionary.Type.MOUNTAIN, BiomeDictionary.Type.HILLS);
	private static final Biome NETHER_WASTES = biome("nether_wastes", 2.0F, BiomeDictionary.Type.NETHER);
	private static final Biome SOUL_SAND_VALLEY = biome("soul_sand_valley", 2.0F, BiomeDictionary.Type.NETHER);
	private static final Biome THE_END = biome("the_end", 0.5F);

	/** the ore feature (minecraft:ore) and its configured forms: coal and iron in overworld stone, gold in overworld stone (another namespace), gold in netherrack */
	private static final OreFeature ORE = feature("ore", new OreFeature());
	private static final ConfiguredFeature<OreConfig, OreFeature> ORE_COAL = configured("minecraft:ore_coal", new OreConfig(Blocks.COAL_ORE, Blocks.field_150348_b, 12, 120));
	private static final ConfiguredFeature<OreConfig, OreFeature> ORE_IRON = configured("minecraft:ore_iron", new OreConfig(Blocks.IRON_ORE, Blocks.field_150348_b, 6, 64));
	private static final ConfiguredFeature<OreConfig, OreFeature> ORE_GOLD_EXTRA = configured("examplemod:ore_gold_extra", new OreConfig(Blocks.GOLD_ORE, Blocks.field_150348_b, 3, 32));
	private static final ConfiguredFeature<OreConfig, OreFeature> ORE_GOLD_NETHER = configured("minecraft:ore_gold_nether", new OreConfig(Blocks.GOLD_ORE, Blocks.NETHERRACK, 8, 117));

	/** the structure (minecraft:village, one start per 6x6-chunk cell, in every overworld biome) and its configured form */
	private static final Map<String, Structure<?>> STRUCTURES = new LinkedHashMap<>();
	private static final Structure<NoConfig> VILLAGE = structure("minecraft:village", new Structure<NoConfig>() {
	});
	private static final StructureFeature<NoConfig, Structure<NoConfig>> VILLAGE_FEATURE = new StructureFeature<>(VILLAGE, new NoConfig());
	private static final DimensionStructuresSettings OVERWORLD_STRUCTURES = new DimensionStructuresSettings();
	private static final long CHEST_SALT = 0x43686573744C6F6FL, MOB_SALT = 0x4D6F62537061776EL;

	static {
		// Minecraft places villages with a spacing of 32 chunks and a separation of 8 under this
		// salt. Here the cell is 6 chunks, so each start falls in the first 4 chunks of the cell
		// on each axis.
		OVERWORLD_STRUCTURES.put(VILLAGE, new StructureSeparationSettings(6, 2, 10387312));
		for (Biome biome : new Biome[] { PLAINS, FOREST, DESERT, OCEAN, BEACH, MOUNTAINS }) {
			List<Supplier<ConfiguredFeature<?, ?>>> ores = biome.func_242440_e().func_242498_c().get(GenerationStage.Decoration.UNDERGROUND_ORES.ordinal());
			ores.add(() -> ORE_COAL);
			ores.add(() -> ORE_IRON);
			ores.add(() -> ORE_GOLD_EXTRA);
			biome.func_242440_e().func_242487_a().add(() -> VILLAGE_FEATURE);
		}
		for (Biome biome : new Biome[] { NETHER_WASTES, SOUL_SAND_VALLEY })
			biome.func_242440_e().func_242498_c().get(GenerationStage.Decoration.UNDERGROUND_ORES.ordinal()).add(() -> ORE_GOLD_NETHER);
	}

	private final long seed;
	private final Kind kind;

	/**
	 * Minecraft's constructor takes a biome provider, a seed and dimension settings. This one
	 * builds its own biome source from the seed and the Kind, and gives structure placement only
	 * to the overworld.
	 */
	public NoiseChunkGenerator(long seed, Kind kind) {
		super(new Source(seed, kind), kind == Kind.OVERWORLD ? OVERWORLD_STRUCTURES : new DimensionStructuresSettings());
		this.seed = seed;
		this.kind = kind;
	}

	private static Biome biome(String name, float temperature, BiomeDictionary.Type... types) {
		Biome biome = new Biome(new ResourceLocation(name), temperature);
		ForgeRegistries.BIOMES.register(biome);
		BiomeDictionary.addTypes(RegistryKey.func_240903_a_(Registry.field_239720_u_, biome.getRegistryName()), types);
		BIOMES.add(biome);
		return biome;
	}

	private static <F extends Feature<?>> F feature(String name, F feature) {
		feature.setRegistryName(new ResourceLocation(name));
		ForgeRegistries.FEATURES.register(feature);
		return feature;
	}

	private static ConfiguredFeature<OreConfig, OreFeature> configured(String name, OreConfig config) {
		ConfiguredFeature<OreConfig, OreFeature> feature = new ConfiguredFeature<>(ORE, config);
		return WorldGenRegistries.field_243653_e.func_218381_a(RegistryKey.func_240903_a_(Registry.field_243552_au, new ResourceLocation(name)), feature);
	}

	private static <S extends Structure<?>> S structure(String name, S structure) {
		STRUCTURES.put(name, structure);
		return structure;
	}

	/** the structures by their stored names */
	public static Map<String, Structure<?>> getStructures() {
		return Collections.unmodifiableMap(STRUCTURES);
	}

	/** the stored name of a structure, or null */
	public static String getStructureName(Structure<?> structure) {
		for (Map.Entry<String, Structure<?>> entry : STRUCTURES.entrySet())
			if (entry.getValue() == structure)
				return entry.getKey();
		return null;
	}

	/** puts the biomes, the configured features and the configured structure into a world's registries (once) */
	public static void registerTo(DynamicRegistries registries) {
		MutableRegistry<Biome> biomes = registries.func_243612_b(Registry.field_239720_u_);
		for (Biome biome : BIOMES)
			if (!biomes.func_212607_c(biome.getRegistryName()))
				biomes.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239720_u_, biome.getRegistryName()), biome);
		MutableRegistry<ConfiguredFeature<?, ?>> features = registries.func_243612_b(Registry.field_243552_au);
		for (Map.Entry<RegistryKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?, ?>> entry : WorldGenRegistries.field_243653_e.func_239659_c_())
			if (!features.func_212607_c(entry.getKey().func_240901_a_()))
				features.func_218381_a(entry.getKey(), entry.getValue());
		MutableRegistry<StructureFeature<?, ?>> structures = registries.func_243612_b(Registry.field_243553_av);
		if (!structures.func_212607_c(new ResourceLocation("village")))
			structures.func_218381_a(RegistryKey.func_240903_a_(Registry.field_243553_av, new ResourceLocation("village")), VILLAGE_FEATURE);
	}

	@Override
	public ChunkGenerator func_230349_a_(long seed) {
		return new NoiseChunkGenerator(seed, kind);
	}

	private static long mix(long h) {
		h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
		h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
		return h ^ h >>> 33;
	}

	/** a hash of the seed and a position */
	private static long hash(long seed, int x, int z) {
		return mix(seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L);
	}

	private static double lattice(long seed, int x, int z) {
		return (hash(seed, x, z) >>> 11) * 0x1.0p-53 * 2D - 1D;
	}

	/** smooth value noise in -1..1 over a lattice of the given spacing in blocks */
	private static double noise(long seed, int blockX, int blockZ, double scale) {
		double x = blockX / scale, z = blockZ / scale;
		int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
		double fx = x - x0, fz = z - z0;
		fx = fx * fx * (3D - 2D * fx);
		fz = fz * fz * (3D - 2D * fz);
		double top = lattice(seed, x0, z0) + fx * (lattice(seed, x0 + 1, z0) - lattice(seed, x0, z0));
		double bottom = lattice(seed, x0, z0 + 1) + fx * (lattice(seed, x0 + 1, z0 + 1) - lattice(seed, x0, z0 + 1));
		return top + fz * (bottom - top);
	}

	/** the overworld's ground height (the y above the top solid block) at a block column */
	private static int overworldHeight(long seed, int x, int z) {
		return (int) Math.floor(64D + 20D * noise(seed, x, z, 96D) + 8D * noise(seed + 1, x, z, 32D) + 3D * noise(seed + 2, x, z, 12D));
	}

	private static int netherFloor(long seed, int x, int z) {
		return (int) Math.floor(34D + 10D * noise(seed + 4, x, z, 32D) + 4D * noise(seed + 5, x, z, 12D));
	}

	private static int netherCeiling(long seed, int x, int z) {
		return (int) Math.floor(100D + 8D * noise(seed + 6, x, z, 24D));
	}

	/** the end's island top at a column, or 0 where the void is */
	private static int endTop(long seed, int x, int z) {
		return noise(seed + 7, x, z, 64D) < -0.45D ? 0 : (int) Math.floor(58D + 6D * noise(seed + 8, x, z, 40D));
	}

	/** the biome of a 4x4 cell (block >> 2) */
	private static Biome biomeAt(long seed, Kind kind, int cellX, int cellZ) {
		int x = cellX * 4 + 2, z = cellZ * 4 + 2;
		double climate = noise(seed + 3, x, z, 256D);
		if (kind == Kind.NETHER)
			return climate > 0.2D ? SOUL_SAND_VALLEY : NETHER_WASTES;
		if (kind == Kind.END)
			return THE_END;
		int height = overworldHeight(seed, x, z);
		if (height < 58)
			return OCEAN;
		if (height < 64)
			return BEACH;
		if (height >= 84)
			return MOUNTAINS;
		return climate > 0.3D ? DESERT : climate < -0.3D ? FOREST : PLAINS;
	}

	/** whether the FEATURES step puts a chest (with its block data) into the chunk: one chunk in eight, in every dimension */
	public static boolean hasChest(long seed, int chunkX, int chunkZ) {
		return (hash(seed ^ CHEST_SALT, chunkX, chunkZ) & 7) == 0;
	}

	/** whether the SPAWN step puts a pig into the chunk: one chunk in five, in the overworld */
	public static boolean hasMob(long seed, int chunkX, int chunkZ) {
		return Long.remainderUnsigned(hash(seed ^ MOB_SALT, chunkX, chunkZ), 5) == 0;
	}

	/** whether the STRUCTURE_STARTS step starts a village in an overworld chunk: the placement rule of the structure settings */
	public static boolean hasStructure(long seed, int chunkX, int chunkZ) {
		ChunkPos start = VILLAGE.func_236392_a_(OVERWORLD_STRUCTURES.func_236197_a_(VILLAGE), seed, new SharedSeedRandom(), chunkX, chunkZ);
		return start.field_77276_a == chunkX && start.field_77275_b == chunkZ;
	}

	/** the biomes are there from the first step on (the structure step reads them), the terrain from NOISE, the ground from SURFACE, ores, chests and bells from FEATURES, pigs from SPAWN */
	@Override
	public void generateStep(ChunkStatus step, ServerWorld world, ChunkPrimer chunk, WorldGenRegion region) {
		if (step == ChunkStatus.field_222606_b)
			structureStarts(chunk);
		else if (step == ChunkStatus.field_222607_c)
			structureReferences(chunk, region);
		else if (step == ChunkStatus.field_222608_d && chunk.func_225549_i_() == null)
			biomes(chunk);
		else if (step == ChunkStatus.field_222609_e)
			noise(chunk);
		else if (step == ChunkStatus.field_222610_f)
			surface(chunk);
		else if (step == ChunkStatus.field_222613_i)
			features(world, chunk, region);
		else if (step == ChunkStatus.field_222615_k)
			spawn(chunk);
	}

	private void structureStarts(ChunkPrimer chunk) {
		// Biomes are filled before the structure start, so the later biomes step skips this chunk
		// because it already has them. In Minecraft they are filled only at the biomes step.
		biomes(chunk);
		ChunkPos pos = chunk.func_76632_l();
		if (kind != Kind.OVERWORLD || !hasStructure(seed, pos.field_77276_a, pos.field_77275_b))
			return;
		int x = pos.field_77276_a << 4, z = pos.field_77275_b << 4;
		// Minecraft assembles a village from many pieces around the start. Here the start is one
		// piece, a box 32 by 32 blocks from 8 blocks before the chunk, spanning y 60 to 80.
		MutableBoundingBox bounds = new MutableBoundingBox(x - 8, 60, z - 8, x + 23, 80, z + 23);
		StructureStart<NoConfig> start = new StructureStart<>(VILLAGE, pos.field_77276_a, pos.field_77275_b, bounds);
		start.func_186161_c().add(new StructurePiece(new MutableBoundingBox(x - 8, 60, z - 8, x + 23, 80, z + 23)) {
		});
		chunk.func_201609_c().put(VILLAGE, start);
	}

	private void structureReferences(ChunkPrimer chunk, WorldGenRegion region) {
		ChunkPos pos = chunk.func_76632_l();
		int minX = pos.field_77276_a << 4, minZ = pos.field_77275_b << 4;
		for (int dx = -8; dx <= 8; dx++)
			for (int dz = -8; dz <= 8; dz++) {
				IChunk other = region.func_217353_a(pos.field_77276_a + dx, pos.field_77275_b + dz, ChunkStatus.field_222606_b, false);
				if (other == null)
					continue;
				for (StructureStart<?> start : other.func_201609_c().values()) {
					MutableBoundingBox box = start.func_75071_a();
					if (start.func_214627_k() != null && box.field_78897_a <= minX + 15 && box.field_78893_d >= minX && box.field_78896_c <= minZ + 15 && box.field_78892_f >= minZ)
						chunk.getStructureReferences().computeIfAbsent(start.func_214627_k(), key -> new LongOpenHashSet()).add(other.func_76632_l().func_201841_a());
				}
			}
	}

	private void biomes(ChunkPrimer chunk) {
		ChunkPos pos = chunk.func_76632_l();
		Biome[] biomes = new Biome[1024];
		for (int cell = 0; cell < 16; cell++) {
			Biome biome = biomeProvider.func_225526_b_((pos.field_77276_a << 2) + (cell & 3), 0, (pos.field_77275_b << 2) + (cell >> 2));
			for (int y = 0; y < 64; y++)
				biomes[y << 4 | cell] = biome;
		}
		chunk.setBiomes(new BiomeContainer(biomes));
	}

	private static void set(ChunkSection[] sections, int x, int y, int z, BlockState state) {
		if (sections[y >> 4] == null)
			sections[y >> 4] = new ChunkSection(y >> 4 << 4);
		sections[y >> 4].func_177484_a(x, y & 15, z, state);
	}

	private static void fill(ChunkSection[] sections, int x, int fromY, int toY, int z, Block block) {
		for (int y = Math.max(0, fromY); y < Math.min(256, toY); y++)
			set(sections, x, y, z, block.func_176223_P());
	}

	private void noise(ChunkPrimer chunk) {
		ChunkSection[] sections = chunk.func_76587_i();
		int baseX = chunk.func_76632_l().field_77276_a << 4, baseZ = chunk.func_76632_l().field_77275_b << 4;
		// Minecraft samples interpolated 3D density noise. Here each column is filled up to a
		// height from 2D noise, so there are no overhangs, and the heightmaps are written from
		// those heights rather than from the placed blocks.
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++) {
				int surface, floor;
				if (kind == Kind.OVERWORLD) {
					int height = overworldHeight(seed, baseX + x, baseZ + z);
					fill(sections, x, 0, 1, z, Blocks.BEDROCK);
					fill(sections, x, 1, height, z, Blocks.field_150348_b);
					fill(sections, x, height, SEA_LEVEL, z, Blocks.field_150355_j);
					floor = height;
					surface = Math.max(height, SEA_LEVEL);
				} else if (kind == Kind.NETHER) {
					int bottom = netherFloor(seed, baseX + x, baseZ + z);
					fill(sections, x, 0, 1, z, Blocks.BEDROCK);
					fill(sections, x, 1, bottom, z, Blocks.NETHERRACK);
					fill(sections, x, bottom, 32, z, Blocks.LAVA);
					fill(sections, x, netherCeiling(seed, baseX + x, baseZ + z), 127, z, Blocks.NETHERRACK);
					fill(sections, x, 127, 128, z, Blocks.BEDROCK);
					floor = surface = 128;
				} else {
					int top = endTop(seed, baseX + x, baseZ + z);
					fill(sections, x, top == 0 ? 0 : 40 + (top & 3), top, z, Blocks.END_STONE);
					floor = surface = top;
				}
				chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE).func_202272_a(x, z, surface);
				chunk.func_217303_b(Heightmap.Type.OCEAN_FLOOR).func_202272_a(x, z, floor);
			}
	}

	private void surface(ChunkPrimer chunk) {
		if (kind == Kind.END)
			return;
		ChunkSection[] sections = chunk.func_76587_i();
		int baseX = chunk.func_76632_l().field_77276_a << 4, baseZ = chunk.func_76632_l().field_77275_b << 4;
		// Minecraft builds the surface with the biome's surface builder. Here the layers are
		// fixed: three dirt under grass or four sand in the overworld, two soul sand on the soul
		// sand valley floor, and none in the end.
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++) {
				Biome biome = chunk.func_225549_i_().func_225526_b_(x >> 2, 0, z >> 2);
				if (kind == Kind.NETHER) {
					if (biome == SOUL_SAND_VALLEY) {
						int bottom = netherFloor(seed, baseX + x, baseZ + z);
						fill(sections, x, bottom - 2, bottom, z, Blocks.SOUL_SAND);
					}
					continue;
				}
				int height = overworldHeight(seed, baseX + x, baseZ + z);
				boolean sandy = biome == DESERT || biome == BEACH || biome == OCEAN || height < SEA_LEVEL + 1;
				fill(sections, x, height - 4, height - 1, z, sandy ? Blocks.field_150354_m : Blocks.field_150346_d);
				fill(sections, x, height - 1, height, z, sandy ? Blocks.field_150354_m : height < SEA_LEVEL ? Blocks.field_150346_d : Blocks.field_196658_i);
			}
	}

	private void features(ServerWorld world, ChunkPrimer chunk, WorldGenRegion region) {
		ChunkPos pos = chunk.func_76632_l();
		BlockPos origin = pos.func_206849_h();
		BlockPos center = origin.func_177982_a(8, 8, 8);
		SharedSeedRandom random = new SharedSeedRandom();
		long decorationSeed = random.func_202424_a(world.func_72905_C(), origin.func_177958_n(), origin.func_177952_p());
		Biome biome = chunk.func_225549_i_().func_225526_b_(center.func_177958_n(), center.func_177956_o(), center.func_177952_p());
		List<List<Supplier<ConfiguredFeature<?, ?>>>> stages = biome.func_242440_e().func_242498_c();
		for (GenerationStage.Decoration stage : GenerationStage.Decoration.values()) {
			int index = 0;
			for (Supplier<ConfiguredFeature<?, ?>> feature : stages.get(stage.ordinal())) {
				random.func_202426_b(decorationSeed, index++, stage.ordinal());
				feature.get().func_242765_a(region, this, random, center);
			}
		}
		if (chunk.func_201609_c().containsKey(VILLAGE))
			placeOnTop(chunk, 4, 12, Blocks.BELL);
		if (hasChest(seed, pos.field_77276_a, pos.field_77275_b)) {
			BlockPos chest = placeOnTop(chunk, 8, 8, Blocks.field_150486_ae);
			if (chest != null) {
				TileEntity tile = TileEntityType.CHEST.func_200968_a();
				tile.func_226984_a_(null, chest);
				chunk.getTileEntities().put(chest, tile);
			}
		}
	}

	/** puts a block on the ground of a column (local coordinates): the highest solid block, in the nether the cave floor (not below the lava); its position, or null where there is no ground */
	private BlockPos placeOnTop(IChunk chunk, int x, int z, Block block) {
		BlockPos origin = chunk.func_76632_l().func_206849_h();
		int y = kind == Kind.NETHER ? Math.max(32, netherFloor(seed, origin.func_177958_n() + x, origin.func_177952_p() + z)) : chunk.func_217303_b(Heightmap.Type.OCEAN_FLOOR).func_202273_a(x, z);
		if (y <= 0 || y >= 255)
			return null;
		BlockPos pos = origin.func_177982_a(x, y, z);
		chunk.func_177436_a(pos, block.func_176223_P(), false);
		return pos;
	}

	private void spawn(ChunkPrimer chunk) {
		ChunkPos pos = chunk.func_76632_l();
		// Minecraft spawns mobs from the biome's spawn lists. This adds at most one pig per chunk
		// as saved entity data, with a UUID derived from the seed and the position.
		if (kind != Kind.OVERWORLD || !hasMob(seed, pos.field_77276_a, pos.field_77275_b))
			return;
		int y = chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE).func_202273_a(4, 4);
		CompoundNBT entity = new CompoundNBT();
		entity.func_74778_a("id", EntityType.PIG.getRegistryName().toString());
		entity.func_218657_a("Pos", new IntArrayNBT(new int[] { (pos.field_77276_a << 4) + 4, y, (pos.field_77275_b << 4) + 4 }));
		entity.func_186854_a("UUID", new UUID(hash(seed ^ MOB_SALT, pos.field_77276_a, pos.field_77275_b), hash(seed ^ ~MOB_SALT, pos.field_77276_a, pos.field_77275_b)));
		chunk.getEntities().add(entity);
	}

	/** the kinds of terrain: the overworld (grass, dirt, sand, stone, water below 63), the nether (netherrack between lava and a ceiling) and the end (end stone islands) */
	public enum Kind {
		OVERWORLD,
		NETHER,
		END
	}

	/** a block to place, the block it may replace, how many tries and below which y */
	private static class OreConfig implements IFeatureConfig {
		final BlockState state;
		final Block target;
		final int count;
		final int maxY;

		OreConfig(Block block, Block target, int count, int maxY) {
			this.state = block.func_176223_P();
			this.target = target;
			this.count = count;
			this.maxY = maxY;
		}
	}

	/** places single ore blocks at random places of the chunk of the position, where the target block is */
	private static class OreFeature extends Feature<OreConfig> {
		/**
		 * Minecraft's ore feature places a vein around the position, with count and height set by
		 * decorators. This places up to count single blocks at random in the position's chunk,
		 * from y 1 to maxY, wherever the target block is.
		 */
		@Override
		public boolean func_241855_a(ISeedReader reader, ChunkGenerator generator, Random random, BlockPos pos, OreConfig config) {
			int baseX = pos.func_177958_n() & ~15, baseZ = pos.func_177952_p() & ~15;
			boolean placed = false;
			for (int i = 0; i < config.count; i++) {
				BlockPos at = new BlockPos(baseX + random.nextInt(16), 1 + random.nextInt(config.maxY), baseZ + random.nextInt(16));
				if (reader.func_180495_p(at).func_203425_a(config.target))
					placed |= reader.setBlockState(at, config.state, 2);
			}
			return placed;
		}
	}

	/** the configuration of a feature that has none */
	private static class NoConfig implements IFeatureConfig {
	}

	/** the biome source of the generator: the biome of each 4x4 cell */
	private static class Source extends BiomeProvider {
		private final long seed;
		private final Kind kind;

		Source(long seed, Kind kind) {
			this.seed = seed;
			this.kind = kind;
		}

		@Override
		public Biome func_225526_b_(int x, int y, int z) {
			return biomeAt(seed, kind, x, z);
		}

		@Override
		public BiomeProvider func_225552_a_(long seed) {
			return new Source(seed, kind);
		}
	}
}
