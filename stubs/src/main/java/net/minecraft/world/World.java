// Stand-in for Minecraft's World: a dimension with its key, type, game time, tick lists and tile entity lists.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.server.ServerTickList;

public abstract class World implements IWorld {
	/** OVERWORLD, THE_NETHER, THE_END */
	public static final RegistryKey<World> field_234918_g_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("overworld"));
	public static final RegistryKey<World> field_234919_h_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_nether"));
	public static final RegistryKey<World> field_234920_i_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_end"));

	/** loadedTileEntityList, tickableTileEntities */
	public final List<TileEntity> field_147482_g = new ArrayList<>();
	public final List<TileEntity> field_175730_i = new ArrayList<>();
	protected final DynamicRegistries registries = new DynamicRegistries();
	protected final RegistryKey<World> dimension;
	protected final DimensionType dimensionType;
	protected final ServerTickList<Block> blockTicks = new ServerTickList<>();
	protected final ServerTickList<Object> fluidTicks = new ServerTickList<>();
	private final boolean isRemote;
	protected long gameTime;

	/** a client-side world */
	protected World(RegistryKey<World> dimension, DimensionType dimensionType) {
		this(dimension, dimensionType, true);
	}

	protected World(RegistryKey<World> dimension, DimensionType dimensionType, boolean isRemote) {
		this.dimension = dimension;
		this.dimensionType = dimensionType;
		this.isRemote = isRemote;
	}

	/** getDimensionKey */
	public RegistryKey<World> func_234923_W_() {
		return dimension;
	}

	/** getDimensionType */
	public DimensionType func_230315_m_() {
		return dimensionType;
	}

	/** registryAccess */
	public DynamicRegistries func_241828_r() {
		return registries;
	}

	/** isRemote */
	@Override
	public boolean func_201670_d() {
		return isRemote;
	}

	/** getHeight */
	public int func_217301_I() {
		return 256;
	}

	/** getGameTime */
	public long func_82737_E() {
		return gameTime;
	}

	/** getPendingBlockTicks */
	public ServerTickList<Block> func_205220_G_() {
		return blockTicks;
	}

	/** getPendingFluidTicks */
	public ServerTickList<Object> func_205219_F_() {
		return fluidTicks;
	}
}
