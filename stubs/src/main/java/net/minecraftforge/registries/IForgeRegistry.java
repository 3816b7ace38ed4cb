// Stand-in for Forge's IForgeRegistry: a registry of named entries.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V extends IForgeRegistryEntry<V>> {
	void register(V value);

	ResourceLocation getKey(V value);
}
