// Stand-in for Minecraft's ChunkSerializer: the NBT of a stored chunk, {DataVersion, Level:{xPos, zPos, LastUpdate, InhabitedTime, Status, Sections, Heightmaps, Biomes, Entities, TileEntities, Structures}}, written and read back.
package net.minecraft.world.chunk.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.IntArrayNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.LongArrayNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.NoiseChunkGenerator;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructurePiece;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class ChunkSerializer {
	/** the data version of Minecraft 1.16.5 */
	private static final int DATA_VERSION = 2586;

	static {
		// the entries that stored names are looked up in
		Blocks.field_150350_a.getClass();
		TileEntityType.CHEST.getClass();
		EntityType.PIG.getClass();
	}

	/** write */
	public static CompoundNBT func_222648_a(ServerWorld world, IChunk chunk) {
		CompoundNBT root = new CompoundNBT();
		root.func_74768_a("DataVersion", DATA_VERSION);
		CompoundNBT level = new CompoundNBT();
		level.func_74768_a("xPos", chunk.func_76632_l().field_77276_a);
		level.func_74768_a("zPos", chunk.func_76632_l().field_77275_b);
		level.func_74772_a("LastUpdate", world.func_82737_E());
		level.func_74772_a("InhabitedTime", chunk.getInhabitedTime());
		level.func_74778_a("Status", chunk.func_201589_g().toString());
		ListNBT sections = new ListNBT();
		for (ChunkSection section : chunk.func_76587_i())
			if (section != null && !section.func_76663_a())
				sections.add(writeSection(section));
		level.func_218657_a("Sections", sections);
		CompoundNBT heightmaps = new CompoundNBT();
		for (Heightmap.Type type : Heightmap.Type.values())
			heightmaps.func_218657_a(type.name(), new LongArrayNBT(pack(chunk.func_217303_b(type).getHeights(), 9)));
		level.func_218657_a("Heightmaps", heightmaps);
		if (chunk.func_225549_i_() != null)
			level.func_218657_a("Biomes", new IntArrayNBT(chunk.func_225549_i_().func_227055_a_(world.func_241828_r().func_243612_b(Registry.field_239720_u_))));
		ListNBT entities = new ListNBT();
		if (chunk instanceof Chunk) {
			for (Entity entity : ((Chunk) chunk).getEntities())
				if (entity.func_70089_S() && entity.func_200600_R() != null && entity.func_200600_R() != EntityType.field_200729_aH)
					entities.add(writeEntity(entity));
		} else if (chunk instanceof ChunkPrimer)
			for (CompoundNBT entity : ((ChunkPrimer) chunk).getEntities())
				entities.add(entity.func_74737_b());
		level.func_218657_a("Entities", entities);
		ListNBT tiles = new ListNBT();
		Map<BlockPos, TileEntity> tileMap = chunk instanceof Chunk ? ((Chunk) chunk).func_177434_r() : chunk instanceof ChunkPrimer ? ((ChunkPrimer) chunk).getTileEntities() : null;
		if (tileMap != null)
			for (TileEntity tile : tileMap.values()) {
				// Only the id and position of a tile entity are written, unlike Minecraft, which
				// stores its full NBT from TileEntity.write; read makes a fresh tile of that type,
				// so contents such as a chest's items are not kept.
				CompoundNBT nbt = new CompoundNBT();
				nbt.func_74778_a("id", String.valueOf(tile.func_200662_C().getRegistryName()));
				nbt.func_74768_a("x", tile.func_174877_v().func_177958_n());
				nbt.func_74768_a("y", tile.func_174877_v().func_177956_o());
				nbt.func_74768_a("z", tile.func_174877_v().func_177952_p());
				tiles.add(nbt);
			}
		level.func_218657_a("TileEntities", tiles);
		level.func_218657_a("Structures", writeStructures(chunk));
		root.func_218657_a("Level", level);
		return root;
	}

	private static CompoundNBT writeSection(ChunkSection section) {
		List<BlockState> palette = new ArrayList<>();
		int[] indices = new int[4096];
		section.func_186049_g().export(palette, indices);
		CompoundNBT nbt = new CompoundNBT();
		// No BlockLight or SkyLight arrays are written into the section, unlike Minecraft, which
		// stores the light data with each section.
		nbt.func_74774_a("Y", (byte) (section.func_222632_g() >> 4));
		ListNBT names = new ListNBT();
		for (BlockState state : palette) {
			// Palette entries keep only the block's Name, unlike Minecraft, which also writes the
			// block state's Properties; read turns each name into its block's default state, so a
			// state such as a stair's facing is not kept.
			CompoundNBT entry = new CompoundNBT();
			entry.func_74778_a("Name", String.valueOf(state.func_177230_c().getRegistryName()));
			names.add(entry);
		}
		nbt.func_218657_a("Palette", names);
		nbt.func_218657_a("BlockStates", new LongArrayNBT(pack(indices, bitsFor(palette.size()))));
		return nbt;
	}

	/**
	 * Only the id, block position and UUID are kept, unlike Minecraft, which stores the entity's
	 * full NBT (a double-precision position, motion and all its type's data); readEntity puts the
	 * entity back at the centre of that block.
	 */
	private static CompoundNBT writeEntity(Entity entity) {
		CompoundNBT nbt = new CompoundNBT();
		nbt.func_74778_a("id", String.valueOf(entity.func_200600_R().getRegistryName()));
		BlockPos pos = entity.func_233580_cy_();
		nbt.func_218657_a("Pos", new IntArrayNBT(new int[] { pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p() }));
		nbt.func_186854_a("UUID", entity.func_110124_au());
		return nbt;
	}

	private static CompoundNBT writeStructures(IChunk chunk) {
		CompoundNBT starts = new CompoundNBT();
		for (Map.Entry<Structure<?>, StructureStart<?>> entry : chunk.func_201609_c().entrySet()) {
			String name = NoiseChunkGenerator.getStructureName(entry.getKey());
			StructureStart<?> start = entry.getValue();
			if (name == null || start.func_214627_k() == null)
				continue;
			CompoundNBT nbt = new CompoundNBT();
			nbt.func_74778_a("id", name);
			nbt.func_74768_a("ChunkX", start.func_143019_e());
			nbt.func_74768_a("ChunkZ", start.func_143018_f());
			nbt.func_218657_a("BB", start.func_75071_a().func_151535_h());
			ListNBT children = new ListNBT();
			for (StructurePiece piece : start.func_186161_c()) {
				// Each piece keeps only its bounding box, unlike Minecraft, which writes every
				// piece's id and full data; readStructures turns these back into anonymous pieces
				// with just that box.
				CompoundNBT child = new CompoundNBT();
				child.func_218657_a("BB", piece.getBoundingBox().func_151535_h());
				children.add(child);
			}
			nbt.func_218657_a("Children", children);
			starts.func_218657_a(name, nbt);
		}
		CompoundNBT references = new CompoundNBT();
		for (Map.Entry<Structure<?>, LongSet> entry : chunk.getStructureReferences().entrySet()) {
			String name = NoiseChunkGenerator.getStructureName(entry.getKey());
			if (name != null)
				references.func_197644_a(name, entry.getValue().toLongArray());
		}
		CompoundNBT structures = new CompoundNBT();
		structures.func_218657_a("Starts", starts);
		structures.func_218657_a("References", references);
		return structures;
	}

	/** getChunkType: a level chunk when Level.Status is full, a proto chunk otherwise */
	public static ChunkStatus.Type func_222651_a(CompoundNBT chunkNBT) {
		return ChunkStatus.func_222591_a(chunkNBT.func_74775_l("Level").func_74779_i("Status")).func_202129_d();
	}

	/** read: the stored chunk, a Chunk (with its entities) when its status is full, a ChunkPrimer at its status otherwise; not modified */
	public static IChunk read(ServerWorld world, ChunkPos pos, CompoundNBT root) {
		// Level.xPos and zPos are never compared with pos, unlike Minecraft, which logs an error
		// when the stored position differs from the one asked for.
		CompoundNBT level = root.func_74775_l("Level");
		ChunkStatus status = ChunkStatus.func_222591_a(level.func_74779_i("Status"));
		BiomeContainer biomes = null;
		if (level.func_74764_b("Biomes")) {
			Registry<Biome> registry = world.func_241828_r().func_243612_b(Registry.field_239720_u_);
			biomes = new BiomeContainer(registry, level.func_74759_k("Biomes"));
		}
		IChunk chunk;
		if (status.func_202129_d() == ChunkStatus.Type.LEVELCHUNK)
			chunk = new Chunk(world, pos, biomes);
		else {
			ChunkPrimer primer = new ChunkPrimer(pos);
			primer.setBiomes(biomes);
			primer.func_201574_a(status);
			chunk = primer;
		}
		chunk.setInhabitedTime(level.func_74763_f("InhabitedTime"));
		ListNBT sections = level.func_150295_c("Sections", 10);
		for (int i = 0; i < sections.size(); i++) {
			CompoundNBT nbt = sections.func_150305_b(i);
			int y = nbt.func_74771_c("Y");
			if (y < 0 || y >= 16)
				continue;
			ListNBT names = nbt.func_150295_c("Palette", 10);
			List<BlockState> palette = new ArrayList<>();
			for (int j = 0; j < names.size(); j++)
				palette.add(block(names.func_150305_b(j).func_74779_i("Name")).func_176223_P());
			ChunkSection section = new ChunkSection(y << 4);
			section.func_186049_g().load(palette, unpack(nbt.func_197645_o("BlockStates"), bitsFor(palette.size()), 4096, palette.size()));
			section.recalculateRefCounts();
			chunk.func_76587_i()[y] = section;
		}
		CompoundNBT heightmaps = level.func_74775_l("Heightmaps");
		for (Heightmap.Type type : Heightmap.Type.values())
			if (heightmaps.func_74764_b(type.name()))
				System.arraycopy(unpack(heightmaps.func_197645_o(type.name()), 9, 256, 257), 0, chunk.func_217303_b(type).getHeights(), 0, 256);
		ListNBT tiles = level.func_150295_c("TileEntities", 10);
		for (int i = 0; i < tiles.size(); i++) {
			CompoundNBT nbt = tiles.func_150305_b(i);
			TileEntityType<?> type = lookup(ForgeRegistries.TILE_ENTITIES, nbt.func_74779_i("id"));
			if (type == null)
				continue;
			TileEntity tile = type.func_200968_a();
			tile.func_226984_a_(chunk instanceof Chunk ? world : null, new BlockPos(nbt.func_74762_e("x"), nbt.func_74762_e("y"), nbt.func_74762_e("z")));
			if (chunk instanceof Chunk)
				((Chunk) chunk).func_177434_r().put(tile.func_174877_v(), tile);
			else
				((ChunkPrimer) chunk).getTileEntities().put(tile.func_174877_v(), tile);
		}
		ListNBT entities = level.func_150295_c("Entities", 10);
		for (int i = 0; i < entities.size(); i++)
			if (chunk instanceof Chunk) {
				Entity entity = readEntity(world, entities.func_150305_b(i));
				if (entity != null)
					((Chunk) chunk).func_76612_a(entity);
			} else
				((ChunkPrimer) chunk).getEntities().add(entities.func_150305_b(i));
		readStructures(chunk, level.func_74775_l("Structures"));
		chunk.func_177427_f(false);
		return chunk;
	}

	/** the entity of stored NBT, or null for an unknown type */
	public static Entity readEntity(ServerWorld world, CompoundNBT nbt) {
		EntityType<?> type = lookup(ForgeRegistries.ENTITIES, nbt.func_74779_i("id"));
		Entity entity = type == null ? null : type.func_200721_a(world);
		if (entity == null)
			return null;
		int[] pos = nbt.func_74759_k("Pos");
		if (pos.length == 3)
			entity.func_70107_b(pos[0] + 0.5D, pos[1], pos[2] + 0.5D);
		if (nbt.func_186855_b("UUID"))
			entity.setUniqueId(nbt.func_186857_a("UUID"));
		return entity;
	}

	private static void readStructures(IChunk chunk, CompoundNBT structures) {
		CompoundNBT starts = structures.func_74775_l("Starts");
		CompoundNBT references = structures.func_74775_l("References");
		for (Map.Entry<String, Structure<?>> entry : NoiseChunkGenerator.getStructures().entrySet()) {
			Structure<?> structure = entry.getValue();
			if (references.func_74764_b(entry.getKey()))
				chunk.getStructureReferences().put(structure, new LongOpenHashSet(references.func_197645_o(entry.getKey())));
			if (!starts.func_74764_b(entry.getKey()))
				continue;
			CompoundNBT nbt = starts.func_74775_l(entry.getKey());
			StructureStart<?> start = new StructureStart<>(structure, nbt.func_74762_e("ChunkX"), nbt.func_74762_e("ChunkZ"), box(nbt.func_74759_k("BB")));
			ListNBT children = nbt.func_150295_c("Children", 10);
			for (int i = 0; i < children.size(); i++)
				start.func_186161_c().add(new StructurePiece(box(children.func_150305_b(i).func_74759_k("BB"))) {
				});
			chunk.func_201609_c().put(structure, start);
		}
	}

	private static MutableBoundingBox box(int[] bounds) {
		return bounds.length == 6 ? new MutableBoundingBox(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]) : new MutableBoundingBox(0, 0, 0, 0, 0, 0);
	}

	private static Block block(String name) {
		Block block = lookup(ForgeRegistries.BLOCKS, name);
		return block == null ? Blocks.field_150350_a : block;
	}

	private static <V extends IForgeRegistryEntry<V>> V lookup(Object registry, String name) {
		@SuppressWarnings("unchecked")
		ForgeRegistry<V> forge = (ForgeRegistry<V>) registry;
		return forge.getValue(forge.getID(new ResourceLocation(name)));
	}

	private static int bitsFor(int size) {
		return Math.max(4, 32 - Integer.numberOfLeadingZeros(size - 1));
	}

	/** packs values of the given bits into longs, as many whole values per long as fit */
	private static long[] pack(int[] values, int bits) {
		int perLong = 64 / bits;
		long[] data = new long[(values.length + perLong - 1) / perLong];
		for (int i = 0; i < values.length; i++)
			data[i / perLong] |= (values[i] & ((1L << bits) - 1)) << (i % perLong * bits);
		return data;
	}

	/** the values of pack read back (values at or past the limit, from damaged data, become 0) */
	private static int[] unpack(long[] data, int bits, int size, int limit) {
		int perLong = 64 / bits;
		int[] values = new int[size];
		for (int i = 0; i < size && i / perLong < data.length; i++) {
			int value = (int) (data[i / perLong] >>> (i % perLong * bits) & ((1L << bits) - 1));
			values[i] = value < limit ? value : 0;
		}
		return values;
	}
}
