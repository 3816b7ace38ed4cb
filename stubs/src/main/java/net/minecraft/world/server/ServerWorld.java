// Stand-in for Minecraft's ServerWorld: a dimension of the server with its chunks, poi, tick lists and spawn.
package net.minecraft.world.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.feature.template.TemplateManager;

public class ServerWorld extends World {
	private final MinecraftServer server;
	private final ServerChunkProvider chunkProvider;
	private final PointOfInterestManager pointOfInterestManager;
	private final ServerTickList<Object> blockTicks = new ServerTickList<>();
	private final ServerTickList<Object> fluidTicks = new ServerTickList<>();
	protected final List<Entity> entities = new ArrayList<>();
	private final long seed;
	private BlockPos spawn = BlockPos.field_177992_a;

	public ServerWorld(MinecraftServer server, RegistryKey<World> dimension, DimensionType type, File folder, ChunkGenerator generator, long seed) {
		super(dimension, type);
		this.server = server;
		this.seed = seed;
		this.chunkProvider = new ServerChunkProvider(new ChunkManager(new File(folder, "region"), false, null), generator, new TicketManager(server));
		this.pointOfInterestManager = new PointOfInterestManager(new File(folder, "poi"), false);
	}

	/** getServer */
	public MinecraftServer func_73046_m() {
		return server;
	}

	/** getChunkProvider */
	public ServerChunkProvider func_72863_F() {
		return chunkProvider;
	}

	/** getPointOfInterestManager */
	public PointOfInterestManager func_217443_B() {
		return pointOfInterestManager;
	}

	/** getPendingBlockTicks */
	public ServerTickList<Object> func_205220_G_() {
		return blockTicks;
	}

	/** getPendingFluidTicks */
	public ServerTickList<Object> func_205219_F_() {
		return fluidTicks;
	}

	public Stream<Entity> getEntities() {
		return entities.stream();
	}

	/** getSeed */
	public long func_72905_C() {
		return seed;
	}

	/** getSpawnPoint */
	public BlockPos func_241135_u_() {
		return spawn;
	}

	/** setSpawnLocation */
	public void func_241124_a__(BlockPos pos, float angle) {
		this.spawn = pos;
	}

	/** getStructureTemplateManager */
	public TemplateManager func_184163_y() {
		return server.func_240792_aT_();
	}

	/** getChunk: the loaded FULL chunk */
	public Chunk func_212866_a_(int x, int z) {
		IChunk chunk = func_217353_a(x, z, ChunkStatus.field_222617_m, true);
		return chunk instanceof Chunk ? (Chunk) chunk : null;
	}

	@Override
	public IChunk func_217353_a(int x, int z, ChunkStatus status, boolean require) {
		ChunkHolder holder = chunkProvider.getChunkIfPresent(ChunkPos.func_77272_a(x, z));
		return holder == null ? null : holder.func_219297_b().getNow(ChunkHolder.field_219308_c).left().orElse(null);
	}

	@Override
	public BlockState func_180495_p(BlockPos pos) {
		IChunk chunk = func_217353_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, ChunkStatus.field_222617_m, false);
		return chunk == null ? net.minecraft.block.Blocks.field_150350_a.func_176223_P() : chunk.func_180495_p(pos);
	}
}
