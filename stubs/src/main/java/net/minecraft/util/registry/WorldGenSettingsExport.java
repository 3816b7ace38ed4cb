// Stand-in for Minecraft's WorldGenSettingsExport: ops that write world-gen settings, with the registries their entries come from.
package net.minecraft.util.registry;

import com.mojang.serialization.DynamicOps;

public class WorldGenSettingsExport<T> extends DelegatingOps<T> {
	private final DynamicRegistries registries;

	private WorldGenSettingsExport(DynamicOps<T> ops, DynamicRegistries registries) {
		super(ops);
		this.registries = registries;
	}

	/** create */
	public static <T> WorldGenSettingsExport<T> func_240896_a_(DynamicOps<T> ops, DynamicRegistries registries) {
		return new WorldGenSettingsExport<>(ops, registries);
	}

	/** the registries the written entries are named from */
	public DynamicRegistries getRegistries() {
		return registries;
	}
}
