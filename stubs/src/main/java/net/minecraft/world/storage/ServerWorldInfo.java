// Stand-in for Minecraft's ServerWorldInfo: the settings and state of a save (spawn, time, weather, trader), written as level.dat.
package net.minecraft.world.storage;

import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.serialization.Lifecycle;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public class ServerWorldInfo implements IServerConfiguration, IServerWorldInfo {
	private final WorldSettings settings;
	private final DimensionGeneratorSettings generatorSettings;
	private int spawnX;
	private int spawnZ;
	private long gameTime;
	private long dayTime;
	private int clearWeatherTime;
	private boolean raining;
	private int rainTime;
	private boolean thundering;
	private int thunderTime;
	private UUID wanderingTraderId;
	private int wanderingTraderSpawnDelay;
	private int wanderingTraderSpawnChance;

	/**
	 * The lifecycle argument is ignored in this stub, while Minecraft's ServerWorldInfo stores it.
	 */
	public ServerWorldInfo(WorldSettings settings, DimensionGeneratorSettings generatorSettings, Lifecycle lifecycle) {
		this.settings = settings;
		this.generatorSettings = generatorSettings;
	}

	@Override
	public DimensionGeneratorSettings func_230418_z_() {
		return generatorSettings;
	}

	@Override
	public IServerWorldInfo func_230407_G_() {
		return this;
	}

	@Override
	public int func_76079_c() {
		return spawnX;
	}

	@Override
	public int func_76074_e() {
		return spawnZ;
	}

	@Override
	public long func_82573_f() {
		return gameTime;
	}

	/** setGameTime */
	public void func_82572_b(long time) {
		this.gameTime = time;
	}

	/** setDayTime */
	public void func_76068_b(long time) {
		this.dayTime = time;
	}

	/** setClearWeatherTime */
	public void func_230391_a_(int time) {
		this.clearWeatherTime = time;
	}

	/** setRaining */
	public void func_76084_b(boolean raining) {
		this.raining = raining;
	}

	/** setRainTime */
	public void func_76080_g(int time) {
		this.rainTime = time;
	}

	/** setThundering */
	public void func_76069_a(boolean thundering) {
		this.thundering = thundering;
	}

	/** setThunderTime */
	public void func_76090_f(int time) {
		this.thunderTime = time;
	}

	/** setWanderingTraderID */
	public void func_230394_a_(@Nullable UUID id) {
		this.wanderingTraderId = id;
	}

	/** setWanderingTraderSpawnDelay */
	public void func_230396_g_(int delay) {
		this.wanderingTraderSpawnDelay = delay;
	}

	/** setWanderingTraderSpawnChance */
	public void func_230397_h_(int chance) {
		this.wanderingTraderSpawnChance = chance;
	}

	/**
	 * This stub ignores the registries and writes a reduced Data compound: WorldGenSettings gets
	 * only seed, generate_features and bonus_chest, and entries Minecraft also writes, such as
	 * SpawnY, SpawnAngle, GameRules, DataVersion and the border, are left out.
	 */
	@Override
	public CompoundNBT func_230411_a_(DynamicRegistries registries, @Nullable CompoundNBT hostPlayer) {
		CompoundNBT data = new CompoundNBT();
		data.func_74778_a("LevelName", settings.func_234947_a_());
		data.func_74757_a("hardcore", settings.func_234954_c_());
		data.func_74768_a("GameType", settings.func_234953_b_().ordinal());
		data.func_74768_a("Difficulty", settings.func_234955_d_().ordinal());
		data.func_74757_a("allowCommands", settings.func_234956_e_());
		CompoundNBT generation = new CompoundNBT();
		generation.func_74772_a("seed", generatorSettings.func_236221_b_());
		generation.func_74757_a("generate_features", generatorSettings.func_236222_c_());
		generation.func_74757_a("bonus_chest", generatorSettings.func_236223_d_());
		data.func_218657_a("WorldGenSettings", generation);
		data.func_74768_a("SpawnX", spawnX);
		data.func_74768_a("SpawnZ", spawnZ);
		data.func_74772_a("Time", gameTime);
		data.func_74772_a("DayTime", dayTime);
		data.func_74768_a("clearWeatherTime", clearWeatherTime);
		data.func_74757_a("raining", raining);
		data.func_74768_a("rainTime", rainTime);
		data.func_74757_a("thundering", thundering);
		data.func_74768_a("thunderTime", thunderTime);
		data.func_74768_a("WanderingTraderSpawnDelay", wanderingTraderSpawnDelay);
		data.func_74768_a("WanderingTraderSpawnChance", wanderingTraderSpawnChance);
		if (wanderingTraderId != null)
			data.func_186854_a("WanderingTraderId", wanderingTraderId);
		if (hostPlayer != null)
			data.func_218657_a("Player", hostPlayer);
		return data;
	}
}
