// Stand-in for Minecraft's TileEntityType: a kind of block data, with its factory and registry name.
package net.minecraft.tileentity;

import java.util.function.Function;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class TileEntityType<T extends TileEntity> extends ForgeRegistryEntry<TileEntityType<?>> {
	private final Function<TileEntityType<T>, T> factory;

	public TileEntityType(Function<TileEntityType<T>, T> factory) {
		this.factory = factory;
	}

	/** create */
	public T func_200968_a() {
		return factory.apply(this);
	}
}
