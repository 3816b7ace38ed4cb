// Stand-in for Minecraft's Chunk: a FULL chunk of a world, with its sections, heightmaps and biomes.
package net.minecraft.world.chunk;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.gen.Heightmap;

public class Chunk implements IChunk {
	private final World world;
	private final ChunkPos pos;
	private final ChunkSection[] sections = new ChunkSection[16];
	private final Map<Heightmap.Type, Heightmap> heightmaps = new EnumMap<>(Heightmap.Type.class);
	private BiomeContainer biomes;
	private boolean loaded;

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
	public BlockState func_180495_p(BlockPos pos) {
		int y = pos.func_177956_o();
		ChunkSection section = y < 0 || y >= 256 ? null : sections[y >> 4];
		return section == null ? Blocks.field_150350_a.func_176223_P() : section.func_177485_a(pos.func_177958_n() & 15, y & 15, pos.func_177952_p() & 15);
	}

	/** setBlockState: world coordinates; keeps the heightmaps in step */
	public BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving) {
		int x = pos.func_177958_n() & 15, y = pos.func_177956_o(), z = pos.func_177952_p() & 15;
		if (sections[y >> 4] == null)
			sections[y >> 4] = new ChunkSection(y >> 4 << 4);
		BlockState old = sections[y >> 4].func_177484_a(x, y & 15, z, state);
		updateHeight(x, z);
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
