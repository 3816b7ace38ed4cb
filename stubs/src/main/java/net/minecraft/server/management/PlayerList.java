// Stand-in for Minecraft's PlayerList: the players connected to a server.
package net.minecraft.server.management;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.world.server.ServerWorld;

public class PlayerList {
	private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<>();
	private final Map<UUID, ServerPlayerEntity> playersByUUID = new ConcurrentHashMap<>();

	/** a player that joined: it enters its world too (chunks load around it) */
	public void addPlayer(ServerPlayerEntity player) {
		players.add(player);
		playersByUUID.put(player.func_110124_au(), player);
		if (player.field_70170_p instanceof ServerWorld && !((ServerWorld) player.field_70170_p).func_217369_A().contains(player))
			((ServerWorld) player.field_70170_p).func_217376_c(player);
	}

	/** playerLoggedOut: it leaves its world */
	public void func_72367_e(ServerPlayerEntity player) {
		// The game also saves the player's data on logout; this stub only drops it from the lists
		// and removes the entity.
		players.remove(player);
		playersByUUID.remove(player.func_110124_au(), player);
		player.func_70106_y();
	}

	/** getCurrentPlayerCount */
	public int func_72394_k() {
		return players.size();
	}

	/** getPlayerByUUID */
	public ServerPlayerEntity func_177451_a(UUID id) {
		return playersByUUID.get(id);
	}
}
