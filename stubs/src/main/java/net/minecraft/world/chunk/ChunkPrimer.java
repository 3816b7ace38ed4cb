// Stand-in for Minecraft's ChunkPrimer: a chunk still being generated (below FULL), with its sections, heightmaps, biomes and structure starts.
package net.minecraft.world.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.lighting.WorldLightManager;

public class ChunkPrimer implements IChunk {
	private final ChunkPos pos;
	private final ChunkSection[] sections = new ChunkSection[16];
	private final Map<Heightmap.Type, Heightmap> heightmaps = new EnumMap<>(Heightmap.Type.class);
	private final Map<Structure<?>, StructureStart<?>> structureStarts = new LinkedHashMap<>();
	private BiomeContainer biomes;
	private volatile ChunkStatus status = ChunkStatus.field_223226_a_;
	private WorldLightManager lightManager;
	private boolean modified;

	public ChunkPrimer(ChunkPos pos) {
		this.pos = pos;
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
	public ChunkStatus func_201589_g() {
		return status;
	}

	/** setStatus */
	public void func_201574_a(ChunkStatus status) {
		this.status = status;
		this.modified = true;
	}

	/** setLightManager */
	public void func_217306_a(WorldLightManager lightManager) {
		this.lightManager = lightManager;
	}

	@Override
	public void func_177427_f(boolean modified) {
		this.modified = modified;
	}

	@Override
	public Map<Structure<?>, StructureStart<?>> func_201609_c() {
		return structureStarts;
	}

	@Override
	public BlockState func_180495_p(BlockPos pos) {
		int y = pos.func_177956_o();
		ChunkSection section = y < 0 || y >= 256 ? null : sections[y >> 4];
		return section == null ? Blocks.field_150350_a.func_176223_P() : section.func_177485_a(pos.func_177958_n() & 15, y & 15, pos.func_177952_p() & 15);
	}
}
