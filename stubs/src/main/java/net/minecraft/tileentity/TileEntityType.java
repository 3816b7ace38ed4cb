// Stand-in for Minecraft's TileEntityType: a kind of block data, with its factory and registry name.
package net.minecraft.tileentity;

import java.util.function.Function;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class TileEntityType<T extends TileEntity> extends ForgeRegistryEntry<TileEntityType<?>> {
	/** CHEST: the block data of the chests the stand-in generator places */
	public static final TileEntityType<TileEntity> CHEST = register("chest", TileEntity::new);

	private final Function<TileEntityType<T>, T> factory;

	public TileEntityType(Function<TileEntityType<T>, T> factory) {
		this.factory = factory;
	}

	private static <T extends TileEntity> TileEntityType<T> register(String name, Function<TileEntityType<T>, T> factory) {
		TileEntityType<T> type = new TileEntityType<>(factory);
		type.setRegistryName(new ResourceLocation(name));
		ForgeRegistries.TILE_ENTITIES.register(type);
		return type;
	}

	/** create */
	public T func_200968_a() {
		return factory.apply(this);
	}
}
