/*
 * Fetches overlay data from ServerManager as an opaque byte array and hands it to ClientHandler.
 * Request has no payload and replies to its sender with an Answer, whose write and read pass the
 * array through unchanged as its single field.
 */
package velrifen.common.networking.packets;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;

import velrifen.client.ClientHandler;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class OverlayPacket
{
    public static class Request implements IPregenPacket.IRequestPacket {
        
        @Override
        public void process(PlayerEntity player) {
            NetworkManager.INSTANCE.sendToPlayer(new Answer(ServerManager.INSTANCE.sendData()), player);
        }
    }
    
    public static class Answer implements IPregenPacket {
        
        byte[] data;
        
        public Answer() {}
        
        public Answer(byte[] data) {
            this.data = data;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179250_a(data);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            data = buffer.func_179251_a();
        }
        
        @Override
        public void process(PlayerEntity player) {
            // Only onInfoPacketReceived interprets the bytes.
            ClientHandler.INSTANCE.onInfoPacketReceived(data);
        }
    }

}
