/*
 * Synchronises minimap data between the side that owns MiniMapStorage and a client's minimap.
 * InfoRequest returns the map seed and the active MapTasks. UpdateRequest asks for one task's
 * chunks around a position and gets compressed chunks back in UpdateAnswer. RevalidationRequest
 * reports which client task ids the generation storage no longer holds, then sends a region set
 * per id. Each read must consume fields in exactly the order write produced them, and collection
 * fields start non-null so read can fill them after the no-arg constructor.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.ChunkPos;

import velrifen.PregenConfig;
import velrifen.client.ClientHandler;
import velrifen.common.MiniMapStorage;
import velrifen.common.base.GenTaskStorage;
import velrifen.common.base.TaskStorage;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.Lod;

public class MiniMapPacket
{
    public static class InfoRequest implements IPregenPacket.IRequestPacket {
        @Override
        public void process(PlayerEntity player) {
            MiniMapStorage storage = MiniMapStorage.INSTANCE;
            // Players that canListen rejects get no reply at all.
            if (storage.canListen(player)) {
                NetworkManager.INSTANCE.sendToPlayer(new InfoAnswer(storage.getMapSeed(), storage.getActiveTasks()), player);
            }
        }
    }
    
    public static class InfoAnswer implements IPregenPacket {
        int hash;
        /**
         * Created empty so that read, after the no-arg constructor, can append the MapTasks built
         * by MapTask(PacketBuffer).
         */
        List<MapTask> ids = new ObjectArrayList<>();
        
        
        public InfoAnswer() {}
        
        public InfoAnswer(int hash, List<MapTask> ids) {
            this.hash= hash;
            this.ids = ids;
        }
    
        @Override
        public void write(PacketBuffer buffer) {
            buffer.writeInt(hash);
            // Reaches MapTask's private write through the lambda, and its field order must match
            // the MapTask(PacketBuffer) constructor used in read.
            IPregenPacket.writeCollection(buffer, ids, (task, buf) -> task.write(buf));
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            hash = buffer.readInt();
            IPregenPacket.readCollection(buffer, ids, MapTask::new);
        }
        
        @Override
        public void process(PlayerEntity player) {
            ClientHandler.INSTANCE.miniMap.onInfoReceived(hash, ids);
        }
    }
    
    public static class UpdateRequest implements IPregenPacket {
        
        UUID id;
        long pos;
        
        public UpdateRequest() {}
        
        public UpdateRequest(UUID id, long pos) {
            this.id = id;
            this.pos = pos;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179252_a(id);
            buffer.writeLong(pos);
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            id = buffer.func_179253_g();
            pos = buffer.readLong();
        }
        
        @Override
        public void process(PlayerEntity player) {
            // The packed long is split into its two chunk coordinates. The answer is sent only
            // from the callback, so it goes out whenever loadInfo invokes it.
            MiniMapStorage.INSTANCE.loadInfo(id, ChunkPos.func_212578_a(pos), ChunkPos.func_212579_b(pos), (chunks, time) ->
                    NetworkManager.INSTANCE.sendToPlayer(new UpdateAnswer(id, time, chunks), player));
        }
    }
    
    public static class UpdateAnswer implements IPregenPacket {
        
        UUID id;
        long time;
        List<MiniMapStorage.CompressedChunk> chunks = new ObjectArrayList<>();
        
        public UpdateAnswer() {}
        
        public UpdateAnswer(UUID id, long time, List<MiniMapStorage.CompressedChunk> chunks) {
            this.id = id;
            this.time = time;
            this.chunks = chunks;
            
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179252_a(id);
            buffer.writeLong(time);
            // All chunks travel as one byte array produced by CompressedChunk.writeAll, and read
            // hands that array to readAll, which fills the pre-created chunks list.
            buffer.func_179250_a(MiniMapStorage.CompressedChunk.writeAll(chunks));
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            id = buffer.func_179253_g();
            time = buffer.readLong();
            MiniMapStorage.CompressedChunk.readAll(chunks, buffer.func_179251_a());
        }
        
        @Override
        public void process(PlayerEntity player) {
            ClientHandler.INSTANCE.miniMap.onInfoReceived(id, time, chunks);
        }
    }
    
    public static class RevalidationRequest implements IPregenPacket {
        
        Set<UUID> ids = new ObjectLinkedOpenHashSet<>();
        Object2LongMap<UUID> info = new Object2LongLinkedOpenHashMap<>();
        
        public RevalidationRequest() {}
        
        public RevalidationRequest(Set<UUID> ids, Object2LongMap<UUID> info) {
            this.ids = ids;
            this.info = info;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            // The id set and the id-to-long map are separate sections, and read takes them back in
            // this same order.
            IPregenPacket.writeCollectionReverse(buffer, ids, PacketBuffer::func_179252_a);
            IPregenPacket.writeMap(buffer, info, PacketBuffer::func_179252_a, PacketBuffer::writeLong);
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            IPregenPacket.readCollection(buffer, ids, PacketBuffer::func_179253_g);
            IPregenPacket.readMap(buffer, info, PacketBuffer::func_179253_g, PacketBuffer::readLong);
        }
        
        @Override
        public void process(PlayerEntity player) {
            GenTaskStorage storage = TaskStorage.getGenStorage();
            // Mutates the received set in place by dropping every id the generation storage still
            // contains. The remaining ids, sent as RevalidationAnswer.removed, are ones the
            // storage does not hold. Example: the client sends {A, B} and storage holds A, so the
            // answer carries {B}.
            ids.removeIf(storage::contains);
            NetworkManager.INSTANCE.sendToPlayer(new RevalidationAnswer(ids), player);
            // The answer is sent before fetchInfo starts, and each callback then sends a separate
            // RevalidationSync for one id and its region set.
            MiniMapStorage.INSTANCE.fetchInfo(player, info, (id, regions) -> NetworkManager.INSTANCE.sendToPlayer(new RevalidationSync(id, regions), player));
            
        }
    }
    
    public static class RevalidationAnswer implements IPregenPacket {
        
        Set<UUID> removed = new ObjectLinkedOpenHashSet<>();
    
        public RevalidationAnswer() {}
        
        public RevalidationAnswer(Set<UUID> removed) {
            this.removed = removed;
        }
    
        @Override
        public void write(PacketBuffer buffer) {
            IPregenPacket.writeCollectionReverse(buffer, removed, PacketBuffer::func_179252_a);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            IPregenPacket.readCollection(buffer, removed, PacketBuffer::func_179253_g);
        }
        
        @Override
        public void process(PlayerEntity player) {
            ClientHandler.INSTANCE.miniMap.onInfoReceived(removed);
        }
    }
    
    public static class RevalidationSync implements IPregenPacket {
        
        UUID id;
        /**
         * The linked set keeps insertion order and starts empty so read can fill it.
         */
        LongSet regions = new LongLinkedOpenHashSet();
    
        public RevalidationSync() {}
        
        public RevalidationSync(UUID id, LongSet regions) {
            this.id = id;
            this.regions = regions;
        }
        
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179252_a(id);
            IPregenPacket.writeCollectionReverse(buffer, regions, PacketBuffer::writeLong);
        }
        
        @Override
        public void read(PacketBuffer buffer) {
            id = buffer.func_179253_g();
            IPregenPacket.readCollection(buffer, regions, PacketBuffer::readLong);
        }
        
        @Override
        public void process(PlayerEntity player) {
            ClientHandler.INSTANCE.miniMap.onInfoReceived(id, regions);
        }
    }
    
    /**
     * Describes one map task: its id, a chunk position packed into a long, and a radius that
     * drives the image size estimate.
     */
    public  static class MapTask {
        
        UUID id;
        long chunkPos;
        int maxRadius;
        
        public MapTask(PacketBuffer buffer) {
            id = buffer.func_179253_g();
            chunkPos = buffer.readLong();
            maxRadius = buffer.func_150792_a();
        }
        
        public MapTask(UUID id, long chunkPos, int maxRadius) {
            this.id = id;
            this.chunkPos = chunkPos;
            this.maxRadius = maxRadius;
        }
        
        public UUID getId() {
            return id;
        }
        
        public long getChunkPos() {
            return chunkPos;
        }
        
        public int getMaxRadius() {
            return maxRadius;
        }
    
        /**
         * A configured Lod other than AUTO wins outright. With AUTO, the method returns the first
         * index from 0 to 2 whose estimate is at most 300 MB, falling back to 2. Example:
         * maxRadius 500 gives 976 MB at index 0 and 244 MB at index 1, so it returns 1.
         */
        public int calculateScale() {
            Lod lod = PregenConfig.INSTANCE.miniMapLod.get();
            if(lod != Lod.AUTO) return lod.getScale();
            for(int i = 0; i < 3; i++) {
                if(calculateRam(i) <= 300) return i;
            }
            return 2;
        }
        
        // Estimated image memory in MB at the given detail level (4 bytes per pixel)
        private int calculateRam(int lod) {
            // The 2L keeps the arithmetic in long, and each level halves the 16 pixels per chunk.
            // For maxRadius 100 at level 0: 200 * 16 = 3200 pixels per side, 3200 * 3200 * 4 =
            // 40,960,000 bytes, and shifting right by 20 gives 39 MB.
            long value = (maxRadius * 2L) * (16 >> lod);
            return (int) ((value * value * 4) >> 20);
        }
        
        /**
         * Private and reached through the lambda in InfoAnswer.write. The radius uses the paired
         * call that the buffer constructor reads back.
         */
        private void write(PacketBuffer buffer) {
            buffer.func_179252_a(id);
            buffer.writeLong(chunkPos);
            buffer.func_150787_b(maxRadius);
        }
    }
}
