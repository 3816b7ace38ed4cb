// Stand-in for Minecraft's WorldGenSettingsExport: ops that write world-gen settings.
package net.minecraft.util.registry;

import com.mojang.serialization.DynamicOps;

public class WorldGenSettingsExport<T> extends DelegatingOps<T> {
	private WorldGenSettingsExport(DynamicOps<T> ops) {
		super(ops);
	}

	/** create */
	public static <T> WorldGenSettingsExport<T> func_240896_a_(DynamicOps<T> ops, DynamicRegistries registries) {
		// The registries go unused here, unlike in Minecraft's version.
		return new WorldGenSettingsExport<>(ops);
	}
}
