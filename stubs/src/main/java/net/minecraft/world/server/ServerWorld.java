// Stand-in for Minecraft's ServerWorld: a dimension of the server with its chunks, saved data, entities, players, border and spawn.
package net.minecraft.world.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IProgressUpdate;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.NoiseChunkGenerator;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.spawner.ISpecialSpawner;
import net.minecraft.world.storage.DimensionSavedDataManager;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.IServerWorldInfo;
import net.minecraft.world.storage.SaveFormat;
import net.minecraft.world.storage.ServerWorldInfo;

public class ServerWorld extends World {
	private final MinecraftServer server;
	private final IServerWorldInfo worldInfo;
	private final ServerChunkProvider chunkProvider;
	private final DimensionSavedDataManager savedData;
	private final WorldBorder worldBorder = new WorldBorder();
	private final List<ISpecialSpawner> specialSpawners;
	private final List<Entity> entities = new CopyOnWriteArrayList<>();
	private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<>();
	private final long seed;
	private BlockPos spawn;
	/** disableLevelSaving */
	public boolean field_73058_d;

	public ServerWorld(MinecraftServer server, Executor executor, SaveFormat.LevelSave save, IServerWorldInfo worldInfo, RegistryKey<World> dimension, DimensionType type, IChunkStatusListener listener, ChunkGenerator generator, boolean isDebug, long hashedSeed, List<ISpecialSpawner> specialSpawners, boolean tickTime) {
		// isDebug, hashedSeed and tickTime are ignored here, unlike Minecraft, which uses all
		// three.
		this(server, executor, worldInfo, dimension, type, DimensionType.func_236031_a_(dimension, save.func_237285_a_(FolderName.field_237253_i_).toFile()), listener, generator, server.func_240793_aU_().func_230418_z_().func_236221_b_(), specialSpawners);
	}

	/** a world in the given folder, with the server as its executor and no world info */
	public ServerWorld(MinecraftServer server, RegistryKey<World> dimension, DimensionType type, File folder, ChunkGenerator generator, long seed) {
		this(server, server, null, dimension, type, folder, null, generator, seed, Collections.emptyList());
	}

	private ServerWorld(MinecraftServer server, Executor executor, @Nullable IServerWorldInfo worldInfo, RegistryKey<World> dimension, DimensionType type, File folder, IChunkStatusListener listener, ChunkGenerator generator, long seed, List<ISpecialSpawner> specialSpawners) {
		super(dimension, type, false);
		this.server = server;
		this.worldInfo = worldInfo;
		this.seed = seed;
		this.specialSpawners = specialSpawners;
		this.spawn = worldInfo == null ? BlockPos.field_177992_a : new BlockPos(worldInfo.func_76079_c(), 0, worldInfo.func_76074_e());
		this.gameTime = worldInfo == null ? 0 : worldInfo.func_82573_f();
		if (generator instanceof NoiseChunkGenerator)
			NoiseChunkGenerator.registerTo(func_241828_r());
		this.chunkProvider = new ServerChunkProvider(this, folder, generator, executor, false, listener);
		this.savedData = new DimensionSavedDataManager(new File(folder, "data"));
	}

	/** registryAccess: the server's registries */
	@Override
	public DynamicRegistries func_241828_r() {
		DynamicRegistries serverRegistries = server == null ? null : server.func_244267_aX();
		return serverRegistries == null ? super.func_241828_r() : serverRegistries;
	}

	/** getServer */
	public MinecraftServer func_73046_m() {
		return server;
	}

	/** getWorldInfo */
	public IServerWorldInfo func_72912_H() {
		return worldInfo;
	}

	/** getChunkProvider */
	public ServerChunkProvider func_72863_F() {
		return chunkProvider;
	}

	/** getPointOfInterestManager */
	public PointOfInterestManager func_217443_B() {
		return chunkProvider.func_217231_i();
	}

	/** getSavedData */
	public DimensionSavedDataManager func_217481_x() {
		return savedData;
	}

	/** getWorldBorder */
	public WorldBorder func_175723_af() {
		return worldBorder;
	}

	/** getPlayers */
	public List<ServerPlayerEntity> func_217369_A() {
		return players;
	}

	/** addEntity: a player joins the player list (and gets chunks loaded around it), another entity the loaded chunk it is in */
	public boolean func_217376_c(Entity entity) {
		entity.field_70170_p = this;
		entities.add(entity);
		if (entity instanceof ServerPlayerEntity)
			players.add((ServerPlayerEntity) entity);
		else {
			IChunk chunk = loadedChunkAt(entity.func_233580_cy_());
			if (chunk instanceof Chunk)
				((Chunk) chunk).func_76612_a(entity);
		}
		// Always true here. Minecraft returns false for an entity whose UUID is already in the
		// world.
		return true;
	}

