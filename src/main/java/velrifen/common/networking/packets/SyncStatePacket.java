package velrifen.common.networking.packets;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * Tells the other side that this side has the mod. On the server the sender is a server player,
 * so the player is recorded as having it; on the client the server is.
 */
public class SyncStatePacket implements IPregenPacket.IRequestPacket
{
    public SyncStatePacket() {}
    
    @Override
    public void process(PlayerEntity player) {
        // Whether the player is a server player tells which side received this packet.
        NetworkManager.INSTANCE.onPlayerJoined(player, player instanceof ServerPlayerEntity);
    }
}
