// Stand-in for Minecraft's Chunk: a FULL chunk of a world, with its sections, heightmaps, biomes, tile entities, entities and structure starts.
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;

public class Chunk implements IChunk {
	private final World world;
	private final ChunkPos pos;
	private final ChunkSection[] sections = new ChunkSection[16];
	private final Map<Heightmap.Type, Heightmap> heightmaps = new EnumMap<>(Heightmap.Type.class);
	private final Map<BlockPos, TileEntity> tileEntities = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final Map<Structure<?>, StructureStart<?>> structureStarts = new LinkedHashMap<>();
	private BiomeContainer biomes;
	private boolean loaded;
	private boolean modified;

	public Chunk(World world, ChunkPos pos, BiomeContainer biomes) {
		this.world = world;
		this.pos = pos;
		this.biomes = biomes;
		for (Heightmap.Type type : Heightmap.Type.values())
			heightmaps.put(type, new Heightmap());
	}

	/** getWorld */
	public World func_177412_p() {
		return world;
	}

	@Override
	public ChunkPos func_76632_l() {
		return pos;
	}

	@Override
	public ChunkSection[] func_76587_i() {
		return sections;
	}

	@Override
	public Heightmap func_217303_b(Heightmap.Type type) {
		return heightmaps.get(type);
	}

	@Override
	public BiomeContainer func_225549_i_() {
		return biomes;
	}

	@Override
	public ChunkStatus func_201589_g() {
		return ChunkStatus.field_222617_m;
	}

	@Override
	public void func_177427_f(boolean modified) {
		this.modified = modified;
	}

	@Override
	public Map<Structure<?>, StructureStart<?>> func_201609_c() {
		return structureStarts;
	}

	/** getTileEntityMap */
	public Map<BlockPos, TileEntity> func_177434_r() {
		return tileEntities;
	}

	/** getEntitiesOfTypeWithinAABB: the living entities of a type (any type for null) in the box that pass the filter */
	public void func_217313_a(EntityType<?> type, AxisAlignedBB box, List<Entity> list, Predicate<? super Entity> filter) {
		for (Entity entity : new ArrayList<>(entities))
			if ((type == null || entity.func_200600_R() == type) && isInside(entity, box) && filter.test(entity))
				list.add(entity);
	}

	/** getEntitiesOfTypeWithinAAAB: the living entities of a class in the box that pass the filter */
	public <T extends Entity> void func_177430_a(Class<? extends T> type, AxisAlignedBB box, List<T> list, Predicate<? super T> filter) {
		for (Entity entity : new ArrayList<>(entities))
			if (type.isInstance(entity) && isInside(entity, box) && filter.test(type.cast(entity)))
				list.add(type.cast(entity));
	}

	private static boolean isInside(Entity entity, AxisAlignedBB box) {
		Vector3d pos = entity.func_213303_ch();
		return entity.func_70089_S() && box.func_72318_a(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c);
	}

	/** addEntity */
	public void func_76612_a(Entity entity) {
		entities.add(entity);
		modified = true;
	}

	/** removeEntity */
	public void func_76622_b(Entity entity) {
		modified |= entities.remove(entity);
	}

	@Override
	public BlockState func_180495_p(BlockPos pos) {
		int y = pos.func_177956_o();
		ChunkSection section = y < 0 || y >= 256 ? null : sections[y >> 4];
		return section == null ? Blocks.field_150350_a.func_176223_P() : section.func_177485_a(pos.func_177958_n() & 15, y & 15, pos.func_177952_p() & 15);
	}

	/** setBlockState: world coordinates; drops the tile entity of a replaced block and keeps the heightmaps in step; the old state, or null when unchanged */
	public BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving) {
		int x = pos.func_177958_n() & 15, y = pos.func_177956_o(), z = pos.func_177952_p() & 15;
		if (y < 0 || y >= 256)
			return null;
		if (sections[y >> 4] == null) {
			if (state.func_196958_f())
				return null;
			sections[y >> 4] = new ChunkSection(y >> 4 << 4);
		}
		BlockState old = sections[y >> 4].func_177484_a(x, y & 15, z, state);
		if (old == state)
			return null;
		if (old.func_177230_c() != state.func_177230_c()) {
			TileEntity tile = tileEntities.remove(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()));
			if (tile != null) {
				world.field_147482_g.remove(tile);
				world.field_175730_i.remove(tile);
			}
		}
		updateHeight(x, z);
		modified = true;
		return old;
	}

	private void updateHeight(int x, int z) {
		int surface = 0, floor = 0;
		for (int y = 255; y >= 0 && (surface == 0 || floor == 0); y--) {
			BlockState state = func_180495_p(new BlockPos(x, y, z));
			if (surface == 0 && !state.func_196958_f())
				surface = y + 1;
			if (floor == 0 && state.func_185904_a().func_76230_c())
				floor = y + 1;
		}
		heightmaps.get(Heightmap.Type.WORLD_SURFACE).func_202272_a(x, z, surface);
		heightmaps.get(Heightmap.Type.OCEAN_FLOOR).func_202272_a(x, z, floor);
	}

	/** setLoaded */
	public void func_177417_c(boolean loaded) {
		this.loaded = loaded;
	}

	/** write: the sections in the mask, as block ids, for the chunk data packet */
	public void write(PacketBuffer buffer, int mask) {
		for (int i = 0; i < sections.length; i++) {
			if ((mask & 1 << i) == 0 || sections[i] == null || sections[i].func_76663_a())
				continue;
			for (int index = 0; index < 4096; index++)
				buffer.func_150787_b(Block.getId(sections[i].func_177485_a(index & 15, index >> 8, index >> 4 & 15).func_177230_c()));
		}
	}

	/** read: fills the chunk from chunk data packet parts */
	public void func_227073_a_(BiomeContainer biomes, PacketBuffer buffer, CompoundNBT heightmaps, int mask) {
		this.biomes = biomes;
		for (int i = 0; i < sections.length; i++) {
			if ((mask & 1 << i) == 0)
				continue;
			sections[i] = new ChunkSection(i << 4);
			for (int index = 0; index < 4096; index++)
				sections[i].func_177484_a(index & 15, index >> 8, index >> 4 & 15, Block.byId(buffer.func_150792_a()).func_176223_P());
		}
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				updateHeight(x, z);
	}
}
