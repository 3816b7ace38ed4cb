// Stand-in for Minecraft's WorldSettingsImport: ops that read world-gen settings.
package net.minecraft.util.registry;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.IResourceManager;

public class WorldSettingsImport<T> extends DelegatingOps<T> {
	private WorldSettingsImport(DynamicOps<T> ops) {
		super(ops);
	}

	/** create */
	public static <T> WorldSettingsImport<T> func_244335_a(DynamicOps<T> ops, IResourceManager resourceManager, DynamicRegistries.Impl registries) {
		// The resource manager and registries go unused here, unlike Minecraft's.
		return new WorldSettingsImport<>(ops);
	}
}
