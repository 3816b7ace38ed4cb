// Stand-in for Minecraft's ClientPlayNetHandler: the client's connection to its server, with the server's registries and world keys.
package net.minecraft.client.network.play;

import java.util.Collections;
import java.util.Set;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.World;

public class ClientPlayNetHandler {
	private final DynamicRegistries registries;
	private final Set<RegistryKey<World>> levels;

	public ClientPlayNetHandler(DynamicRegistries registries, Set<RegistryKey<World>> levels) {
		this.registries = registries;
		this.levels = Collections.unmodifiableSet(levels);
	}

	/** getRegistries */
	public DynamicRegistries func_239165_n_() {
		return registries;
	}

	/** func_239164_m_: the keys of the server's worlds */
	public Set<RegistryKey<World>> func_239164_m_() {
		return levels;
	}
}
