// Stand-in helper with no counterpart of its own in Minecraft: the state Chunk and ChunkPrimer share (sections, heightmaps, biomes, structure starts and references, inhabited time, whether it changed).
package net.minecraft.world.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;

/**
 * Holds the state Chunk and ChunkPrimer share in this stub only, since Minecraft has no such
 * class; here every heightmap type is made up front, where Minecraft's chunks make each on first
 * request.
 */
abstract class ChunkBase implements IChunk {
	protected final ChunkPos pos;
	protected final ChunkSection[] sections = new ChunkSection[16];
	protected final Map<Heightmap.Type, Heightmap> heightmaps = new EnumMap<>(Heightmap.Type.class);
	protected final Map<Structure<?>, StructureStart<?>> structureStarts = new LinkedHashMap<>();
	protected final Map<Structure<?>, LongSet> structureReferences = new LinkedHashMap<>();
	protected BiomeContainer biomes;
	protected long inhabitedTime;
	protected boolean modified;

	ChunkBase(ChunkPos pos, BiomeContainer biomes) {
		this.pos = pos;
		this.biomes = biomes;
		for (Heightmap.Type type : Heightmap.Type.values())
			heightmaps.put(type, new Heightmap());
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
	public void func_177427_f(boolean modified) {
		this.modified = modified;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public Map<Structure<?>, StructureStart<?>> func_201609_c() {
		return structureStarts;
	}

	@Override
	public Map<Structure<?>, LongSet> getStructureReferences() {
		return structureReferences;
	}

	@Override
	public long getInhabitedTime() {
		return inhabitedTime;
	}

	@Override
	public void setInhabitedTime(long time) {
		this.inhabitedTime = time;
	}

	@Override
	public BlockState func_180495_p(BlockPos pos) {
		int y = pos.func_177956_o();
		ChunkSection section = y < 0 || y >= 256 ? null : sections[y >> 4];
		return section == null ? Blocks.field_150350_a.func_176223_P() : section.func_177485_a(pos.func_177958_n() & 15, y & 15, pos.func_177952_p() & 15);
	}
}
