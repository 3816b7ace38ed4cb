// Stand-in for Minecraft's WorldSettingsImport: ops that read world-gen settings, with the data packs and registries their entries are looked up in.
package net.minecraft.util.registry;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.IResourceManager;

public class WorldSettingsImport<T> extends DelegatingOps<T> {
	private final IResourceManager resourceManager;
	private final DynamicRegistries.Impl registries;

	private WorldSettingsImport(DynamicOps<T> ops, IResourceManager resourceManager, DynamicRegistries.Impl registries) {
		super(ops);
		this.resourceManager = resourceManager;
		this.registries = registries;
	}

	/** create */
	public static <T> WorldSettingsImport<T> func_244335_a(DynamicOps<T> ops, IResourceManager resourceManager, DynamicRegistries.Impl registries) {
		return new WorldSettingsImport<>(ops, resourceManager, registries);
	}

	/** the registries the read entries are looked up in */
	public DynamicRegistries.Impl getRegistries() {
		return registries;
	}
}
