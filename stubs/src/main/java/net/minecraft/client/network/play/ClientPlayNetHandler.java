// Stand-in for Minecraft's ClientPlayNetHandler: the client's connection to its server, with the server's registries and world keys.
package net.minecraft.client.network.play;

import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.World;

public class ClientPlayNetHandler {
	private final DynamicRegistries registries;
	private final Set<RegistryKey<World>> levels;
	private final Consumer<String> chat;

	/** chat: carries a chat line (a message or a /command) to the server */
	public ClientPlayNetHandler(DynamicRegistries registries, Set<RegistryKey<World>> levels, Consumer<String> chat) {
		this.registries = registries;
		this.levels = Collections.unmodifiableSet(levels);
		this.chat = chat;
	}

	/** sends a chat line to the server (CChatMessagePacket) */
	public void sendChat(String line) {
		chat.accept(line);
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
