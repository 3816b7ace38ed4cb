// Stand-in for Minecraft's ClientPlayerEntity: the local player and its connection to the server.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;

public class ClientPlayerEntity extends PlayerEntity {
	/** connection */
	public final ClientPlayNetHandler field_71174_a;

	/** the local player is the operator of its own world */
	public ClientPlayerEntity(ClientWorld world, ClientPlayNetHandler connection, GameProfile profile) {
		super(world, profile.getId(), profile.getName(), 4);
		this.field_71174_a = connection;
	}

	/** sendChatMessage: a chat line, or a command with its slash, to the server */
	public void func_71165_d(String message) {
		field_71174_a.sendChat(message);
	}
}
