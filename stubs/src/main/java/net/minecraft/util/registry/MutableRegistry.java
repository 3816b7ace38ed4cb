// Stand-in for Minecraft's MutableRegistry: a registry whose entries are added after it is made (the world-gen registries of a world).
package net.minecraft.util.registry;

import net.minecraft.util.RegistryKey;

public class MutableRegistry<T> extends Registry<T> {
	public MutableRegistry(RegistryKey<? extends Registry<T>> key) {
		super(key);
	}
}