	private IChunk loadedChunkAt(BlockPos pos) {
		return func_217353_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, ChunkStatus.field_222617_m, false);
	}

	/** an entity of a chunk that joins the world with it */
	void addEntityOfChunk(Entity entity) {
		entity.field_70170_p = this;
		if (!entities.contains(entity))
			entities.add(entity);
	}

	/** an entity of a chunk that leaves the world with it */
	void removeEntityOfChunk(Entity entity) {
		entities.remove(entity);
	}

	/** getEntities (Forge): the entities still alive */
	public Stream<Entity> getEntities() {
		return entities.stream().filter(Entity::func_70089_S);
	}

	/** func_241136_z_: all entities still alive */
	public Iterable<Entity> func_241136_z_() {
		return getEntities().collect(Collectors.toList());
	}

	/** getEntities: the living entities of a type (any type for null) that pass the filter */
	public List<Entity> func_217482_a(@Nullable EntityType<?> type, Predicate<? super Entity> filter) {
		List<Entity> result = new ArrayList<>();
		getEntities().forEach(entity -> {
			if ((type == null || entity.func_200600_R() == type) && filter.test(entity))
				result.add(entity);
		});
		return result;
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
		// Here the angle is dropped and the world info and spawn ticket stay as they were, unlike
		// Minecraft.
		this.spawn = pos;
	}

	/** getStructureTemplateManager */
	public TemplateManager func_184163_y() {
		return server.func_240792_aT_();
	}

	/** getChunk: the FULL chunk, loaded or generated now when it is not loaded (null if that cannot be done) */
	public Chunk func_212866_a_(int x, int z) {
		IChunk chunk = func_217353_a(x, z, ChunkStatus.field_222617_m, true);
		return chunk instanceof Chunk ? (Chunk) chunk : null;
	}

	@Override
	public IChunk func_217353_a(int x, int z, ChunkStatus status, boolean require) {
		return chunkProvider.func_212849_a_(x, z, status, require);
	}

	/**
	 * An unloaded chunk gives air here, where Minecraft loads the chunk.
	 */
	@Override
	public BlockState func_180495_p(BlockPos pos) {
		IChunk chunk = func_217353_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, ChunkStatus.field_222617_m, false);
		return chunk == null ? Blocks.field_150350_a.func_176223_P() : chunk.func_180495_p(pos);
	}

	/** setBlockState: in the chunk (loaded or generated when needed); whether the state changed */
	public boolean func_175656_a(BlockPos pos, BlockState state) {
		Chunk chunk = func_212866_a_(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
		// There are no neighbor, client or light updates here, unlike Minecraft's setBlockState
		// with flag 3.
		return chunk != null && chunk.func_177436_a(pos, state, false) != null;
	}

	/** removeBlock */
	public boolean func_217377_a(BlockPos pos, boolean isMoving) {
		// This always sets air and ignores isMoving. Minecraft leaves the fluid's block where
		// there is fluid.
		return func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
	}

	/** tick: advances the game time (kept in the overworld's level.dat), applies ticket changes and runs chunk work (ServerChunkProvider.func_217207_a), runs the spawners and drops removed entities and those gone to another world */
	public void func_72835_b(BooleanSupplier hasTimeLeft) {
		gameTime++;
		if (worldInfo instanceof ServerWorldInfo)
			((ServerWorldInfo) worldInfo).func_82572_b(gameTime);
		chunkProvider.func_217207_a(hasTimeLeft);
		for (ISpecialSpawner spawner : specialSpawners)
			spawner.func_230253_a_(this, true, true);
		for (Entity entity : entities) {
			if (entity.func_70089_S() && entity.field_70170_p == this)
				continue;
			entities.remove(entity);
			players.remove(entity);
			IChunk chunk = loadedChunkAt(entity.func_233580_cy_());
			if (chunk instanceof Chunk)
				((Chunk) chunk).func_76622_b(entity);
		}
	}

	/** save: the saved data and the changed chunks (forced to the disk with flush), unless skipped */
	public void func_217445_a(@Nullable IProgressUpdate progress, boolean flush, boolean skipSave) {
		if (skipSave)
			return;
		savedData.func_212775_b();
		chunkProvider.func_217210_a(flush);
	}

	public void close() throws IOException {
		try {
			chunkProvider.close();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
