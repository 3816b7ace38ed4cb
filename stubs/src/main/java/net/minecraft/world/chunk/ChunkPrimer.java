// Stand-in for Minecraft's ChunkPrimer: a chunk still being generated (below FULL), with its sections, heightmaps, biomes, structure starts and references, and the block data and entities it will hold.
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.lighting.WorldLightManager;

public class ChunkPrimer extends ChunkBase {
	private final Map<BlockPos, TileEntity> tileEntities = new LinkedHashMap<>();
	private final List<CompoundNBT> entities = new ArrayList<>();
	private volatile ChunkStatus status = ChunkStatus.field_223226_a_;

	public ChunkPrimer(ChunkPos pos) {
		super(pos, null);
	}

	/** sets the biomes (the BIOMES step, or a stored chunk read back) */
	public void setBiomes(BiomeContainer biomes) {
		this.biomes = biomes;
		this.modified = true;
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

	/** setLightManager: inert, the stand-in's chunks keep no light manager */
	public void func_217306_a(WorldLightManager lightManager) {
	}

	/** the block data the chunk will hold, by position */
	public Map<BlockPos, TileEntity> getTileEntities() {
		return tileEntities;
	}

	/** the stored form of the entities the chunk will hold once FULL */
	public List<CompoundNBT> getEntities() {
		return entities;
	}
}
