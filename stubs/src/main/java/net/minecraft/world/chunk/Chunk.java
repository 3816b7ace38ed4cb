// Stand-in for Minecraft's Chunk: a FULL chunk of a world, with its sections, heightmaps, biomes, tile entities, entities and structure starts.
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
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

public class Chunk extends ChunkBase {
	private final World world;
	private final Map<BlockPos, TileEntity> tileEntities = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();

	public Chunk(World world, ChunkPos pos, BiomeContainer biomes) {
		super(pos, biomes);
		this.world = world;
	}

	/** the FULL chunk made from a generated one: its blocks, heightmaps, biomes, structures, block data and time (its stored entities are added by the caller) */
	public Chunk(World world, ChunkPrimer primer) {
		this(world, primer.func_76632_l(), primer.func_225549_i_());
		System.arraycopy(primer.func_76587_i(), 0, sections, 0, sections.length);
		for (Heightmap.Type type : Heightmap.Type.values())
			System.arraycopy(primer.func_217303_b(type).getHeights(), 0, heightmaps.get(type).getHeights(), 0, 256);
		structureStarts.putAll(primer.func_201609_c());
		structureReferences.putAll(primer.getStructureReferences());
		for (TileEntity tile : primer.getTileEntities().values()) {
			tile.func_226984_a_(world, tile.func_174877_v());
			tileEntities.put(tile.func_174877_v(), tile);
		}
		this.inhabitedTime = primer.getInhabitedTime();
		this.modified = true;
	}

	/** getWorld */
	public World func_177412_p() {
		return world;
	}

	@Override
	public ChunkStatus func_201589_g() {
		return ChunkStatus.field_222617_m;
	}

	/** the entities in the chunk */
	public List<Entity> getEntities() {
		return entities;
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

	/**
	 * Position and liveness are tested here; Minecraft's Chunk tests the bounding box against the
	 * box.
	 */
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

	/** setBlockState: world coordinates; drops the tile entity of a replaced block and keeps the heightmaps in step; the old state, or null when unchanged */
	@Override
	public BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving) {
		// Unlike Minecraft, no onReplaced or onBlockAdded hooks run and no tile entity is made for
		// the new block.
		BlockState old = super.func_177436_a(pos, state, isMoving);
		if (old != null && old.func_177230_c() != state.func_177230_c()) {
			TileEntity tile = tileEntities.remove(new BlockPos(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()));
			if (tile != null && world != null) {
				world.field_147482_g.remove(tile);
				world.field_175730_i.remove(tile);
			}
		}
		return old;
	}

	/** setLoaded: the stand-in keeps no such flag */
	public void func_177417_c(boolean loaded) {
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
		// The heightmaps argument is ignored and they are rebuilt from the blocks; Minecraft reads
		// them from it.
		this.biomes = biomes;
		for (int i = 0; i < sections.length; i++) {
			if ((mask & 1 << i) == 0)
				continue;
			sections[i] = new ChunkSection(i << 4);
			for (int index = 0; index < 4096; index++)
				sections[i].func_177484_a(index & 15, index >> 8, index >> 4 & 15, Block.byId(buffer.func_150792_a()).func_176223_P());
		}
		Heightmap.updateChunkHeightmaps(this);
	}
}
