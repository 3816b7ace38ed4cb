/*
 * Carries memory figures from the side that handles requests back to the asking player, where they
 * reach the open screen. RequestFree and RequestUsed each reply to the same player with an Answer,
 * and the Answer's free flag tells the receiver which request it belongs to. Answer.process only
 * forwards to processClient. processClient checks whether the current screen implements
 * IMemoryReceiver and otherwise drops the data.
 */
package velrifen.common.networking.packets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.TextUtil;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class MemoryPacket
{
    /**
     * Carries no fields, so the reply cannot name a dimension. It uses one fixed World key and
     * sets free to true.
     */
    public static class RequestFree implements IPregenPacket.IRequestPacket {
        @Override
        public void process(PlayerEntity player) {
            NetworkManager.INSTANCE.sendToPlayer(new Answer(World.field_234918_g_, TextUtil.getFreeMemory(), true), player);
        }
    }
    
    public static class RequestUsed implements IPregenPacket {
        
        /**
         * Only the key's location goes over the wire, and read rebuilds a key under
         * Registry.field_239699_ae_, so both ends must resolve the same location.
         */
        RegistryKey<World> dim;
        
        public RequestUsed(){}
        
        public RequestUsed(RegistryKey<World> dim) {
            this.dim = dim;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_192572_a(dim.func_240901_a_());
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            dim = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
        }
        
        @Override
        public void process(PlayerEntity player) {
            NetworkManager.INSTANCE.sendToPlayer(new Answer(dim, TextUtil.getUsedMemory(dim), false), player);
        }
    }
    
    /**
     * write and read must keep the same field order: the dimension location, then memory as a
     * long, then the free flag.
     */
    public static class Answer implements IPregenPacket {
    
        RegistryKey<World> dim;
        long memory;
        boolean free;
        
        public Answer(){}
        
        public Answer(RegistryKey<World> dim, long memory, boolean free) {
            this.dim = dim;
            this.memory = memory;
            this.free = free;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_192572_a(dim.func_240901_a_());
            buffer.writeLong(memory);
            buffer.writeBoolean(free);
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            dim = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
            memory = buffer.readLong();
            free = buffer.readBoolean();
        }
        
        @Override
        public void process(PlayerEntity player) {
            processClient();
        }
    
        /**
         * Forge strips this method outside the client, so process must only run there. A screen
         * that does not implement IMemoryReceiver receives nothing.
         */
        @OnlyIn(Dist.CLIENT)
        public void processClient() {
            Screen screen = Minecraft.func_71410_x().field_71462_r;
            if(screen instanceof IMemoryReceiver)
                ((IMemoryReceiver) screen).receivedMemory(dim, memory, free);
        }
    }
    
    public interface IMemoryReceiver {
        
        void receivedMemory(RegistryKey<World> dim, long memory, boolean free);
    }

}
