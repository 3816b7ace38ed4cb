/*
 * Synchronises retrogen feature state between the server's RetrogenManager and
 * RetrogenManager.CLIENT. Request returns the active feature set and a nested mapping of feature
 * locations. Answer loads the active set into the client manager and, if RetrogenScreen is open,
 * passes it the mapping. Change asks to toggle one feature and checks the COMMANDS permission. It
 * is answered with Sync, carrying the state the server ends up with, which Sync.process applies to
 * the client manager.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.gui.RetrogenScreen;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.misc.PregenAction;

public class RetrogenPacket
{
    public static class Request implements IPregenPacket.IRequestPacket {
        @Override
        public void process(PlayerEntity player) {
            RetrogenManager instance = RetrogenManager.INSTANCE;
            // The mapping is built from a value taken from the current server, so this must run
            // while ServerLifecycleHooks.getCurrentServer returns a server.
            NetworkManager.INSTANCE.sendToPlayer(new Answer(instance.getActiveFeatures(), instance.getAllMappedFeatures(ServerLifecycleHooks.getCurrentServer().func_244267_aX())), player);
        }
    }
    
    public static class Answer implements IPregenPacket {
        Set<ResourceLocation> active = new ObjectLinkedOpenHashSet<>();
        /**
         * Each entry has two string keys leading to a list of locations, and the insertion-ordered
         * maps keep the order in which entries were read.
         */
        Map<String, Map<String, List<ResourceLocation>>> mapped = new Object2ObjectLinkedOpenHashMap<>();
        
        public Answer() {}
        
        public Answer(Set<ResourceLocation> active, Map<String, Map<String, List<ResourceLocation>>> mapped) {
            // active is copied into this packet's own set, while mapped keeps a reference to the
            // caller's map.
            this.active.addAll(active);
            this.mapped = mapped;
        }
    
        @Override
        public void write(PacketBuffer buffer) {
            IPregenPacket.writeCollectionReverse(buffer, active, PacketBuffer::func_192572_a);
            // Outer keys are strings, and writeMapped writes each value as an inner map whose
            // values are location lists. read mirrors this with readMapped.
            IPregenPacket.writeMap(buffer, mapped, PacketBuffer::func_180714_a, this::writeMapped);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            IPregenPacket.readCollection(buffer, active, PacketBuffer::func_192575_l);
            IPregenPacket.readMap(buffer, mapped, PacketBuffer::func_218666_n, this::readMapped);
        }
        
        /**
         * Builds a fresh inner map for each outer entry and a fresh list for each inner entry, so
         * no collection is shared between keys.
         */
        private Map<String, List<ResourceLocation>> readMapped(PacketBuffer buffer) {
            Map<String, List<ResourceLocation>> map = new Object2ObjectLinkedOpenHashMap<>();
            IPregenPacket.readMap(buffer, map, PacketBuffer::func_218666_n, buf -> {
                List<ResourceLocation> list = new ObjectArrayList<>();
                IPregenPacket.readCollection(buffer, list, PacketBuffer::func_192575_l);
                return list;
            });
            return map;
        }
        
        private void writeMapped(PacketBuffer buffer, Map<String, List<ResourceLocation>> map) {
            IPregenPacket.writeMap(buffer, map,
                    PacketBuffer::func_180714_a, (buf, list) -> IPregenPacket.writeCollectionReverse(buf, list, PacketBuffer::func_192572_a));
        }
        
        @Override
        public void process(PlayerEntity player) {
            // The client manager is updated before the screen check, so it stays in sync even when
            // no RetrogenScreen is open.
            RetrogenManager.CLIENT.onSyncPacket(active);
            processClient();
        }
        
        /**
         * Client-only under Forge, so process must only run on the client.
         */
        @OnlyIn(Dist.CLIENT)
        private void processClient() {
            Screen screen = Minecraft.func_71410_x().field_71462_r;
            if(screen instanceof RetrogenScreen) {
                ((RetrogenScreen) screen).acceptMapped(mapped);
            }
        }
    }
    
    public static class Change implements IPregenPacket {
        
        ResourceLocation location;
        boolean enable;
    
        public Change() {}
        
        public Change(ResourceLocation location, boolean enable) {
            this.location = location;
            this.enable = enable;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_192572_a(location);
            buffer.writeBoolean(enable);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            location = buffer.func_192575_l();
            enable = buffer.readBoolean();
        }
        
        @Override
        public void process(PlayerEntity player) {
            // Without the COMMANDS permission nothing changes. The sender gets a failure message
            // and a Sync of the current state, so its view returns to what the server holds.
            if(ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS)) {
                if(enable) {
                    RetrogenManager.INSTANCE.enableFeature(location);
                } else {
                    RetrogenManager.INSTANCE.disableFeature(location);
                }
                
                // The broadcast uses isActive rather than the requested flag, so all clients
                // mirror the actual result even if enabling or disabling had no effect.
                NetworkManager.INSTANCE.sendToAllPlayers(new Sync(location, RetrogenManager.INSTANCE.isActive(location)));
            } else {
                player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
                NetworkManager.INSTANCE.sendToPlayer(new Sync(location, RetrogenManager.INSTANCE.isActive(location)), player);
            }
        }
    }
    
    public static class Sync implements IPregenPacket {
        
        ResourceLocation location;
        boolean enable;
        
        public Sync() {}
        
        public Sync(ResourceLocation location, boolean enable) {
            this.location = location;
            this.enable = enable;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_192572_a(location);
            buffer.writeBoolean(enable);
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            location = buffer.func_192575_l();
            enable = buffer.readBoolean();
        }
        
        /**
         * Applies the state decided by the server to the client-side manager, whichever request
         * produced it.
         */
        @Override
        public void process(PlayerEntity player) {
            if(enable) {
                RetrogenManager.CLIENT.enableFeature(location);
            } else {
                RetrogenManager.CLIENT.disableFeature(location);
            }
        }
    }
}
