// Stand-in for Minecraft's ClientPlayNetHandler: the client's connection to its server.
package net.minecraft.client.network.play;

import net.minecraft.util.registry.DynamicRegistries;

public class ClientPlayNetHandler {
	private final DynamicRegistries registries;

	public ClientPlayNetHandler(DynamicRegistries registries) {
		this.registries = registries;
	}

	/** getRegistries */
	public DynamicRegistries func_239165_n_() {
		return registries;
	}
}
